package com.dorlenex.oslc.app.jira_cloud.elm.indexer.provider;

import com.dorlenex.oslc.app.jira_cloud.core.util.OAuthSigner;
import com.dorlenex.oslc.app.jira_cloud.core.util.Urls;
import com.dorlenex.oslc.app.jira_cloud.core.util.Xmls;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmApplication;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmProjectArea;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmServiceProvider;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.GlobalConfigurationAwareStatus;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.QueryCapability;

import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import javax.xml.namespace.QName;

import org.apache.http.client.HttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Discovers ELM service providers by traversing the root services → catalog → service provider chain,
 * using XML DOM traversal.
 */
class ElmServiceProvidersProvider {

	private static final Logger LOGGER = LoggerFactory.getLogger(ElmServiceProvidersProvider.class);

	private static final String PROPERTY_RESOURCE = "resource";
	private static final String PROPERTY_SERVICE_PROVIDER = "ServiceProvider";
	private static final String PROPERTY_TITLE = "title";
	private static final String PROPERTY_DETAILS = "details";
	private static final String PROPERTY_ABOUT = "about";

	private static final List<QName> ALL_CATALOG_REFERENCES = List.of(
			new QName("http://open-services.net/xmlns/cm/1.0/", "cmServiceProviders"),
			new QName("http://open-services.net/xmlns/rm/1.0/", "rmServiceProviders"),
			new QName("http://open-services.net/xmlns/qm/1.0/", "qmServiceProviders"),
			new QName("http://jazz.net/ns/globalconfig#", "globalConfigServiceProviders")
	);

	private final HttpClient httpClient;

	ElmServiceProvidersProvider(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	/**
	 * Traverses the root services → all catalogs (CM, RM, QM, GC) → service providers chain,
	 * delivering each {@link ElmServiceProvider} to {@code consumer}.
	 * Failures fetching a catalog or a service provider are logged and skipped.
	 *
	 * @param app     the ELM application to query
	 * @param context context string for log messages
	 * @param consumer called for each discovered service provider
	 * @throws IOException if root services cannot be fetched
	 */
	void find(ElmApplication app, String context, ElmDataProvider.ElmServiceProviderConsumer consumer) throws IOException {
		Objects.requireNonNull(app, "app cannot be null");
		Objects.requireNonNull(context, "context cannot be null");
		Objects.requireNonNull(consumer, "consumer cannot be null");
		// One signer is built per call and reused for root services, every catalog and every
		// service provider fetch of this traversal.
		var signer = new OAuthSigner(app.consumerKey(), app.consumerSecret());
		// Only this fetch is allowed to fail the whole call; catalog and provider failures below
		// are logged and skipped.
		Document rootDoc = getRootServices(app, signer);
		// Catalogs are visited in the fixed order of ALL_CATALOG_REFERENCES, so the consumer
		// receives CM providers first and GC providers last.
		for (QName ref : ALL_CATALOG_REFERENCES) {
			for (String spUrl : fetchServiceProviderUrls(rootDoc, ref, signer, context)) {
				// A fresh list for each provider URL. Both namespace lookups append to it, so a
				// document using both formats yields elements of each kind.
				List<Element> spElements = new ArrayList<>();
				// Assigned only inside the try. The continue on failure keeps it definitely
				// assigned for the loop below.
				List<QueryCapability> queryCapabilities;
				try {
					LOGGER.debug("[{}] Fetching service provider from {}", context, spUrl);
					Document spDoc = ElmDataProvider.fetchXmlDocument(httpClient, spUrl, signer);
					// Extract query capabilities
					queryCapabilities = extractQueryCapabilities(spDoc);
					// Support both discovery-format ServiceProvider and core-format ServiceProvider
					Xmls.collectElements(spDoc, "http://open-services.net/xmlns/discovery/1.0/", PROPERTY_SERVICE_PROVIDER,	spElements);
					Xmls.collectElements(spDoc, "http://open-services.net/ns/core#", PROPERTY_SERVICE_PROVIDER, spElements);
				} catch (IOException e) {
					LOGGER.warn("[{}] Failed to fetch service provider from {}, skipping", context, spUrl, e);
					continue;
				}
				// Every ServiceProvider element in one document gets the same query capability
				// list, taken from the whole document.
				for (Element sp : spElements) {
					// This call is outside the try, so an IOException it raises is not skipped and
					// ends find.
					parseServiceProviderElement(sp, context, consumer, queryCapabilities);
				}
			}
		}
	}

	/**
	 * Never throws. A missing or empty catalog reference, or a failed catalog fetch, gives an
	 * empty list.
	 */
	private List<String> fetchServiceProviderUrls(Document rootDoc, QName ref, OAuthSigner signer, String context) {
		Optional<String> catalogUrl = extractCatalogUrl(rootDoc, ref);
		if (catalogUrl.isEmpty()) {
			return List.of();
		}
		try {
			LOGGER.info("[{}] Fetching service provider catalog from {}", context, catalogUrl.get());
			return collectServiceProviderUrls(ElmDataProvider.fetchXmlDocument(httpClient, catalogUrl.get(), signer), context);
		} catch (IOException e) {
			LOGGER.warn("[{}] Failed to fetch service provider catalog from {}, skipping", context, catalogUrl.get(), e);
			return List.of();
		}
	}

	/**
	 * Retrieves the ELM Application (publisher) identifier from the root services document.
	 * Fetches {@code oslc:publisher} (or {@code dcterms:publisher}) → follows its {@code rdf:resource} URL → reads
	 * the first {@code dcterms:identifier}.
	 *
	 * @param app     the ELM application to query
	 * @param context context string for log messages
	 * @return the identifier, or empty if not found
	 */
	Optional<String> findApplicationIdentifier(ElmApplication app, String context) throws IOException {
		// Unlike getRootServices, this uses the fetch overload without an OAuthSigner.
		String rootServicesUrl = UriBuilder.fromUri(app.url()).path("rootservices").build().toString();

		Document rootDoc = ElmDataProvider.fetchXmlDocument(httpClient, rootServicesUrl);

		// The oslc:publisher element is preferred, and dcterms:publisher is read only when no oslc
		// one exists. Only the first publisher element is followed.
		NodeList publishers = rootDoc.getElementsByTagNameNS("http://open-services.net/ns/core#", "publisher");
		if (publishers.getLength() == 0) {
			publishers = rootDoc.getElementsByTagNameNS("http://purl.org/dc/terms/", "publisher");
		}
		if (publishers.getLength() == 0) {
			LOGGER.debug("[{}] No oslc:publisher or dcterms:publisher found in rootservices", context);
			return Optional.empty();
		}

		String publisherUrl = ((Element) publishers.item(0))
				.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", PROPERTY_RESOURCE);
		// An empty attribute is treated the same as a missing one.
		if (publisherUrl == null || publisherUrl.isEmpty()) {
			LOGGER.debug("[{}] No rdf:resource on publisher element", context);
			return Optional.empty();
		}

		Document publisherDoc = ElmDataProvider.fetchXmlDocument(httpClient, publisherUrl);
		Optional<String> identifier = Xmls.findFirstDescendantTextContent(publisherDoc.getDocumentElement(), "http://purl.org/dc/terms/", "identifier");
		identifier.ifPresentOrElse(
				id -> LOGGER.info("[{}] Application identifier: {}", context, id),
				() -> LOGGER.warn("[{}] No application identifier found in publisher document", context)
		);
		return identifier;
	}

	private Document getRootServices(ElmApplication app, OAuthSigner signer) throws IOException {
		String rootServicesUrl = UriBuilder.fromUri(app.url()).path("rootservices").build().toString();
		// The application itself is logged as the context here, not a caller-supplied context
		// string.
		LOGGER.info("[{}] Fetching root services from {}", app, rootServicesUrl);
		return ElmDataProvider.fetchXmlDocument(httpClient, rootServicesUrl, signer);
	}

	private static Optional<String> extractCatalogUrl(Document rootDoc, QName ref) {
		// Only the first matching element is read, and an empty rdf:resource counts as no catalog.
		NodeList elements = rootDoc.getElementsByTagNameNS(ref.getNamespaceURI(), ref.getLocalPart());
		if (elements.getLength() == 0) {
			return Optional.empty();
		}
		Element el = (Element) elements.item(0);
		return Optional.ofNullable(el.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", PROPERTY_RESOURCE))
				.filter(Predicate.not(String::isEmpty));
	}

	/**
	 * Collects service provider detail URLs from a catalog document.
	 * Looks at discovery {@code entry} elements and at {@code oslc:serviceProvider} /
	 * {@code oslc_disc:serviceProvider} elements, taking either their {@code rdf:resource}
	 * or the {@code rdf:about} of a nested {@code ServiceProvider} element.
	 */
	private static List<String> collectServiceProviderUrls(Document catalogDoc, String context) {
		// Entries are collected in this order: discovery entry, core serviceProvider, discovery
		// serviceProvider. URLs are not deduplicated, so a provider referenced twice is fetched
		// and reported twice.
		List<Element> entries = new java.util.ArrayList<>();
		// OSLC Discovery catalog format
		Xmls.collectElements(catalogDoc, "http://open-services.net/xmlns/discovery/1.0/", "entry", entries);
		// serviceProvider references in core and discovery namespaces
		Xmls.collectElements(catalogDoc, "http://open-services.net/ns/core#", "serviceProvider", entries);
		Xmls.collectElements(catalogDoc, "http://open-services.net/xmlns/discovery/1.0/", "serviceProvider", entries);
		LOGGER.info("[{}] Found {} service provider entry(ies) in catalog", context, entries.size());
		List<String> spUrls = new ArrayList<>();
		for (Element entry : entries) {
			collectServiceProviderUrl(entry, spUrls);
		}
		return spUrls;
	}

	private static void collectServiceProviderUrl(Element entry, List<String> urls) {
		// A direct rdf:resource wins over a nested element. The discovery-namespace
		// ServiceProvider is preferred over the core one. Entries with neither add nothing.
		String url = entry.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", PROPERTY_RESOURCE);
		if (url != null && !url.isEmpty()) {
			urls.add(url);
			return;
		}
		// Otherwise use the rdf:about of a nested ServiceProvider element
		Xmls.findFirstChildElement(entry, "http://open-services.net/xmlns/discovery/1.0/", PROPERTY_SERVICE_PROVIDER)
				.or(() -> Xmls.findFirstChildElement(entry, "http://open-services.net/ns/core#", PROPERTY_SERVICE_PROVIDER))
				.map(sp -> sp.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", PROPERTY_ABOUT))
				.filter(Predicate.not(String::isEmpty))
				.ifPresent(urls::add);
	}

	private static void parseServiceProviderElement(Element sp, String context, ElmDataProvider.ElmServiceProviderConsumer consumer, List<QueryCapability> queryCapabilities) throws IOException {
		// The title may be null. It is then logged as null and passed as-is into ElmProjectArea.
		String title = Xmls
				.findFirstChildElement(sp, "http://purl.org/dc/terms/", PROPERTY_TITLE)
				.map(Node::getTextContent)
				.orElse(null);
		// The discovery-namespace details link is preferred over the core one. An empty
		// rdf:resource counts as absent.
		String aboutUrl = findFirstChildDetailsUrl(sp, "http://open-services.net/xmlns/discovery/1.0/")
				.or(() -> findFirstChildDetailsUrl(sp, "http://open-services.net/ns/core#"))
				.orElse(null);
		if (aboutUrl == null) {
			LOGGER.warn("[{}] Skipping service provider without details URL: {}", context, title);
			return;
		}
		// The project area id comes from the details URL, so providers sharing a details URL get
		// the same id.
		String id = Urls.extractTrailingId(aboutUrl);
		// Empty when the element is missing or fromValue does not recognise its text.
		Optional<GlobalConfigurationAwareStatus> gcAware = Xmls
				.findFirstChildElement(sp, "http://jazz.net/xmlns/prod/jazz/process/1.0/", "globalConfigurationAware")
				.map(Node::getTextContent)
				.flatMap(GlobalConfigurationAwareStatus::fromValue);
		ElmProjectArea pa = new ElmProjectArea(id, title, aboutUrl);
		consumer.accept(new ElmServiceProvider(pa, queryCapabilities, gcAware));
	}

	private static Optional<String> findFirstChildDetailsUrl(Element sp, String namespaceURI) {
		return Xmls
				.findFirstChildElement(sp, namespaceURI, PROPERTY_DETAILS)
				.map(details -> details.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", PROPERTY_RESOURCE))
				.filter(Predicate.not(String::isEmpty));
	}

	/**
	 * Extracts query capabilities (resourceType → queryBase) from a service provider document.
	 * Pattern: {@code oslc:QueryCapability} elements containing:
	 * <ul>
	 *     <li>{@code oslc:resourceType/@rdf:resource} → resource type URI
	 *     <li>{@code oslc:queryBase/@rdf:resource} → query base URL
	 * </ul>
	 */
	private static List<QueryCapability> extractQueryCapabilities(Document spDoc) {
		List<QueryCapability> capabilities = new ArrayList<>();
		// This searches the whole document in document order, nested elements included.
		NodeList qcElements = spDoc.getElementsByTagNameNS("http://open-services.net/ns/core#", "QueryCapability");
		for (int i = 0; i < qcElements.getLength(); i++) {
			Element qc = (Element) qcElements.item(i);
			Optional<String> resourceType = Xmls
					.findFirstDescendantAttributeValue(qc, "http://open-services.net/ns/core#", "resourceType", "http://www.w3.org/1999/02/22-rdf-syntax-ns#", PROPERTY_RESOURCE);
			Optional<String> queryBase = Xmls
					.findFirstDescendantAttributeValue(qc, "http://open-services.net/ns/core#", "queryBase", "http://www.w3.org/1999/02/22-rdf-syntax-ns#", PROPERTY_RESOURCE);
			// A capability missing either resourceType or queryBase is dropped without a log
			// entry.
			if (resourceType.isPresent() && queryBase.isPresent()) {
				capabilities.add(new QueryCapability(resourceType.get(), queryBase.get()));
			}
		}
		return capabilities;
	}
}
