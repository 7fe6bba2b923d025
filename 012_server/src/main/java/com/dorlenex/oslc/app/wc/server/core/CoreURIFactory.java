/*
 * Builds the absolute URIs this server publishes: root services, publisher, per-facet catalogs,
 * access contexts, the OAuth endpoints, a friend rehosting service, a compact linking service and
 * a login bridge. One shared instance extends URIFactory and starts most URIs from its OSLC
 * Connect builder. The rehosting and linking URIs instead start from the context URI under a
 * "ptc1" segment. Each call runs its builder again, so results follow the current base URIs.
 */
package com.dorlenex.oslc.app.wc.server.core;

import com.dorlenex.oslc.app.wc.server.common.URIFactory;
import com.dorlenex.oslc.app.wc.server.common.util.BasicUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.core.util.Uris;

import java.net.URI;

public class CoreURIFactory extends URIFactory {

	/**
	 * The only instance; the private constructor keeps callers on getInstance.
	 */
	private static final CoreURIFactory INSTANCE = new CoreURIFactory();

	private static final String OAUTH_SERVICES = "/oauth";
	private static final String OAUTH_REQUEST_TOKEN = "/oauth/requestToken";
	private static final String OAUTH_ACCESS_TOKEN = "/oauth/accessToken";
	private static final String OAUTH_AUTHORIZE = "/oauth/authorize";

	private static final String OAUTH_REQUEST_KEY = "/oauth/requestKey"; //$NON-NLS-1$
	public static final String OAUTH_APPROVE_KEY = "/oauth/approveKey"; //$NON-NLS-1$

	private static final String OAUTH_LOGIN_BRIDGE = "/oauth/login-bridge"; //$NON-NLS-1$

	private static final String FRIEND_REHOSTING = "/dorlenex/friend/rehost"; //$NON-NLS-1$

	private static final String LINKING_SERVICE_COMPACT = "/dorlenex/process/linking/compact"; //$NON-NLS-1$

	private CoreURIFactory() {
	}

	public static CoreURIFactory getInstance() {
		return INSTANCE;
	}

	public URI getRootServices() {
		return getOslcConnectUriBuilder().path("rootservices").build();
	}

	public URI getPublisher() {
		return getOslcConnectUriBuilder().path("core").path("publisher").build();
	}

	public URI getCatalogForOslcFacet(String facet) {
		return getOslcConnectUriBuilder().path(facet).path("catalog").build();
	}

	/**
	 * The identifier goes in the serviceProvider query parameter, so every container shares one
	 * path and differs only in the query. getAccessContextList returns the same path without any
	 * query.
	 */
	public URI getAccessContext(String serviceProviderIdentifier) {
		return getOslcConnectUriBuilder().path("core").path("acc").path("accessContext")
				.queryParam("serviceProvider", serviceProviderIdentifier).build();
	}

	public URI getAccessContextList() {
		return getOslcConnectUriBuilder().path("core").path("acc").path("accessContext").build();
	}

	public URI getOAuthBase() {
		return getOslcConnectUriBuilder().path("oauth").build();
	}

	/**
	 * The OAuth domain is the bare context URI, not the OAuth base under the OSLC Connect path.
	 */
	public URI getOAuthDomain() {
		return getContextURI();
	}

	public URI getOAuthRequestToken() {
		return getOslcConnectUriBuilder().path(OAUTH_REQUEST_TOKEN).build();
	}

	public URI getOAuthUserAuthorization() {
		return getOslcConnectUriBuilder().path(OAUTH_AUTHORIZE).build();
	}

	public URI getOAuthAccessToken() {
		return getOslcConnectUriBuilder().path(OAUTH_ACCESS_TOKEN).build();
	}

	public URI getOAuthRequestConsumerKey() {
		return getOslcConnectUriBuilder().path(OAUTH_REQUEST_KEY).build();
	}

	public URI getOauthApprovalModuleUrl() {
		return getOslcConnectUriBuilder().path(OAUTH_APPROVE_KEY).build();
	}

	public URI getFriendRehostingServiceURI(String identifier) {
		return Uris.builder(getContextURI()).path("ptc1").path(FRIEND_REHOSTING).path(identifier).build();
	}

	/**
	 * The artifact type depends on the persisted object behind artifactId: an object in the AM
	 * domain gets the OSLC AM resource type URI, and any other object gets the OSLC CM change
	 * request type URI. containerId is the short oid of that artifact's container, and linkType is
	 * passed in unchanged.
	 */
	public URI getLinkingServiceCompactURI(String artifactId, URI linkType) {
		String artifactType;
		if (BasicUtils.isAmDomain(WindchillObjectUtils.getPersistable(artifactId))) {
			artifactType = "http://open-services.net/ns/am#Resource"; //$NON-NLS-1$
		} else {
			artifactType = "http://open-services.net/ns/cm#ChangeRequest"; //$NON-NLS-1$
		}
		return Uris.builder(getContextURI()).path("ptc1").path(LINKING_SERVICE_COMPACT) //$NON-NLS-1$
				.queryParam("containerId", WindchillObjectUtils.requireContainerShortOid(artifactId)) //$NON-NLS-1$
				.queryParam("artifactId", artifactId) //$NON-NLS-1$
				.queryParam("artifactType", artifactType) //$NON-NLS-1$
				.queryParam("linkingType", linkType).build();
	}

	/**
	 * Each % becomes %25 before the value is added, so "x?a=1%202" is passed as "x?a=1%25202". A
	 * builder that keeps existing escapes then still yields the original redirect after the query
	 * is decoded once.
	 */
	public URI getLoginBridgeURI(URI redirect) {
		String encodedRedirect = redirect.toString().replace("%", "%25");
		return getOslcConnectUriBuilder().path(OAUTH_LOGIN_BRIDGE).queryParam("redirectUri", encodedRedirect).build();
	}

}
