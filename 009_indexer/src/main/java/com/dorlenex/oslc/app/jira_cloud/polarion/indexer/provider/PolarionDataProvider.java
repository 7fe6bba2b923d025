package com.dorlenex.oslc.app.jira_cloud.polarion.indexer.provider;

import com.dorlenex.oslc.app.jira_cloud.core.config.RestConfig;
import com.dorlenex.oslc.app.jira_cloud.core.oslc.XmlOslcResource;
import com.dorlenex.oslc.app.jira_cloud.core.util.HttpClientFactory;
import com.dorlenex.oslc.app.jira_cloud.core.util.HttpResponses;
import com.dorlenex.oslc.app.jira_cloud.core.util.RequestAuthorizer;
import com.dorlenex.oslc.app.jira_cloud.core.util.Urls;
import com.dorlenex.oslc.app.jira_cloud.core.util.Xmls;
import com.dorlenex.oslc.app.jira_cloud.indexer.provider.DataProviderException;
import com.dorlenex.oslc.app.jira_cloud.indexer.resource.Indexer;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.config.PolarionConfig;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.PolarionAssociationsClient;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionAssociation;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionDirectedLink;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionIndexerContext;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionProject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Root data provider and resource resolver factory for Polarion, whose OSLC endpoints emit RDF/XML documents. It holds
 * the shared HTTP state (client, authorizer and base URL) used to discover the projects of the catalog
 * ({@link #findProjects()}), to fetch individual resources ({@link #fetchXmlOslcResource(String)}) and by the links
 * and associations resolvers it creates.
 */
public class PolarionDataProvider implements AutoCloseable {

    private static final Logger LOGGER = LoggerFactory.getLogger(PolarionDataProvider.class);

    private static final String CATALOG_PATH = "/oslc/services/catalog";
    /**
     * Compared verbatim with the rdf:resource of each rdf:type child.
     */
    private static final String SERVICE_PROVIDER_TYPE = "http://open-services.net/ns/core#ServiceProvider";

    private final PolarionConfig config;
    private final CloseableHttpClient client;
    private final RequestAuthorizer authorizer;
    private final String baseUrl;
    private PolarionLinksProvider linksProvider;
    private PolarionAssociationsProvider associationsProvider;

    /**
     * Creates the provider over the given Polarion configuration.
     *
     * @param config the Polarion instance to index (its base URL, timeout and authorizer).
     */
    public PolarionDataProvider(PolarionConfig config) {
        this.config = Objects.requireNonNull(config, "config cannot be null");
        // The client is owned by this provider and closed in close(). The links provider shares it
        // without closing it.
        this.client = HttpClientFactory.create(config.timeoutMs());
        this.authorizer = config.authorizer();
        this.baseUrl = config.baseUrl();
    }

    /**
     * Fetches the OSLC service provider catalog and collects every described service provider with a non-empty
     * {@code rdf:about}.
     *
     * @return the projects declared in the catalog, in document order and possibly empty.
     * @throws IOException if the catalog cannot be read.
     */
    public List<PolarionProject> findProjects() throws IOException {
        String catalogUrl = baseUrl + CATALOG_PATH;
        Document catalog = fetchXmlDocument(client, catalogUrl, authorizer);
        List<PolarionProject> projects = new ArrayList<>();
        // Matches rdf:Description elements at any depth of the catalog, in document order.
        NodeList descriptions = catalog.getElementsByTagNameNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "Description");
        for (int i = 0; i < descriptions.getLength(); i++) {
            Element description = (Element) descriptions.item(i);
            // Descriptions with any other type are ignored.
            if (!isServiceProvider(description)) {
                continue;
            }
            String url = description.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "about");
            // getAttributeNS returns an empty string when the attribute is absent, so descriptions
            // without rdf:about are skipped.
            if (!url.isEmpty()) {
                String id = Urls.extractTrailingId(url);
                // When dc:title is missing, the title falls back to the id.
                String title = Xmls.findFirstChildTextContent(description, "http://purl.org/dc/terms/", "title")
                    .orElse(id);
                projects.add(new PolarionProject(id, title, url));
            }
        }
        LOGGER.info("Discovered {} project(s) from {}", projects.size(), catalogUrl);
        return projects;
    }

    /**
     * Reports whether a description element is rdf:type oslc:ServiceProvider.
     *
     * @param description the rdf:Description element to inspect.
     * @return {@code true} iff the element asserts rdf:type oslc:ServiceProvider.
     */
    private static boolean isServiceProvider(Element description) {
        // Only the rdf:resource form of rdf:type is recognized.
        for (Element type : Xmls.findChildElements(description, "http://www.w3.org/1999/02/22-rdf-syntax-ns#", "type")) {
            if (SERVICE_PROVIDER_TYPE.equals(type.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the streaming resolver for the OSLC links of a project under indexing (a {@link PolarionIndexerContext}).
     * The links provider is created on first use.
     *
     * @param mappingConfig the mapping configuration whose base URL filters the link targets.
     * @return the resolver to handle a project's links, streaming them directly to the consumer.
     */
    public Indexer.ResourcesResolver<PolarionDirectedLink, PolarionIndexerContext> createLinksResolver(RestConfig mappingConfig) {
        // Created once and reused. It borrows this provider's client and authorizer, so it has
        // nothing of its own to close.
        if (linksProvider == null) {
            linksProvider = new PolarionLinksProvider(this.client, this.authorizer);
        }
        return linksProvider.createResolver(mappingConfig);
    }

    /**
     * Creates (on first use) the streaming resolver for the Linked Data Associations of a project under indexing (a
     * {@link PolarionIndexerContext}). The associations client logs in the first time this is called.
     *
     * @param mappingConfig the mapping configuration whose base URL filters the associations.
     * @return the resolver to handle a project's Linked Data Associations, streaming them directly to the consumer.
     * @throws IOException if the login of the associations client fails.
     */
    public Indexer.ResourcesResolver<PolarionAssociation, PolarionIndexerContext> createAssociationsResolver(RestConfig mappingConfig) throws IOException {
        // The login happens only on the first successful call. If the login throws, the field
        // stays null and the next call logs in again.
        if (associationsProvider == null) {
            // The associations provider takes over the logged-in client and is closed from
            // close().
            associationsProvider = new PolarionAssociationsProvider(PolarionAssociationsClient.login(config));
        }
        return associationsProvider.createResolver(mappingConfig);
    }

    /**
     * Fetches a resource's RDF/XML representation, capturing the response ETag alongside the parsed DOM.
     *
     * @param resourceUrl the absolute URL of the resource to load.
     * @return the parsed DOM with the captured ETag.
     * @throws IOException if the request fails.
     */
    public XmlOslcResource fetchXmlOslcResource(String resourceUrl) throws IOException {
        HttpGet request = newAuthenticatedGet(resourceUrl, authorizer);
        return client.execute(request, response -> {
            // The body is read whole into a UTF-8 string before parsing, whereas fetchXmlDocument
            // parses the stream directly.
            String body = HttpResponses.readBodyStream(response,
                stream -> new String(stream.readAllBytes(), StandardCharsets.UTF_8),
                (status, stream) -> {
                    // Any status the reader rejects becomes a DataProviderException carrying the
                    // full response body.
                    throw new DataProviderException(MessageFormat.format("HTTP {0} from {1}: {2}", status, resourceUrl, HttpResponses.fullBody(stream)));
                });
            Header etagHeader = response.getFirstHeader("ETag");
            Document doc = Xmls.parseXml(body, resourceUrl);
            // The ETag is returned with the DOM, so one request yields both.
            return new XmlOslcResource(doc, etagHeader != null ? etagHeader.getValue() : null);
        });
    }

    /**
     * Fetches a URL and parses the XML document response, shared by this class (the catalog) and the links provider.
     *
     * @param client the HTTP client executing the request.
     * @param url the absolute URL to fetch.
     * @param authorizer the authorizer providing the Authorization header.
     * @return the parsed DOM.
     * @throws IOException if the request fails.
     */
    static Document fetchXmlDocument(HttpClient client, String url, RequestAuthorizer authorizer) throws IOException {
        // Static and package-private so the links provider can call it with the shared client and
        // authorizer.
        HttpGet request = newAuthenticatedGet(url, authorizer);
        return client.execute(request, response -> HttpResponses.readBodyStream(response,
            stream -> Xmls.parseXml(stream, url),
            (status, stream) -> {
                throw new DataProviderException(MessageFormat.format("HTTP {0} from {1}: {2}", status, url, HttpResponses.fullBody(stream)));
            }));
    }

    /**
     * Builds a GET against a Polarion resource, declaring the RDF/XML Accept type and OSLC version and setting the
     * Authorization header from the authorizer.
     *
     * @param url the absolute URL of the resource to fetch.
     * @param authorizer the authorizer providing the Authorization header.
     * @return a complete GET request.
     */
    private static HttpGet newAuthenticatedGet(String url, RequestAuthorizer authorizer) {
        HttpGet request = new HttpGet(url);
        request.setHeader("Accept", "application/rdf+xml");
        request.setHeader("OSLC-Core-Version", "2.0");
        // The header is computed per request from the method and the URL, so every URL gets its
        // own value.
        request.setHeader("Authorization", authorizer.authorize("GET", url));
        return request;
    }

    /**
     * Releases the associations provider, if created, and the HTTP client.
     *
     * @throws IOException if the resources cannot be released.
     */
    @Override
    public void close() throws IOException {
        // The finally block closes the HTTP client even when closing the associations provider
        // throws.
        try {
            if (associationsProvider != null) {
                associationsProvider.close();
            }
        } finally {
            client.close();
        }
        // Logged only when both closes succeed.
        LOGGER.debug("PolarionDataProvider closed");
    }
}
