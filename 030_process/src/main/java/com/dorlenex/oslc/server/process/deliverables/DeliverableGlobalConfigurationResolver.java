package com.dorlenex.oslc.server.process.deliverables;

import com.dorlenex.oslc.app.jazz.ccm.model.DeliverableType;
import com.dorlenex.oslc.core.model.Namespace;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.core.nls.Term;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.GlobalConfigurationResolver;
import com.dorlenex.oslc.server.process.LinkingType;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.process.internal.types.ArtifactTypePolicies;
import com.dorlenex.oslc.server.process.model.ConfigurationTrace;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.oslc.server.process.model.ResourceType;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;
import com.dorlenex.solstice.core.util.NLS;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base resolver that ties an artifact's configuration trace to a deliverable. It picks the
 * deliverable type for a link from the project area's type mappings and leaves finding the
 * deliverable and its configuration to subclasses.
 */
public abstract class DeliverableGlobalConfigurationResolver extends GlobalConfigurationResolver {
	private static final Logger LOGGER = LoggerFactory.getLogger(DeliverableGlobalConfigurationResolver.class);

	@Override
	public Optional<ConfigurationTrace> resolve(ApplicationArtifact artifact, ApplicationContainer container,
			LinkingType linkingType) {
		// A link without a link type has no deliverable to trace.
		if (linkingType.getLinkType().isEmpty()) {
			// no traceability
			return Optional.empty();
		}

		LinkType linkType = linkingType.getLinkType().get();
		Optional<ArtifactTypeMapping> mapping = artifact.getArtifactTypeMapping();

		// When the mapping store is enabled and the artifact has a mapping, the mapping alone
		// decides. A mapping without a resource type yields no trace instead of falling back to
		// the link's source type.
		if (ArtifactTypePolicies.isArtifactTypeMappingStoreImplemented() && mapping.isPresent()) {
			// if a mapping is found, the resolution will be delegated to the resourceType impl in the mapping
			if (ArtifactTypePolicies.isResourceTypeSetOn(mapping.get())) {
				Link resourceType = mapping.get().getResourceType();
				return resolve(artifact, container, resourceType, linkType);
			} else {
				return Optional.empty();
			}
		} else {
			return resolve(artifact, container, getSourceType(linkType), linkType);
		}
	}

	/**
	 * Builds a link to the link's source range, titled with the store's resource type title. If
	 * the store does not know the type or fails, the title falls back to the local part of the
	 * source range, so a link is always produced.
	 */
	private Link getSourceType(LinkType linkType) {
		try {
			Optional<ResourceType> sourceType = linkType.getSourceType();
			if (sourceType.isPresent()) {
				return new Link(linkType.getSourceRange(), sourceType.get().getTitle());
			} else {
				LOGGER.warn("Unknown source type by the store {}", linkType.getSourceRange()); //$NON-NLS-1$
			}
		} catch (LinkingTypesStoreException e) {
			// fall back on the local part of the source range as title
			LOGGER.error("Failed not resolve the source type from store: {}", linkType.getSourceRange(), e); //$NON-NLS-1$
		}
		return new Link(linkType.getSourceRange(),
				Namespace.parseQName(linkType.getSourceRange().toString()).getLocalPart());
	}

	private Optional<ConfigurationTrace> resolve(ApplicationArtifact artifact, ApplicationContainer container,
			Link resourceType, LinkType linkType) {
		try {
			DeliverableTypeMappingStore store = DeliverableTypeMappingStore.getInstance();
			Optional<DeliverableType> deliverableType = store
					.getDeliverableType(container.getId(), resourceType.getValue(),
							linkType.getPropertyDefinition());
			// No mapping for this project area, resource type and property means no trace, not an
			// error.
			if (deliverableType.isEmpty()) {
				return Optional.empty();
			}

			return resolve(artifact, container, resourceType, linkType, deliverableType.get());
		} catch (DeliverableTypeMappingStoreException e) {
			// Store failures become an OSLC server error exception carrying the cause, so callers
			// see a server error instead of a checked exception.
			String message = NLS.bind("An error occurred while reading the deliverable type mappings on project area {0}", container.getId()); //$NON-NLS-1$
			OslcError error = OslcErrors //
					.serverError( //
							Errors.DeliverableGlobalConfigurationResolver_DELIVERABLE_TYPE_MAPPING_ERROR, //
							message) //
					.cause(e) //
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	/**
	 * Resolves the configuration trace.
	 *
	 * @param artifact         the artifact to find the global configuration and
	 *                         deliverables
	 * @param container        the project area
	 * @param resourceType     the resource type of the artifact
	 * @param linkType         the link type being traced
	 * @param deliverableType  the deliverable to resolve (SOURCE or TARGET)
	 * @return the configuration trace of the deliverable but not filled (see
	 *         {@link #fillDeliverableConfiguration(ApplicationArtifact, ApplicationContainer, DeliverableType, ConfigurationTrace)})
	 */
	protected abstract Optional<ConfigurationTrace> resolve(ApplicationArtifact artifact,
			ApplicationContainer container, Link resourceType, LinkType linkType, DeliverableType deliverableType);

	public ConfigurationTrace resolve(ApplicationArtifact artifact, ApplicationContainer container,
			DeliverableType deliverableType) {
		// Returns a trace titled by direction even if fillDeliverableConfiguration adds nothing to
		// it.
		ConfigurationTrace trace = new ConfigurationTrace();
		trace.setTitle(getDeliverableContextName(deliverableType));
		fillDeliverableConfiguration(artifact, container, deliverableType, trace);
		return trace;
	}

	/**
	 * Fill the configuration trace with the related deliverable and configuration
	 * (if any).
	 *
	 * @param artifact          the artifact to find the global configuration and
	 *                          deliverables
	 * @param container         the project area
	 * @param deliverableType   the deliverable to resolve (SOURCE or TARGET)
	 * @param trace             the configuration trace to fill
	 */
	protected abstract void fillDeliverableConfiguration(ApplicationArtifact artifact, ApplicationContainer container,
			DeliverableType deliverableType, ConfigurationTrace trace);

	/**
	 * Resolves the deliverable configuration from a list of possible deliverables.
	 *
	 * @param<T>                 the deliverable type
	 * @param container          the current project area
	 * @param deliverableArtifacts the deliverables to resolve
	 * @param deliverableIdProvider an extractor of deliverable ID from a deliverable entry
	 * @return the contributed configuration with the deliverable it refers to
	 */
	protected <T> Optional<Map.Entry<T, Link>> resolveDeliverableConfiguration(ApplicationContainer container,
			List<T> deliverableArtifacts, Function<T, String> deliverableIdProvider) {
		try {
			// IDs are extracted twice, here in bulk and again per artifact below, so
			// deliverableIdProvider must return the same ID each time for the same entry.
			Collection<String> deliverableIds = deliverableArtifacts.stream()
					.map(deliverableIdProvider::apply)
					.toList();
			Map<String, Link> deliverableConfigurations = DeliverableConfigurationStore.getInstance()
					.getDeliverableConfigurations(container.getId(), deliverableIds);

			// Iterates the caller's list, not the map, so the first deliverable in list order that
			// has a configuration wins. For example, given [d1, d2, d3] where only d2 and d3 are
			// configured, d2 is returned.
			for (T deliverableArtifact : deliverableArtifacts) {
				String deliverableId = deliverableIdProvider.apply(deliverableArtifact);
				Link configuration = deliverableConfigurations.get(deliverableId);
				if (configuration != null) {
					return Optional.of(Map.entry(deliverableArtifact, configuration));
				}
			}

			return Optional.empty();
		} catch (DeliverableStoreException e) {
			// Store failures surface as an OSLC server error exception with the cause attached.
			String deliverableTerm = Term.DELIVERABLE.singular();
			String message = NLS.bind(Messages.getInstance().DeliverableConfigurationEndpoint_STORE_ERROR,
					deliverableTerm);
			OslcError error = OslcErrors //
					.serverError( //
							Errors.DeliverableGlobalConfigurationResolver_STORE_ERROR, //
							message) //
					.cause(e) //
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	/**
	 * @return the name for a deliverable context (source, target, ...), displayed as child of artifact
	 */
	protected String getDeliverableContextName(DeliverableType deliverableType) {
		// Found-in names the source context; every other type, including planned-for, names the
		// target.
		if (deliverableType == DeliverableType.FOUND_IN) {
			return Messages.getInstance().DeliverableGlobalConfigurationResolver_SOURCE_CONTEXT;
		}
		return Messages.getInstance().DeliverableGlobalConfigurationResolver_TARGET_CONTEXT;
	}
}
