package com.dorlenex.oslc.broker;

import com.dorlenex.oslc.broker.internal.process.services.Domains;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.process.ApplicationContainer;

import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;

/**
 * A factory for URI.
 * <p>
 * Broker URI must be built using this class exclusively, since it allows to override the default URI policy (implemented in this class) and to provide a custom policy instead.
 * <p>
 * Some methods apply a default implementation for a URI, while others are declared abstract and must be implemented to provide broker-specific URIs.
 */
public abstract class URIFactory {

	/**
	 * Query parameter that carries the wrapped link target; getProxyLink writes it and
	 * getUnproxyLink reads it back, so both must use this same name.
	 */
	public static final String PARAMETER_TARGET = "target";
	public static final String PARAMETER_PROJECT = "project";
	public static final String PARAMETER_RESOURCE = "resource";

	private final URI baseLocation;

	/**
	 * A null base location is rejected here, at construction, rather than later when a URI is
	 * first built.
	 */
	protected URIFactory(URI baseLocation) {
		this.baseLocation = Objects.requireNonNull(baseLocation, "baseLocation must not be null");
	}

	/**
	 * Every URI built by this class starts from the base location; subclasses should use this too
	 * so that custom URIs share the same root.
	 */
	protected UriBuilder builder() {
		return Uris.builder(baseLocation);
	}

	public URI getRootServices() {
		return builder()
				.path("/rootservices")
				.build();
	}

	public URI getPublisher() {
		return builder()
				.path("/publisher")
				.build();
	}

	public abstract URI getPublisherIcon();

	public abstract URI getPublisherProductImage();

	public URI getOAuthRequestKey() {
		return builder()
				.path("/oauth/requestKey")
				.build();
	}

	public URI getOAuthApproveKey() {
		return builder()
				.path("/oauth/approveKey")
				.build();
	}

	public URI getOAuthAuthorize() {
		return builder()
				.path("/oauth/authorize")
				.build();
	}

	public URI getOAuthRequestToken() {
		return builder()
				.path("/oauth/requestToken")
				.build();
	}

	public URI getOAuthAccessToken() {
		return builder()
				.path("/oauth/accessToken")
				.build();
	}

	public URI getOAuthCallback() {
		return builder()
				.path("/oauth/callback")
				.build();
	}

	/**
	 * The redirect goes into a query parameter, so the builder encodes it and does not treat it as
	 * a path.
	 */
	public URI getLoginBridge(URI redirect) {
		return builder()
				.path("/oauth/login-bridge")
				.queryParam("redirectUri", redirect)
				.build();
	}

	/**
	 * Template values passed to build() are encoded, including '/', so an id such as "a/b" stays
	 * one path segment ("a%2Fb").
	 */
	public URI getPerson(String id) {
		return builder()
				.path("/person/{id}")
				.build(id);
	}
	
	public URI getProjectArea(String id) {
		return builder()
				.path("/process/project-area/{id}")
				.build(id);
	}

	/**
	 * Builds a URI that points to the project area web application and identifies the specified project.
	 *
	 * @param container the application container
	 * @return the URI of the home page of this application
	 */
	public abstract URI getProjectAreaHome(ApplicationContainer container);

	/**
	 * Gets the URI of the broker administration page.
	 *
	 * @return the URI of the admin page
	 */
	public URI getAdminHomePage() {
		return builder()
				.path("/web/admin/server/index.html")
				.build();
	}

	/**
	 * Gets the URI of the broker administration help page.
	 *
	 * @return the URI of the admin help page
	 */
	public URI getAdminHelpPage() {
		return builder()
				.path("/help/topic/broker/resources/admin/server/index.html")
				.build();
	}

	/**
	 * Builds the mapping page URI for the specified project.
	 * <p>
	 * Result is, for example: <code>https://example.com/lyo/web/admin/project/project-associations.html?project=id</code>.
	 * 
	 * @param projectAreaId the project area identifier
	 * @return the mapping page URI for the specified project
	 */
	public URI getProjectAreaAdministration(String projectAreaId) {
		return builder()
				.path("/web/admin/project/project-associations.html")
				.queryParam("project", projectAreaId)
				.build();
	}

	public URI getAccessContextList() {
		return builder()
				.path("/acclist")
				.build();
	}

	/**
	 * All access contexts share the single /acclist resource; the id goes only into the fragment,
	 * e.g. "/acclist#42".
	 */
	public URI getAccessContext(String id) {
		return builder()
				.path("/acclist")
				.fragment(id)
				.build();
	}

	public URI getServiceProviderCatalog(Domain domain) {
		return builder()
				.path("/{domain}/catalog")
				.build(Domains.getIdentifier(domain));
	}

	public URI getServiceProvider(Domain domain, String id) {
		return builder()
				.path("/{domain}/provider/{id}")
				.build(Domains.getIdentifier(domain), id);
	}

	/**
	 * For deliverables, the container is ignored and a fixed external shape is returned; every
	 * other type gets a shape under this broker, scoped by container.
	 */
	public URI getResourceShape(String containerId, ResourceType resourceType) {
		if (ResourceType.DELIVERABLE == resourceType) {
			return getDeliverableShape();
		}
		return builder()
				.path("{domain}/resource-shape/{container}/{type}")
				.build(Domains.getIdentifier(resourceType.getDomain()), containerId, Domains.getIdentifier(resourceType));
	}
	
	/**
	 * Path order is domain, then type, then id; the segments come from the type's own domain, so
	 * one ResourceType always maps to one domain segment.
	 */
	public URI getResource(ResourceType resourceType, String id) {
		return builder()
				.path("{domain}/{type}/{id}")
				.build(Domains.getIdentifier(resourceType.getDomain()), Domains.getIdentifier(resourceType), id);
	}

	/**
	 * Gets the URI of the architecture resource shape for the specified container.
	 *
	 * @param containerId the container ID to get the resource shape for
	 * @return the URI of the architecture resource shape for the container
	 */
	public URI getArchitectureResourceShape(String containerId) {
		return getResourceShape(containerId, ResourceType.ARCHITECTURE_RESOURCE);
	}

	public URI getChangeRequestShape(String containerId) {
		return getResourceShape(containerId, ResourceType.CHANGE_REQUEST);
	}

	/**
	 * A fixed absolute URI, not based on the base location, so overriding the base location does
	 * not change it.
	 */
	public URI getDeliverableShape() {
		return URI.create("http://jazz.net/xmlns/prod/jazz/rtc/cm/1.0/shapes/deliverable");
	}

	public URI getRequirementShape(String containerId) {
		return getResourceShape(containerId, ResourceType.REQUIREMENT);
	}

	public URI getRequirementCollectionShape(String containerId) {
		return getResourceShape(containerId, ResourceType.REQUIREMENT_COLLECTION);
	}

	public URI getTestPlanShape(String containerId) {
		return getResourceShape(containerId, ResourceType.TEST_PLAN);
	}

	public URI getTestCaseShape(String containerId) {
		return getResourceShape(containerId, ResourceType.TEST_CASE);
	}

	public URI getTestExecutionRecordShape(String containerId) {
		return getResourceShape(containerId, ResourceType.TEST_EXECUTION_RECORD);
	}

	public URI getTestResultShape(String containerId) {
		return getResourceShape(containerId, ResourceType.TEST_RESULT);
	}

	public URI getTestScriptShape(String containerId) {
		return getResourceShape(containerId, ResourceType.TEST_SCRIPT);
	}

	public URI getArchitectureResource(String id) {
		return getResource(ResourceType.ARCHITECTURE_RESOURCE, id);
	}

	public URI getChangeRequest(String id) {
		return getResource(ResourceType.CHANGE_REQUEST, id);
	}

	/**
	 * Unlike its shape, a deliverable resource URI is still built under this broker.
	 */
	public URI getDeliverable(String id) {
		return getResource(ResourceType.DELIVERABLE, id);
	}

	public URI getTestPlan(String id) {
		return getResource(ResourceType.TEST_PLAN, id);
	}

	public URI getTestCase(String id) {
		return getResource(ResourceType.TEST_CASE, id);
	}

	public URI getTestExecutionRecord(String id) {
		return getResource(ResourceType.TEST_EXECUTION_RECORD, id);
	}

	public URI getTestResult(String id) {
		return getResource(ResourceType.TEST_RESULT, id);
	}

	public URI getTestScript(String id) {
		return getResource(ResourceType.TEST_SCRIPT, id);
	}

	public URI getRequirement(String id) {
		return getResource(ResourceType.REQUIREMENT, id);
	}

	public URI getRequirementCollection(String id) {
		return getResource(ResourceType.REQUIREMENT_COLLECTION, id);
	}

	/**
	 * Gets the URI of a resource query capability that searches for the specified type of resource in the specified container.
	 *
	 * @param containerId the container ID
	 * @param resourceType the type of resource to search in the specified container
	 * @return the URI of the query capability of the specified type of resource in the specified container
	 */
	public URI getQueryCapability(String containerId, ResourceType resourceType) {
		return builder()
				.path("{domain}/query/{container}/{type}")
				.build(Domains.getIdentifier(resourceType.getDomain()), containerId, Domains.getIdentifier(resourceType));
	}

	/**
	 * The identifier becomes the first path segment, e.g. getTrsFeed("am") gives ".../am/trs".
	 */
	public URI getTrsFeed(String identifier) {
		return builder()
				.path("/{id}/trs")
				.build(identifier);
	}

	/**
	 * A URI counts as a proxy link only if its path contains "/proxy/link" and it has the same
	 * context as this broker. Opaque URIs, whose path is null, are never proxy links.
	 */
	private boolean isProxyLink(URI uri) {
		String path = uri.getPath();
		if ((path != null) && path.contains("/proxy/link") && Uris.getContext(baseLocation).equals(Uris.getContext(uri))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Idempotent: wrapping a link that already goes through this broker's proxy returns it
	 * unchanged instead of nesting one proxy inside another.
	 */
	public URI getProxyLink(String sourceId, ResourceType sourceType, URI propertyDefinition, URI target) {
		if (isProxyLink(target)) {
			return target;
		}
		return builder()
				.path("/proxy/link")
				.queryParam("source", sourceId)
				.queryParam("source-type", Domains.getIdentifier(sourceType))
				.queryParam("link-type", propertyDefinition)
				.queryParam(PARAMETER_TARGET, target)
				.build();
	}

	public URI getUnproxyLink(URI uri) {
		if (isProxyLink(uri)) {
			// Only the target parameter is recovered; the source, source-type and link-type
			// parameters are dropped.
			Optional<String> target = Uris.getQueryParam(uri, PARAMETER_TARGET);
			if (target.isPresent()) {
				return URI.create(target.get());
			}
		}
		// Links that are not proxied here, or proxy links with no target parameter, are returned
		// as given.
		return uri;
	}

	public URI getProxyBrokenLinkIcon() {
		return builder()
				.path("/web/lib/bootstrap-icons/images/link-45deg-exclamation.svg")
				.build();
	}

	public URI getProxyGenericLinkIcon() {
		return builder()
				.path("/web/lib/bootstrap-icons/images/link-45deg.svg")
				.build();
	}

	/**
	 * Each known type has its own icon; deliverables and any type not listed fall back to the
	 * generic link icon also returned by getProxyGenericLinkIcon.
	 */
	public URI getResourceIcon(ResourceType resourceType) {
		switch (resourceType) {
		case ARCHITECTURE_RESOURCE:
			return builder()
					.path("/web/lib/bootstrap-icons/images/diagram-3.svg")
					.build();
		case CHANGE_REQUEST:
			return builder()
					.path("/web/lib/bootstrap-icons/images/clipboard2-check.svg")
					.build();
		case CHANGE_SET:
			return builder()
					.path("/web/lib/bootstrap-icons/images/bezier2.svg")
					.build();
		case REQUIREMENT:
			return builder()
					.path("/web/lib/bootstrap-icons/images/card-text.svg")
					.build();
		case REQUIREMENT_COLLECTION:
			return builder()
					.path("/web/lib/bootstrap-icons/images/collection.svg")
					.build();
		case TEST_CASE:
			return builder()
					.path("/web/lib/bootstrap-icons/images/journal-text.svg")
					.build();
		case TEST_EXECUTION_RECORD:
			return builder()
					.path("/web/lib/bootstrap-icons/images/journal-caret-right.svg")
					.build();
		case TEST_PLAN:
			return builder()
					.path("/web/lib/bootstrap-icons/images/journals.svg")
					.build();
		case TEST_RESULT:
			return builder()
					.path("/web/lib/bootstrap-icons/images/journal-check.svg")
					.build();
		case TEST_SCRIPT:
			return builder()
					.path("/web/lib/bootstrap-icons/images/journal-code.svg")
					.build();
		case DELIVERABLE:
		default:
			return builder()
					.path("/web/lib/bootstrap-icons/images/link-45deg.svg")
					.build();
		}
	}

	public URI getLinksExplorer() {
		return builder()
				.path("/web/links/explorer.html")
				.build();
	}

	public URI getLinksExplorerHelpPage() {
		return builder()
				.path("/help/topic/broker/resources/user/broker/managing.html")
				.build();
	}

}
