package com.dorlenex.oslc.app.jira_cloud.elm.indexer.provider;

import com.dorlenex.oslc.app.jira_cloud.core.config.RestConfig;
import com.dorlenex.oslc.app.jira_cloud.core.oslc.XmlOslcResource;
import com.dorlenex.oslc.app.jira_cloud.core.util.HttpClientFactory;
import com.dorlenex.oslc.app.jira_cloud.core.util.HttpResponses;
import com.dorlenex.oslc.app.jira_cloud.core.util.OAuthSigner;
import com.dorlenex.oslc.app.jira_cloud.core.util.Urls;
import com.dorlenex.oslc.app.jira_cloud.core.util.Xmls;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmApplication;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmAssociation;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmDirectedLink;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmGlobalConfigurationRelease;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmIndexerContext;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmProjectArea;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmProjectAreaState;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmServiceProvider;
import com.dorlenex.oslc.app.jira_cloud.indexer.resource.Indexer;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * HTTP-only data provider for IBM Engineering Lifecycle Management (ELM) applications.
 *
 * <p>This class handles programmatic interactions with ELM servers using OAuth 1.0a
 * authentication and OSLC RDF/XML format. It fetches configurations, projects, project areas,
 * and associations from EWM, DNG, and ETM applications.
 *
 * <p><b>Provider Hierarchy:</b>
 * <ul>
 *   <li>{@link ElmServiceProvidersProvider} - Top-level navigation for applications and projects
 *   <li>{@link ElmAssociationsProvider} - Fetches associations from project areas
 * </ul>
 *
 * <p>This is a convenience facade that delegates to specialized providers.
 *
 */
public class ElmDataProvider implements AutoCloseable {

    /**
     * Keeps a prepared GET together with its per-request context so both reach client.execute as a
     * pair.
     */
    private record OslcRequest(HttpGet request, HttpClientContext context) {}

    /**
     * Lets the consumer throw IOException, which java.util.function.Consumer cannot.
     */
    @FunctionalInterface
    public interface ElmServiceProviderConsumer {
        void accept(ElmServiceProvider serviceProvider) throws IOException;
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(ElmDataProvider.class);

    public static final String EWM_APPLICATION_IDENTIFIER = "http://jazz.net/application/ccm";
    public static final String DNG_APPLICATION_IDENTIFIER = "http://jazz.net/application/rm";
    public static final String ETM_APPLICATION_IDENTIFIER = "http://jazz.net/application/qm";
    public static final String GCM_APPLICATION_IDENTIFIER = "http://jazz.net/application/gc";

    /**
     * The leading slash makes the match start at a segment boundary, so a path like
     * /myrest/oslc/1.0/ is not matched.
     */
    private static final String DC_OSLC_REST_PATH = "/rest/oslc/1.0/";

    private final CloseableHttpClient client;
    private final ElmServiceProvidersProvider serviceProvidersProvider;
    private final ElmAssociationsProvider associationsProvider;
    private final ElmGlobalConfigurationsProvider globalConfigurationsProvider;
    private final ElmLinksProvider linksProvider;

    /**
     * Creates a new ELM Data Provider with a configured HTTP client.
     *
     * @param timeoutMs connection/request timeout in milliseconds
     */
    public ElmDataProvider(int timeoutMs) {
        // All four providers share this one client. close() closes it for all of them, so none of
        // them can be used afterwards.
        this.client = HttpClientFactory.create(timeoutMs);
        this.serviceProvidersProvider = new ElmServiceProvidersProvider(client);
        this.associationsProvider = new ElmAssociationsProvider(client);
        this.globalConfigurationsProvider = new ElmGlobalConfigurationsProvider(client);
        this.linksProvider = new ElmLinksProvider(client);
    }

    // ----------------------------------
    // Service Providers (top-level navigation)
    // ----------------------------------

    /**
     * Finds service providers for an ELM application (top-level navigation).
     *
     * <p>This is the top-level discovery hook that enables application and
     * project area navigation.
     *
     * @param app application with authentication credentials
     * @param context context label for the lookup
     * @param consumer consumer for each service provider found
     * @throws IOException if the HTTP request fails or response cannot be parsed
     */
    public void findServiceProviders(ElmApplication app, String context, ElmServiceProviderConsumer consumer) throws IOException {
        serviceProvidersProvider.find(app, context, consumer);
    }

    // ----------------------------------
    // Associations (from project areas)
    // ----------------------------------

    /**
     * Fetches associations for a project area.
     *
     * <p>Queries the {@code /links} endpoint of a project area and calls the
     * provided consumer for each association found.
     *
     * @param app application with authentication credentials
     * @param projectArea project area to fetch associations from
     * @param consumer consumer for each association found
     * @throws IOException if the HTTP request fails or response cannot be parsed
     */
    public void fetchAssociations(ElmApplication app, ElmProjectArea projectArea, Consumer<ElmAssociation> consumer) throws IOException {
        associationsProvider.fetchAssociations(app, projectArea, consumer);
    }

    /**
     * Creates a resource resolver that fetches Jira DC associations from project areas.
     *
     * <p>The resolver loads all Jira DC associations from the {@code /links} endpoint
     * of each project area in the current nested context. Only associations pointing to
     * the configured Data Center base URL are included.
     *
     * @param mappingConfig REST configuration with Jira DC base URL (for filtering)
     * @return resolver function for use with Indexer
     */
    public Indexer.ResourcesResolver<ElmAssociation, ElmIndexerContext> createAssociationsResolver(RestConfig mappingConfig) {
        return associationsProvider.createResolver(mappingConfig);
    }

    /**
     * Fetches the current state of a project area.
     *
     * @param app application with authentication credentials
     * @param projectAreaId GUID of the target project area
     * @return the project area state snapshot
     * @throws IOException if the request fails or the state ID cannot be parsed
     */
    public ElmProjectAreaState getProjectAreaState(ElmApplication app, String projectAreaId) throws IOException {
        return associationsProvider.getProjectAreaState(app, projectAreaId);
    }

    // ----------------------------------
    // Application Metadata
    // ----------------------------------

    /**
     * Finds the OSLC application identifier for an ELM application.
     *
     * @param app application with authentication credentials
     * @param context context label for the lookup
     * @return identifier URI if found, {@link Optional#empty()} otherwise
     * @throws IOException if the HTTP request fails or response cannot be parsed
     */
    public Optional<String> findApplicationIdentifier(ElmApplication app, String context) throws IOException {
        return serviceProvidersProvider.findApplicationIdentifier(app, context);
    }

    // ----------------------------------
    // Global Configurations
    // ----------------------------------

    /**
     * Creates a resource resolver that loads global configuration releases.
     *
     * @param mappingConfig REST configuration with Jira DC base URL
     * @return resolver function for use with Indexer
     */
    public Indexer.ResourcesResolver<ElmGlobalConfigurationRelease, ElmIndexerContext> createGlobalConfigResolver(RestConfig mappingConfig) {
        return globalConfigurationsProvider.createResolver(mappingConfig);
    }

    // ----------------------------------
    // OSLC Links
    // ----------------------------------

    /**
     * Creates a resolver that fetches the OSLC links of ELM resources.
     *
     * @param mappingConfig REST configuration with Jira DC base URL
     * @return resolver function for use with Indexer
     */
    public Indexer.ResourcesResolver<ElmDirectedLink, ElmIndexerContext> createLinksResolver(RestConfig mappingConfig) {
        return linksProvider.createResolver(mappingConfig);
    }

    /**
     * Fetches an OSLC resource and returns both its XML document and ETag.
     *
     * @param app application with OAuth credentials
     * @param resourceUrl the resource URL (fully-qualified)
     * @return OSLC resource with document and ETag
     * @throws IOException if the HTTP request fails
     */
    public XmlOslcResource fetchXmlOslcResource(ElmApplication app, String resourceUrl) throws IOException {
        return fetchXmlOslcResource(client, app, resourceUrl);
    }

    /**
     * Extracts the DC project ID from a traceable project details URL.
     *
     * @param detailsUrl the details URL from the ELM service provider association
     * @return the extracted DC project ID, or null if not found
     */
    public static Long extractJiraDCProjectId(String detailsUrl) {
        // Only a fully numeric trailing segment is accepted: "10001" gives 10001L. With "PROJ", or
        // a number beyond Long.MAX_VALUE, parseLong throws and null is returned.
        String segment = Urls.extractTrailingId(detailsUrl);
        if (segment == null) return null;
        try {
            return Long.parseLong(segment);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Fetches and parses an XML document without authentication.
     *
     * @param client HTTP client to use
     * @param url the document URL
     * @return the parsed XML document
     * @throws IOException if the HTTP request fails or XML parsing fails
     */
    static org.w3c.dom.Document fetchXmlDocument(HttpClient client, String url) throws IOException {
        // Without a signer the request has no Authorization header and no signer attribute on its
        // context.
        return fetchXmlDocument(client, url, null);
    }

    /**
     * Fetches and parses an XML document, signing the request when a signer is given.
     */
    static org.w3c.dom.Document fetchXmlDocument(HttpClient client, String url, OAuthSigner signer) throws IOException {
        // The context built with the request is passed to execute, so the signer attribute reaches
        // this exact request.
        OslcRequest req = prepareOslcRequest(url, signer);
        return client.execute(req.request(),
            response -> HttpResponses.readBodyStream(response,
                in -> Xmls.parseXml(in, url),
                oslcErrorHandler(url)),
            req.context());
    }

    /**
     * Fetches an XML OSLC resource as a streaming handler — bytes are processed by the caller without materializing the full body in memory.
     */
    static <T> T fetchXmlStream(HttpClient client, String url, OAuthSigner signer, HttpResponses.HttpBodyHandler<T> bodyHandler) throws IOException {
        // The body handler gets the stream only on success. Error statuses take the same
        // IOException path as fetchXmlDocument.
        OslcRequest req = prepareOslcRequest(url, signer);
        return client.execute(req.request(),
            response -> HttpResponses.readBodyStream(response, bodyHandler, oslcErrorHandler(url)),
            req.context());
    }

    /**
     * Fetches an OSLC resource and returns both its XML document and ETag in a single request.
     * Performs an unconditional GET — no If-None-Match header.
     *
     * @param client HTTP client
     * @param app application with OAuth credentials
     * @param resourceUrl the resource URL (fully-qualified)
     * @return OSLC resource with document and ETag
     * @throws IOException if the HTTP request fails
     */
    static XmlOslcResource fetchXmlOslcResource(HttpClient client, ElmApplication app, String resourceUrl) throws IOException {
        Objects.requireNonNull(app, "app cannot be null");
        Objects.requireNonNull(resourceUrl, "resourceUrl cannot be null");

        OAuthSigner signer = new OAuthSigner(app.consumerKey(), app.consumerSecret());
        OslcRequest req = prepareOslcRequest(resourceUrl, signer);
        // Body and ETag are read from the same response, so the ETag belongs to the parsed
        // document.
        return client.execute(req.request(), response -> {
            Document doc = HttpResponses.readBodyStream(response,
                in -> Xmls.parseXml(in, resourceUrl),
                oslcErrorHandler(resourceUrl));
            Header etagHeader = response.getFirstHeader("ETag");
            return new XmlOslcResource(doc, etagHeader != null ? etagHeader.getValue() : null);
        }, req.context());
    }

    private static OslcRequest prepareOslcRequest(String url, OAuthSigner signer) {
        HttpGet request = new HttpGet(url);
        // Every request built here carries both headers, signed or not.
        request.setHeader("Accept", "application/xml");
        request.setHeader("OSLC-Core-Version", "2.0");
        HttpClientContext context = HttpClientContext.create();
        if (signer != null) {
            // Signed once the URL is final, since the signature is tied to the method and the
            // exact URL.
            String authorization = signer.authorize("GET", url);
            request.setHeader("Authorization", authorization);
            // Only signed requests carry the signer on the context, under the key "signer".
            context.setAttribute("signer", signer);
        }
        return new OslcRequest(request, context);
    }

    /**
     * The status and the full error body are folded into an IOException that names the URL.
     */
    private static HttpResponses.HttpErrorHandler oslcErrorHandler(String url) {
        return (status, errorBody) -> {
            throw new IOException("HTTP " + status + " from " + url
                + ": " + HttpResponses.fullBody(errorBody));
        };
    }

    /**
     * Extracts the OSLC domain namespace from a serviceProviderCatalog URL.
     *
     * <p>Jira DC serviceProviders URLs contain the domain namespace after {@code /rest/oslc/1.0/};
     * the segment up to the next slash is returned. For example:
     * <ul>
     *   <li>{@code https://dc.example/rest/oslc/1.0/jira/serviceProviders} → {@code "jira"}</li>
     * </ul>
     *
     * @param servicesUrl the OSLC serviceProviders URL from the ELM service provider (may be null)
     * @return the extracted domain, or {@code null} if the URL is null, empty, or uses an unrecognized pattern
     */
    public static String extractJiraDCServiceProviderDomain(String servicesUrl) {
        if (servicesUrl == null || servicesUrl.isEmpty()) {
            return null;
        }
        // The first occurrence is used. With .../rest/oslc/1.0/jira/serviceProviders the tail is
        // "jira/serviceProviders".
        int idx = servicesUrl.indexOf(DC_OSLC_REST_PATH);
        if (idx < 0) {
            return null;
        }
        String tail = servicesUrl.substring(idx + DC_OSLC_REST_PATH.length());
        int slash = tail.indexOf('/');
        // A tail with no further slash is returned whole, so .../rest/oslc/1.0/jira gives "jira".
        return slash > 0 ? tail.substring(0, slash) : tail;
    }

    @Override
    public void close() throws IOException {
        // The client is shared by every sub-provider, so after this no request can be made through
        // any of them.
        client.close();
        LOGGER.debug("ElmDataProvider closed");
    }
}
