package com.dorlenex.oslc.server.process;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMapper;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStore;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStoreException;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeContainer;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * API class for resolving application specific resources.
 */
public abstract class ApplicationArtifactResolver {

	private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationArtifactResolver.class);

	/**
	 * Holds no default. It is set once at startup through setInstance, and both accessors
	 * synchronize on the class so a set is seen by later getInstance calls.
	 */
	private static ApplicationArtifactResolver instance;

	/**
	 * Obtains the current {@link ApplicationArtifactResolver} instance.
	 * @return the current {@link ApplicationArtifactResolver} instance
	 */
	public synchronized static ApplicationArtifactResolver getInstance() {
		// Called before setInstance: the request fails with a server error response instead of
		// receiving null.
		if (ApplicationArtifactResolver.instance == null) {
			final var message = "OSLC application is not properly initialized. Please contact your administrator.";
			final OslcError error = OslcErrors.serverError(Errors.ApplicationArtifactResolver_NO_INSTANCE_AVAILABLE, message).build();
			// The exception is built and logged through OslcResponses, so callers get an OSLC
			// error rather than a null resolver.
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		return ApplicationArtifactResolver.instance;
	}

	/**
	 * Sets the {@link ApplicationArtifactResolver} instance.
	 * This must be called before any user request is issued, typically when the web application starts.
	 * @param instance the instance to set
	 */
	public synchronized static void setInstance(ApplicationArtifactResolver instance) {
		// Null is refused, so once an instance is set it can be replaced but never cleared.
		ApplicationArtifactResolver.instance = Objects.requireNonNull(instance, "A resolver must be provided");
	}

	/**
	 * Obtains the {@link ApplicationContainer} for the given identifier.
	 * @param containerId the container identifier
	 * @param request the current request
	 * @return the corresponding {@link ApplicationContainer}, or {@link Optional#empty} if it cannot be found
	 */
	public abstract Optional<ApplicationContainer> resolveContainer(String containerId, HttpServletRequest request);

	/**
	 * Obtains the {@link ApplicationArtifact} for the given container artifact identifier.
	 * @param containerId the container identifier
	 * @param artifactId the artifact identifier
	 * @param container the container, obtained through {@link #resolveContainer(String, HttpServletRequest)}
	 * @param request the current request
	 * @return the corresponding {@link ApplicationArtifact}, or {@link Optional#empty} if it cannot be found within the container
	 */
	public abstract Optional<ApplicationArtifact> resolve(String containerId, String artifactId, ApplicationContainer container, HttpServletRequest request);

	/**
	 * Returns whether the current user is entitled to modify the given artifact.
	 * @param artifact the artifact to check
	 * @param request the current request
	 * @return <code>true</code> if the artifact can be modified, <code>false</code> if this specific artifact cannot be modified by the current user
	 */
	public abstract boolean isEditable(ApplicationArtifact artifact, HttpServletRequest request);

	/**
	 * Returns whether the current user is entitled to modify the given container.
	 * @param container the container to check
	 * @param request the current request
	 * @return <code>true</code> if the container can be modified, <code>false</code> otherwise
	 */
	public abstract boolean isEditable(ApplicationContainer container, HttpServletRequest request);

	/**
	 * Obtains the {@link ApplicationArtifact} located at the given URI. By default no artifact is resolved from its
	 * location; applications able to do it override this method.
	 * @param resourceLocation the URI of the artifact
	 * @return the corresponding {@link ApplicationArtifact}, or {@link Optional#empty} if it cannot be resolved
	 */
	public Optional<ApplicationArtifact> resolveArtifact(URI resourceLocation) {
		return Optional.empty();
	}

	/**
	 * Obtains the mapping of an artifact type (default and customized mappings combined), looked up in the artifact
	 * type container of the given container.
	 * @param artifactTypeId the artifact type identifier
	 * @param container the container of the artifact
	 * @return the artifact type mapping
	 * @throws com.dorlenex.oslc.server.OslcWebApplicationException (server error) when the mapping cannot be read
	 */
	public ArtifactTypeMapping resolveArtifactTypeMapping(String artifactTypeId, ApplicationContainer container) {
		try {
			Optional<ArtifactTypeContainer> typeContainer = ArtifactTypeMappingStore.getInstance().getContainerDefaultsProvider().getProjectAreaContainer(container.getId());
			if (typeContainer.isEmpty()) {
				throw new ArtifactTypeMappingStoreException("No artifact type container is known for " + container.getId());
			}
			return ArtifactTypeMapper.getArtifactTypeMapping(typeContainer.get().getIdentifier(), artifactTypeId);
		} catch (ArtifactTypeMappingStoreException | LinkingTypesStoreException e) {
			String message = NLS.bind(Messages.getInstance().ApplicationArtifactResolver_UNAVAILABLE_MAPPING, artifactTypeId, container.getId());
			OslcError error = OslcErrors.serverError(Errors.ApplicationArtifactResolver_UNAVAILABLE_MAPPING, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

}
