/*
 * Resolves a container and then an artifact inside it through the resolver singleton, turning each
 * failed step into an OSLC error exception that is logged and thrown. Factory of checks the three
 * identifiers, looks up the container first because the artifact lookup needs it, then the
 * artifact, and when asked also checks that the request may edit it. A missing container or
 * artifact yields a not-found error and a non-editable artifact a forbidden error, so a returned
 * instance always holds both resolved objects.
 */
package com.dorlenex.oslc.server.process.internal;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ApplicationArtifactResolver;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkingArtifact  {

	private static final Logger LOGGER = LoggerFactory.getLogger(LinkingArtifact.class);

    /** The resolved artifact. */
	private final ApplicationArtifact artifact;

    /** The artifact's resolved container. */
	private final ApplicationContainer container;

	/**
	 * Returns the resolved container or throws; it never returns null.
	 */
	private static ApplicationContainer getApplicationContainer(String container, ApplicationArtifactResolver appResolver, HttpServletRequest request) {
		Optional<ApplicationContainer> appContainer = appResolver.resolveContainer(container, request);

		// If the container is not available, the artifact linking is rejected by default.
		if (appContainer.isPresent()) {
			return appContainer.get();
		}

		String message = NLS.bind(Messages.getInstance().LinkingArtifact_CONTAINER_UNAVAILABLE, container);
		OslcError error = OslcErrors.notFound(Errors.LinkingArtifact_CONTAINER_UNAVAILABLE, message).build();
		throw OslcResponses.of(error, LOGGER).buildException();
	}

	/**
	 * Resolves the artifact within the given container; when ensureLinking is true it also
	 * requires the request to be allowed to edit the artifact before returning it.
	 */
	private static ApplicationArtifact getApplicationArtifact(String artifact, String artifactType, ApplicationContainer container, ApplicationArtifactResolver appResolver, boolean ensureLinking, HttpServletRequest request) {
		Optional<ApplicationArtifact> appArtifact = appResolver.resolve(artifact, artifactType, container, request);

		// If the artifact is not available, the artifact linking is rejected by default.
		if (!appArtifact.isPresent()) {
			String message = NLS.bind(Messages.getInstance().LinkingArtifact_ARTIFACT_UNAVAILABLE, artifact);
			OslcError error = OslcErrors.notFound(Errors.LinkingArtifact_ARTIFACT_UNAVAILABLE, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}

		// Callers that only read an artifact pass false and skip the editability check entirely.
		if (ensureLinking) {
			// If the user is forbidden to link to the artifact, the artifact linking is rejected.
			if (!appResolver.isEditable(appArtifact.get(), request)) {
				String message = Messages.getInstance().LinkingArtifact_FORBIDDEN_USER;
				OslcError error = OslcErrors.forbidden(Errors.LinkingArtifact_FORBIDDEN_USER, message).build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}
		}
		
		return appArtifact.get();
	}

	/**
	 * Each identifier is checked for null first, so a missing request parameter is reported before
	 * any resolver call is made.
	 */
	public static LinkingArtifact of(String containerId, String artifactId, String artifactType, boolean ensureLinking, HttpServletRequest request) {
		RequestParameters.requireNonNull(containerId, "containerId");
		RequestParameters.requireNonNull(artifactId, "artifactId");
		RequestParameters.requireNonNull(artifactType, "artifactType");

		ApplicationArtifactResolver appResolver = ApplicationArtifactResolver.getInstance();
		// The container must be resolved before the artifact, since the artifact lookup takes the
		// resolved container as input.
		ApplicationContainer container = getApplicationContainer(containerId, appResolver, request);
		ApplicationArtifact artifact = getApplicationArtifact(artifactId, artifactType, container, appResolver, ensureLinking, request);
		return new LinkingArtifact(artifact, container);
	}

	private LinkingArtifact(ApplicationArtifact artifact, ApplicationContainer container) {
		this.container = container;
		this.artifact = artifact;
	}

	public ApplicationArtifact getArtifact() {
		return artifact;
	}

	public ApplicationContainer getContainer() {
		return container;
	}

}
