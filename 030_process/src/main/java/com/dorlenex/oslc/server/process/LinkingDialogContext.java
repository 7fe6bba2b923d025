/*
 * Holds the state of one linking dialog request: the link types parsed from its oslc:usage
 * parameter and the configuration context read from the request, both fixed when the of factory
 * builds the object. Callers use this state to pick deliverable types for a resource type, asking
 * the deliverable type mapping store only when a usage was given. They also use it to list the
 * deliverables named by the context's global configuration. That configuration is resolved through
 * a caller-supplied resolver when it lives on this server, or fetched as RDF/XML from a remote
 * server otherwise. Artifact type mappings are filtered against the requested usage in the same
 * way.
 */
package com.dorlenex.oslc.server.process;

import com.dorlenex.oslc.app.jazz.ccm.model.DeliverableType;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.core.process.model.Usage;
import com.dorlenex.oslc.core.process.query.OslcNamespaces;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.domain.config.model.Configuration;
import com.dorlenex.oslc.domain.config.requests.GetConfiguration;
import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.config.ConfigContexts;
import com.dorlenex.oslc.server.config.requests.GetGlobalConfigurationContribution;
import com.dorlenex.oslc.server.process.deliverables.DeliverableTypeMappingStore;
import com.dorlenex.oslc.server.process.deliverables.DeliverableTypeMappingStoreException;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkingDialogContext {
	private static final Logger LOGGER = LoggerFactory.getLogger(LinkingDialogContext.class);

	/**
	 * Parsed once from the oslc:usage request parameter. When it is empty, every mapping passes
	 * matchesMappingUsage and getDeliverableTypesFor returns its defaults.
	 */
	private final List<LinkType> linkTypes;

	private final HttpServletRequest request;

	/**
	 * May be empty when the request carries no configuration; getDeliverables and
	 * getLocalContribution then return empty results without any lookup.
	 */
	private final ConfigContext configContext;

	public static LinkingDialogContext of(HttpServletRequest request, OslcNamespaces namespaces) {
		Objects.requireNonNull(request, "request cannot be null"); //$NON-NLS-1$
		Objects.requireNonNull(namespaces, "namespaces cannot be null"); //$NON-NLS-1$
		return new LinkingDialogContext(request, namespaces);
	}

	private LinkingDialogContext(HttpServletRequest request, OslcNamespaces namespaces) {
		this.linkTypes = LinkType.getLinkTypesFromUsage(request.getParameter("oslc:usage"), namespaces); //$NON-NLS-1$
		this.configContext = ConfigContexts.of(request);
		this.request = request;
	}

	public ConfigContext getConfigContext() {
		return configContext;
	}

	public List<LinkType> getLinkTypes() {
		// Returns a read-only view, so callers cannot change the list that getDeliverableTypesFor
		// and matchesMappingUsage read.
		return Collections.unmodifiableList(linkTypes);
	}

	/**
	 * @see DeliverableType
	 */
	public Collection<DeliverableType> getDeliverableTypesFor(String projectAreaId, URI resourceType)
			throws DeliverableTypeMappingStoreException {
		// Chooses default deliverable types by resource type URI: test scripts and test cases are
		// planned-for; test plans, execution records and results are found-in; change requests get
		// both. Any other type yields an empty set without touching the mapping store. For
		// example, a ChangeRequest with no usage returns [FOUND_IN, PLANNED_FOR].
		switch (resourceType.toString()) {
		case "http://open-services.net/ns/qm#TestScript", "http://open-services.net/ns/qm#TestCase": //$NON-NLS-1$ //$NON-NLS-2$
			return getDeliverableTypesFor(projectAreaId, resourceType, DeliverableType.PLANNED_FOR);
		case "http://open-services.net/ns/qm#TestPlan", "http://open-services.net/ns/qm#TestExecutionRecord", //$NON-NLS-1$ //$NON-NLS-2$
				"http://open-services.net/ns/qm#TestResult": //$NON-NLS-1$
			return getDeliverableTypesFor(projectAreaId, resourceType, DeliverableType.FOUND_IN);
		case "http://open-services.net/ns/cm#ChangeRequest": //$NON-NLS-1$
			return getDeliverableTypesFor(projectAreaId, resourceType, DeliverableType.FOUND_IN,
					DeliverableType.PLANNED_FOR);
		default:
			return Collections.emptySet();
		}
	}

	private Collection<DeliverableType> getDeliverableTypesFor(String projectAreaId, URI resourceType,
			DeliverableType... defaultDeliverableTypes) throws DeliverableTypeMappingStoreException {
		if (linkTypes.isEmpty()) {
			// no specific link type
			return Arrays.asList(defaultDeliverableTypes);
		}

		// Only the first requested link type is looked up. A stored mapping gives a one-element
		// set; otherwise the defaults are copied into a new set. The result is therefore either
		// the single mapped type or the defaults, never both.
		return DeliverableTypeMappingStore.getInstance()
				.getDeliverableType(projectAreaId, resourceType, linkTypes.get(0).getPropertyDefinition())
				.map(Set::of)
				.orElseGet(() -> new HashSet<>(Arrays.asList(defaultDeliverableTypes)));
	}

	private HttpServletRequest getRdfXmlRequest() {
		// Copies the incoming request with Accept set to application/rdf+xml, so configuration
		// fetches made through it ask for RDF/XML.
		return OslcRequests.of(request).wrapper()
				.header("Accept", "application/rdf+xml") //$NON-NLS-1$ //$NON-NLS-2$
				.build();

	}

	public <T> Collection<T> getDeliverables(Function<URI, Optional<Configuration>> localConfigurationResolver,
			Function<URI, Optional<T>> acceptanceCriteria) {
		if (configContext.isEmpty()) {
			LOGGER.debug("no GC present to resolve deliverables."); //$NON-NLS-1$
			return java.util.Collections.emptyList();
		}

		Configuration configuration;
		// A GC hosted on this server goes through the caller's resolver, and an empty answer ends
		// the lookup with an empty list. Any other GC is fetched over HTTP by GetConfiguration
		// using the RDF/XML request.
		if (Uris.isLocalResource(request, configContext.get())) {
			// local GC
			Optional<Configuration> localConfiguration = localConfigurationResolver.apply(configContext.get());
			if (localConfiguration.isEmpty())
				return java.util.Collections.emptyList();
			configuration = localConfiguration.get();
		} else {
			// external GC
			configuration = WebAppResourceRequest.call(getRdfXmlRequest(),
					client -> new GetConfiguration(client, configContext.get()).get());
		}

		// Deliverables are read from the configuration's deliverable property. Those not hosted on
		// this server are skipped before acceptanceCriteria runs, and an empty answer from the
		// criteria rejects the URI. For example, three URIs, one remote and one rejected, give a
		// one-element list.
		Collection<URI> deliverables = ResourceProperties.getURIs(configuration,
				"http://jazz.net/xmlns/prod/jazz/rtc/cm/1.0/deliverable"); //$NON-NLS-1$
		List<T> acceptedDeliverables = new ArrayList<>(deliverables.size());
		for (URI deliverableUri : deliverables) {
			if (!Uris.isLocalResource(request, deliverableUri)) {
				LOGGER.trace("[-] no local deliverable: {}", deliverableUri); //$NON-NLS-1$
				continue;
			}

			Optional<T> deliverable = acceptanceCriteria.apply(deliverableUri);
			if (deliverable.isEmpty()) {
				LOGGER.trace("[-] rejected deliverable: {}", deliverableUri); //$NON-NLS-1$
				continue;
			}

			acceptedDeliverables.add(deliverable.get());
			LOGGER.trace("[+] deliverable: {}", deliverableUri); //$NON-NLS-1$
		}

		LOGGER.debug("{} deliverables found.", acceptedDeliverables.size()); //$NON-NLS-1$
		return acceptedDeliverables;
	}

	public <T> Collection<T> getDeliverables(Function<URI, Optional<T>> acceptanceCriteria) {
		// This resolver always answers empty, so a GC local to this server yields an empty list
		// and only remote GCs are read.
		return getDeliverables(uri -> Optional.empty(), acceptanceCriteria);
	}

	public Optional<Configuration> getLocalContribution(
			Function<URI, Optional<Configuration>> localConfigurationResolver,
			Predicate<Configuration> acceptanceCriteria) {
		if (configContext.isEmpty()) {
			return Optional.empty();
		}
		// Delegates to GetGlobalConfigurationContribution with the RDF/XML request, passing the
		// resolver and predicate on unchanged.
		return new GetGlobalConfigurationContribution(getRdfXmlRequest(), configContext.get(), localConfigurationResolver,
				acceptanceCriteria).call();
	}

	public boolean matchesMappingUsage(ArtifactTypeMapping mapping) {
		Objects.requireNonNull(mapping, "mapping cannot be null"); //$NON-NLS-1$
		if (linkTypes.isEmpty())
			return true;

		// A mapping without a resource type or an incoming linking policy can never match once a
		// usage has been requested.
		if (mapping.getResourceType() == null || mapping.getIncomingLinkingPolicy() == null)
			return false;

		// is at least one of the types of resource requested compatible with this mapping?
		LinkType linkType;
		try {
			// Picks the requested link type whose source range equals the mapping's resource type.
			// The match succeeds when any usage in the mapping's incoming policy equals that link
			// type's usage value.
			linkType = getUsageLinkType(mapping.getResourceType().getValue());
		} catch (IllegalArgumentException e) {
			linkType = null;
		}
		Usage usageConstant = Usage.forLinkType(linkType);

		return Arrays.stream(mapping.getIncomingLinkingPolicy().getUsages())
				.anyMatch(usageLink -> usageLink.getValue().equals(usageConstant.getUsage()));
	}

	private LinkType getUsageLinkType(URI resourceType) {
		// Returns the first link type in request order whose source range matches, or null when
		// none does.
		for (LinkType linkType : linkTypes) {
			if (linkType.getSourceRange().equals(resourceType)) {
				return linkType;
			}
		}
		return null;
	}
}
