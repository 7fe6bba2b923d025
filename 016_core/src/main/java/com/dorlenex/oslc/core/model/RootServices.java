/*
 * Models a root services document whose values are written as extended properties keyed by QName
 * rather than held in Java fields. Getters read those properties back, and getExtensionURI turns
 * either a URI or an IResource into a URI. Domain catalogs for CM, RM, AM, QM and SCM are stored
 * twice: under their own property, and as ServiceProviderCatalog entries in a shared
 * discovery-catalogs list. setCatalog keeps both copies in step, and getCatalog falls back to the
 * list when the property is missing. Tracked resource sets are built as AnyResource entries and
 * appended to one list under the tracked-resource-set-provider property.
 */
package com.dorlenex.oslc.core.model;

import com.dorlenex.oslc.core.internal.provider.jena.RootServicesSerializer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.AnyResource;
import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.IResource;
import org.eclipse.lyo.oslc4j.core.model.ServiceProviderCatalog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class declares no instance fields, so every getter and setter goes through Resources or
 * ResourceProperties on this object.
 */
@OslcNamespace("http://open-services.net/ns/core#")
@OslcResourceShape(describes = "http://open-services.net/ns/core#RootServices")
public class RootServices extends AbstractResource {

	private static final String NAMESPACE_AM = "http://open-services.net/ns/am#";
	private static final String NAMESPACE_CM = "http://open-services.net/ns/cm#";
	private static final String NAMESPACE_CM_1_0 = "http://open-services.net/xmlns/cm/1.0/";
	private static final String NAMESPACE_CONFIG = "http://open-services.net/ns/config#";
	private static final String NAMESPACE_DISCOVERY = "http://jazz.net/xmlns/prod/jazz/discovery/1.0/";
	private static final String NAMESPACE_JFS = "http://jazz.net/xmlns/prod/jazz/jfs/1.0/";
	private static final String NAMESPACE_QM = "http://open-services.net/ns/qm#";
	private static final String NAMESPACE_QM_1_0 = "http://open-services.net/xmlns/qm/1.0/";
	private static final String NAMESPACE_RM = "http://open-services.net/ns/rm#";
	private static final String NAMESPACE_RM_1_0 = "http://open-services.net/xmlns/rm/1.0/";
	private static final String NAMESPACE_TRS = "http://open-services.net/ns/core/trs#";
	private static final String NAMESPACE_SCM_1_0 = "http://open-services.net/xmlns/scm/1.0/";

	private static final QName TITLE = Dcterms.getInstance().getQName("http://purl.org/dc/terms/title");
	private static final QName DESCRIPTION = Dcterms.getInstance().getQName("http://purl.org/dc/terms/description");
	private static final QName DOMAIN = OslcCore.getInstance().getQName("http://open-services.net/ns/core#domain");
	private static final QName TYPE = Dcterms.getInstance().getQName("http://purl.org/dc/terms/type");
	private static final QName PUBLISHER = OslcCore.getInstance().getQName("http://open-services.net/ns/core#publisher");

	private static final QName TRACKED_RESOURCE_SET = new QName(NAMESPACE_TRS, "TrackedResourceSet", "trs");
	private static final QName TRACKED_RESOURCE_SET_PROVIDER = new QName(NAMESPACE_TRS, "trackedResourceSetProvider", "trs");

	private static final QName OAUTH_ACCESS_TOKEN_URL = new QName(NAMESPACE_JFS, "oauthAccessTokenUrl", "jfs");
	private static final QName OAUTH_APPROVAL_MODULE_URL = new QName(NAMESPACE_JFS, "oauthApprovalModuleUrl", "jfs");
	private static final QName OAUTH_REQUEST_CONSUMER_KEY_URL = new QName(NAMESPACE_JFS, "oauthRequestConsumerKeyUrl", "jfs");
	private static final QName OAUTH_REQUEST_TOKEN_URL = new QName(NAMESPACE_JFS, "oauthRequestTokenUrl", "jfs");
	private static final QName OAUTH_USER_AUTHORIZATION_URL = new QName(NAMESPACE_JFS, "oauthUserAuthorizationUrl", "jfs");
	private static final QName OAUTH_DOMAIN = new QName(NAMESPACE_JFS, "oauthDomain", "jfs");
	private static final QName OAUTH_REALM_NAME = new QName(NAMESPACE_JFS, "oauthRealmName", "jfs");

	/**
	 * The CM, RM and QM property names use the 1.0 XML namespaces, while getCatalog and setCatalog
	 * pair them with the newer ns domain URIs; SCM uses NAMESPACE_SCM_1_0 for both.
	 */
	private static final QName CM_SERVICE_PROVIDERS = new QName(NAMESPACE_CM_1_0, "cmServiceProviders", "oslc_cm");
	private static final QName RM_SERVICE_PROVIDERS = new QName(NAMESPACE_RM_1_0, "rmServiceProviders", "oslc_rm");
	private static final QName AM_SERVICE_PROVIDERS = new QName(NAMESPACE_AM, "amServiceProviders", "oslc_am");
	private static final QName QM_SERVICE_PROVIDERS = new QName(NAMESPACE_QM_1_0, "qmServiceProviders", "oslc_qm");
	/**
	 * This shares the local part cmServiceProviders with CM_SERVICE_PROVIDERS but sits in the
	 * config namespace. It is written directly, never through setCatalog, so it never enters the
	 * discovery list.
	 */
	private static final QName CONFIG_SERVICE_PROVIDERS = new QName(NAMESPACE_CONFIG, "cmServiceProviders", "oslc_config");
	private static final QName SCM_SERVICE_PROVIDERS = new QName(NAMESPACE_SCM_1_0, "scmServiceProviders", "oslc_scm");
	/**
	 * Holds a List of ServiceProviderCatalog, with one entry per domain kept current by
	 * setCatalog.
	 */
	private static final QName JAZZ_DISCOVERY_CATALOGS = new QName(NAMESPACE_DISCOVERY, "oslcCatalogs", "jd");
	private static final QName CURRENT_USER = new QName(NAMESPACE_JFS, "currentUser", "jfs");

	private static final Logger LOGGER = LoggerFactory.getLogger(RootServices.class);

	public String getTitle() {
		return ResourceProperties.getString(this, TITLE);
	}

	public void setTitle(String title) {
		Resources.setExtendedProperty(this, TITLE, title);
	}

	/**
	 * Returns null when the property is unset or holds anything other than a URI or IResource.
	 */
	public URI getOAuthAccessToken() {
		return getExtensionURI(OAUTH_ACCESS_TOKEN_URL);
	}

	public void setOAuthAccessToken(final URI oauthAccessTokenUrl) {
		Resources.setExtendedProperty(this, OAUTH_ACCESS_TOKEN_URL, oauthAccessTokenUrl);
	}

	public URI getOAuthApprovalModule() {
		return getExtensionURI(OAUTH_APPROVAL_MODULE_URL);
	}

	public void setOAuthApprovalModule(final URI oauthApprovalModuleUrl) {
		Resources.setExtendedProperty(this, OAUTH_APPROVAL_MODULE_URL, oauthApprovalModuleUrl);
	}

	public URI getOAuthRequestConsumerKey() {
		return getExtensionURI(OAUTH_REQUEST_CONSUMER_KEY_URL);
	}

	public void setOAuthRequestConsumerKey(final URI oauthRequestConsumerKeyUrl) {
		Resources.setExtendedProperty(this, OAUTH_REQUEST_CONSUMER_KEY_URL, oauthRequestConsumerKeyUrl);
	}

	public URI getOAuthRequestToken() {
		return getExtensionURI(OAUTH_REQUEST_TOKEN_URL);
	}

	public void setOAuthRequestToken(final URI oauthRequestTokenUrl) {
		Resources.setExtendedProperty(this, OAUTH_REQUEST_TOKEN_URL, oauthRequestTokenUrl);
	}

	public URI getOAuthUserAuthorization() {
		return getExtensionURI(OAUTH_USER_AUTHORIZATION_URL);
	}

	public void setOAuthUserAuthorization(final URI oauthUserAuthorizationUrl) {
		Resources.setExtendedProperty(this, OAUTH_USER_AUTHORIZATION_URL, oauthUserAuthorizationUrl);
	}

	public String getOAuthDomain() {
		// The cast throws ClassCastException if a non-String value was stored under this name.
		return (String) Resources.getExtendedProperty(this, OAUTH_DOMAIN);
	}

	public void setOAuthDomain(final String oauthDomain) {
		Resources.setExtendedProperty(this, OAUTH_DOMAIN, oauthDomain);
	}

	public String getOAuthRealmName() {
		return (String) Resources.getExtendedProperty(this, OAUTH_REALM_NAME);
	}

	public void setOAuthRealmName(final String oauthRealmName) {
		Resources.setExtendedProperty(this, OAUTH_REALM_NAME, oauthRealmName);
	}

	public URI getCmCatalog() {
		// The CM property is checked first; only when it yields null is the discovery entry for
		// the cm# domain used.
		return getCatalog(CM_SERVICE_PROVIDERS, NAMESPACE_CM);
	}

	public void setCmCatalog(final URI cmServiceProviders) {
		// A null URI removes the cm# entry from the discovery list and adds no replacement.
		setCatalog(CM_SERVICE_PROVIDERS, cmServiceProviders, NAMESPACE_CM);
	}

	public URI getRmCatalog() {
		return getCatalog(RM_SERVICE_PROVIDERS, NAMESPACE_RM);
	}

	public void setRmCatalog(final URI rmServiceProviders) {
		setCatalog(RM_SERVICE_PROVIDERS, rmServiceProviders, NAMESPACE_RM);
	}

	public URI getAmCatalog() {
		return getCatalog(AM_SERVICE_PROVIDERS, NAMESPACE_AM);
	}

	public void setAmCatalog(final URI amServiceProviders) {
		setCatalog(AM_SERVICE_PROVIDERS, amServiceProviders, NAMESPACE_AM);
	}

	public URI getConfigCatalog() {
		// Unlike the other domains, there is no discovery-list fallback here; only the config
		// property itself is read.
		return getExtensionURI(CONFIG_SERVICE_PROVIDERS);
	}

	public void setConfigCatalog(final URI configServiceProviders) {
		Resources.setExtendedProperty(this, CONFIG_SERVICE_PROVIDERS, configServiceProviders);
	}

	public URI getQmCatalog() {
		return getCatalog(QM_SERVICE_PROVIDERS, NAMESPACE_QM);
	}

	public void setQmCatalog(final URI qmServiceProviders) {
		setCatalog(QM_SERVICE_PROVIDERS, qmServiceProviders, NAMESPACE_QM);
	}

	public URI getScmCatalog() {
		return getCatalog(SCM_SERVICE_PROVIDERS, NAMESPACE_SCM_1_0);
	}

	public void setScmCatalog(final URI scmServiceProviders) {
		setCatalog(SCM_SERVICE_PROVIDERS, scmServiceProviders, NAMESPACE_SCM_1_0);
	}

	public URI getPublisher() {
		return getExtensionURI(PUBLISHER);
	}

	public void setPublisher(final URI publisher) {
		Resources.setExtendedProperty(this, PUBLISHER, publisher);
	}

	public URI getCurrentUser() {
		return getExtensionURI(CURRENT_USER);
	}

	public void setCurrentUser(final URI currentUser) {
		Resources.setExtendedProperty(this, CURRENT_USER, currentUser);
	}

	/**
	 * Each call adds one more entry. The same about URI given twice produces two entries, because
	 * nothing checks for duplicates.
	 */
	public void addTrackedResourceSet(	final URI about, final URI dctermsType, final String title, final String description,
										final URI ... domains) {
		Objects.requireNonNull(about, "About must not be null");
		Objects.requireNonNull(title, "Title must not be null");
		Objects.requireNonNull(description, "Description must not be null");
		Objects.requireNonNull(dctermsType, "Type must not be null");
		// An empty varargs array is rejected with the same NullPointerException as a null one, so
		// at least one domain is required.
		if (domains == null || domains.length == 0) {
			throw new NullPointerException("Domains must not be null or empty");
		}
		
		final AnyResource resource = new AnyResource();
		final Map<QName, Object> extendedProperties = new HashMap<>();

		// The lowercase local part trackedResourceSet is a property name. It is distinct from the
		// TRACKED_RESOURCE_SET QName, which only supplies the rdf:type below.
		extendedProperties.put(new QName(NAMESPACE_TRS, "trackedResourceSet", "trs"), about);
		extendedProperties.put(TITLE, title);
		extendedProperties.put(DESCRIPTION, description);
		extendedProperties.put(TYPE, dctermsType);
		resource.addType(URI.create(TRACKED_RESOURCE_SET.getNamespaceURI() + TRACKED_RESOURCE_SET.getLocalPart()));
		// Arrays.asList gives a fixed-size list backed by the varargs array, so later changes to
		// that array show through.
		extendedProperties.put(DOMAIN, Arrays.asList(domains));
		
		resource.setExtendedProperties(extendedProperties);

		// If the property holds something other than a List, this cast throws ClassCastException.
		// Element types are not checked here.
		@SuppressWarnings("unchecked")
		List<IExtendedResource> resources = (List<IExtendedResource>) ResourceProperties.getObject(this, TRACKED_RESOURCE_SET_PROVIDER);
		// The existing list is appended to in place, so the stored list must accept add.
		if (resources != null) {
			resources.add(resource);
		} else {
			// On the first call there is no list yet; it is created and stored, and later calls
			// append to whatever getObject returns.
			resources = new ArrayList<>();
			resources.add(resource);
			Resources.setExtendedProperty(this, TRACKED_RESOURCE_SET_PROVIDER, resources);
		}
	}

	@SuppressWarnings("unchecked")
	private void setCatalog(final QName property, final URI catalogUri, final String domain) {
		Resources.setExtendedProperty(this, property, catalogUri);

		// The list is null until some catalog setter first runs; a new list is then created and
		// stored at the end.
		List<ServiceProviderCatalog> catalogs = (List<ServiceProviderCatalog>) Resources.getExtendedProperty(this, JAZZ_DISCOVERY_CATALOGS);
		if (catalogs == null) {
			catalogs = new ArrayList<>();
		}

		// This finds the current discovery entry for the domain so it can be replaced. The false
		// flag here differs from the true used in getCatalog.
		final ServiceProviderCatalog oldCatalog = (ServiceProviderCatalog) RootServicesSerializer.getDiscoveryCatalogs(this, URI.create(domain), false);
		if (oldCatalog != null) {
			// Removal uses ServiceProviderCatalog equality. For example, setCmCatalog(A) followed
			// by setCmCatalog(B) removes A's entry and adds B's, leaving one cm# entry.
			catalogs.remove(oldCatalog);
		}

		// The new entry gets about = catalogUri, the domain URI, and the ServiceProviderCatalog
		// type, which is enough for the discovery lookup to find it by domain.
		if (catalogUri != null) {
			final ServiceProviderCatalog catalog = new ServiceProviderCatalog();
			catalog.setAbout(catalogUri);
			catalog.addDomain(URI.create(domain));
			catalog.addType(URI.create("http://open-services.net/ns/core#ServiceProviderCatalog"));
			catalogs.add(catalog);
		}
		// The list is stored back every time, so a list first created above gets attached even
		// when catalogUri is null.
		Resources.setExtendedProperty(this, JAZZ_DISCOVERY_CATALOGS, catalogs);
	}

	private URI getCatalog(final QName property, final String domain) {
		// Check first if the specification catalog property is available
		final URI catalog = getSpecificationCatalog(property);
		if (catalog != null) {
			return catalog;
		}

		// Otherwise check the Jazz discovery catalog
		final IExtendedResource discoveryCatalog = RootServicesSerializer.getDiscoveryCatalogs(this, URI.create(domain), true);
		return discoveryCatalog != null ? discoveryCatalog.getAbout() : null;
	}

	/**
	 * Both outcomes are logged at trace level with the property's local part and this resource's
	 * about URI, then the value is returned unchanged.
	 */
	private URI getSpecificationCatalog(final QName property) {
		final URI catalog = getExtensionURI(property);
		if (catalog == null) {
			LOGGER.trace("No {} catalog declared in {}", property.getLocalPart(), getAbout());
		} else {
			LOGGER.trace("Found {} catalog in {}: {}", property.getLocalPart(), getAbout(), catalog);
		}
		return catalog;
	}

	private URI getExtensionURI(final QName name) {
		final Object value = Resources.getExtendedProperty(this, name);
		// A plain URI value is returned as is.
		if (value instanceof URI uri) {
			return uri;
		}
		// A resource value gives its about URI. Any other type, such as a String, falls through to
		// null rather than being parsed.
		if (value instanceof IResource resource) {
			return resource.getAbout();
		}
		return null;
	}

}
