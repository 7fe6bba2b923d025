package com.dorlenex.oslc.app.jira_cloud.elm.indexer.provider;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorlenex.oslc.app.jira_cloud.core.config.RestConfig;
import com.dorlenex.oslc.app.jira_cloud.core.util.HttpResponses;
import com.dorlenex.oslc.app.jira_cloud.core.util.OAuthSigner;
import com.dorlenex.oslc.app.jira_cloud.core.util.Urls;
import com.dorlenex.oslc.app.jira_cloud.core.util.Xmls;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmApplication;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmAssociation;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmIndexerContext;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmProjectArea;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmProjectAreaState;
import com.dorlenex.oslc.app.jira_cloud.indexer.provider.DataProviderException;
import com.dorlenex.oslc.app.jira_cloud.indexer.resource.Indexer;

import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches associations (cross-app links) from ELM project areas.
 *
 * <p>This provider handles the OSLC discovery part of ELM indexing by querying
 * each project area's {@code /links} endpoint to discover associations to Jira DC
 * or other OSLC providers. Supports both per-project fetching and resolver creation
 * for indexing.
 *
 */
class ElmAssociationsProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(ElmAssociationsProvider.class);

    private static final String PROPERTY_RESOURCE = "resource";
    private static final String PROPERTY_SERVICE_PROVIDER = "ServiceProvider";
    private static final String PROPERTY_TITLE = "title";
    private static final String PROPERTY_DETAILS = "details";
    private static final String PROPERTY_VALUE = "value";
    private static final String ACCEPT_JSON = "text/json";
    private static final String PROCESS_SERVICE_PATH =
        "/service/com.ibm.team.process.internal.service.web.IProcessWebUIServiceWithChecks/projectAreaByUUIDWithLimitedMembersWithChecks";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Shared with the other providers created by ElmDataProvider; this class never closes it.
     */
    private final HttpClient httpClient;

    /**
     * Creates an associations provider.
     *
     * @param httpClient the HTTP client for OSLC requests
     */
    ElmAssociationsProvider(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Fetches associations for a project area.
     *
     * <p>Queries the project area's {@code /links} endpoint and calls the provided
     * consumer for each association found.
     *
     * @param app application with authentication credentials
     * @param projectArea project area to fetch associations from
     * @param consumer consumer for each association found
     * @throws IOException if the HTTP request fails or response cannot be parsed
     */
    void fetchAssociations(ElmApplication app, ElmProjectArea projectArea, Consumer<ElmAssociation> consumer)
        throws IOException {

        Objects.requireNonNull(app, "app cannot be null");
        Objects.requireNonNull(projectArea, "projectArea cannot be null");

        // A new signer is built on every call from the application's consumer key and secret. The
        // instance ID is passed on only as the log context label.
        OAuthSigner signer = new OAuthSigner(app.consumerKey(), app.consumerSecret());
        fetchAssociations(projectArea, app.url(), signer, app.elmInstanceId(), consumer);
    }

    /**
     * Creates a resource resolver that fetches associations from project areas.
     *
     * <p>The resolver fetches Jira DC associations from the {@code /links} endpoint
     * of each project area in the current nested context. Only associations pointing to
     * the configured Data Center base URL are included.
     *
     * @param mappingConfig REST configuration with Jira DC base URL
     * @return resolver function for use with Indexer
     */
    Indexer.ResourcesResolver<ElmAssociation, ElmIndexerContext> createResolver(RestConfig mappingConfig) {
        Objects.requireNonNull(mappingConfig, "mappingConfig cannot be null");

        // Read once, when the resolver is created, so a resolver keeps the base URL it was built
        // with.
        String dcBaseUrl = mappingConfig.baseUrl();

        return (ctx, consumer) -> {
            ElmApplication app = ctx.app();
            ElmProjectArea projectArea = ctx.serviceProvider().projectArea();

            try {
                // A lambda cannot reassign a local variable, so the count is kept in an
                // AtomicLong. Only associations handed to the consumer are counted; skipped ones
                // are not.
                AtomicLong count = new AtomicLong();
                fetchAssociations(app, projectArea, assoc -> {
                    // Only include associations pointing to this DC application
                    if (assoc.spDetailsUrl() != null && assoc.spDetailsUrl().startsWith(dcBaseUrl)) {
                        // Validate that required IDs can be extracted
                        Long dcProjectId = ElmDataProvider.extractJiraDCProjectId(assoc.spDetailsUrl());
                        // The project ID must be a numeric trailing segment of the details URL.
                        // Otherwise the association is logged and dropped, not failed.
                        if (dcProjectId == null) {
                            LOGGER.warn("[{}] Skipping association {} (cannot extract project ID from {})",
                                app.elmInstanceId(), assoc.identifier(), assoc.spDetailsUrl());
                            return;
                        }

                        // A services URL without /rest/oslc/1.0/ yields null and the association
                        // is dropped. .../rest/oslc/1.0/jira/serviceProviders passes with domain
                        // "jira".
                        String domain = ElmDataProvider.extractJiraDCServiceProviderDomain(assoc.spServicesUrl());
                        if (domain == null) {
                            LOGGER.warn("[{}] Skipping association {} (cannot extract OSLC domain from {})",
                                app.elmInstanceId(), assoc.identifier(), assoc.spServicesUrl());
                            return;
                        }

                        consumer.accept(assoc);
                        count.incrementAndGet();
                    } else {
                        LOGGER.debug("[{}] Skipping association {} (details URL does not match DC base URL)",
                            app.elmInstanceId(), assoc.identifier());
                    }
                });

                return count.get();
            } catch (IOException e) {
                // Any IOException aborts the whole project area, and associations already passed
                // to the consumer stay passed. The message carries the instance ID and the project
                // area title.
                throw new com.dorlenex.oslc.app.jira_cloud.indexer.provider.DataProviderException(
                    String.format("[%s] Failed to resolve associations for '%s'",
                        app.elmInstanceId(), projectArea.title()),
                    e
                );
            }
        };
    }

    /**
     * Fetches the current state of a project area.
     *
     * <p>Calls the ELM process service
     * {@code projectAreaByUUIDWithLimitedMembersWithChecks} via GET and returns a
     * snapshot of the server-side state fields. If the ELM server returns no
     * {@code stateId}, an {@link IOException} is thrown.
     *
     * @param app application with authentication credentials (base URL is project-area-agnostic)
     * @param projectAreaId GUID of the target project area
     * @return project area state snapshot
     * @throws IOException if the request fails or the server does not return a stateId
     */
    ElmProjectAreaState getProjectAreaState(ElmApplication app, String projectAreaId) throws IOException {
        Objects.requireNonNull(app, "app cannot be null");
        Objects.requireNonNull(projectAreaId, "projectAreaId cannot be null");

        OAuthSigner signer = new OAuthSigner(app.consumerKey(), app.consumerSecret());

        // The member list is capped at 25; only the state fields read below are used from the
        // response.
        String url = UriBuilder.fromUri(app.url())
            .path(PROCESS_SERVICE_PATH)
            .queryParam("processAreaItemId", Urls.encodeQueryParam(projectAreaId))
            .queryParam("maxMembers", "25")
            .queryParam("checkProcessAuthoringLicenses", "false")
            .build()
            .toString();

        LOGGER.debug("[{}] Fetching project area state for projectAreaId={}", app.elmInstanceId(), projectAreaId);

        HttpGet httpGet = new HttpGet(url);
        // The signature covers this exact URL string, so every query parameter must already be in
        // place before signing.
        httpGet.setHeader("Authorization", signer.authorize("GET", url));
        httpGet.setHeader("Accept", ACCEPT_JSON);
        httpGet.setHeader("X-Requested-With", "XMLHttpRequest");
        httpGet.setHeader("X-com-ibm-team-configuration-versions", "LATEST");

        return httpClient.execute(httpGet, response -> {
            JsonNode root = HttpResponses.readBodyStream(response,
                MAPPER::readTree,
                (status, errorBody) -> {
                    throw new IOException("HTTP " + status + " from " + url
                        + ": " + HttpResponses.fullBody(errorBody));
                });

            // path() never returns null. A missing level anywhere in this chain yields a missing
            // node, which the stateId check below rejects.
            JsonNode value = root.path("soapenv:Body").path("response").path("returnValue").path("value");
            JsonNode stateIdNode = value.path("stateId");
            if (stateIdNode.isMissingNode() || stateIdNode.isNull()) {
                throw new IOException("Failed to read state ID for project area: " + projectAreaId);
            }

            // Apart from stateId, absent fields fall back to Jackson defaults: locale becomes an
            // empty string and each flag becomes false.
            return new ElmProjectAreaState(
                stateIdNode.asText(),
                value.path("locale").asText(),
                value.path("publicVisible").asBoolean(),
                value.path("memberVisible").asBoolean(),
                value.path("specificUserVisible").asBoolean(),
                value.path("internalIsProcessProvider").asBoolean());
        });
    }

    private void fetchAssociations(
        ElmProjectArea projectArea,
        String appBaseUrl,
        OAuthSigner signer,
        String context,
        Consumer<ElmAssociation> consumer
    ) throws IOException {

        // Produces <base>/process/project-areas/<id>/links; UriBuilder inserts the separating
        // slashes.
        String linksUrl = UriBuilder.fromUri(appBaseUrl)
            .path("process/project-areas")
            .path(projectArea.id())
            .path("links")
            .build()
            .toString();

        LOGGER.debug("[{}] Fetching associations from {}", context, linksUrl);

        // Signed request. An error status becomes an IOException carrying the response body.
        Document doc = ElmDataProvider.fetchXmlDocument(httpClient, linksUrl, signer);

        // Find all <link> elements (jp:link)
        NodeList linkElements = doc.getElementsByTagNameNS("http://jazz.net/xmlns/prod/jazz/process/1.0/", "link");

        // Matches jp:link elements at any depth, in document order. A link without a
        // ServiceProvider is skipped, not treated as a failure.
        for (int i = 0; i < linkElements.getLength(); i++) {
            Element linkEl = (Element) linkElements.item(i);
            ElmAssociation association = parseAssociation(linkEl, context, projectArea);
            if (association != null) {
                consumer.accept(association);
            }
        }
    }

    /**
     * Returns null only when the link has no ServiceProvider element. Any other missing value
     * (url, link-type, title, details, services) becomes a null field of the association.
     */
    private ElmAssociation parseAssociation(Element linkEl, String context, ElmProjectArea projectArea) {
        // Extract url as identifier
        String identifier = Xmls.findFirstDescendantTextContent(
            linkEl, "http://jazz.net/xmlns/prod/jazz/process/1.0/", "url").orElse(null);

        // Extract linkType
        String linkType = Xmls.findFirstDescendantTextContent(
            linkEl, "http://jazz.net/xmlns/prod/jazz/process/1.0/", "link-type").orElse(null);

        // Extract ServiceProvider details
        NodeList spElements = linkEl.getElementsByTagNameNS("http://open-services.net/xmlns/discovery/1.0/",
            PROPERTY_SERVICE_PROVIDER);
        if (spElements.getLength() == 0) {
            LOGGER.warn("[{}] Skipping association {} (no ServiceProvider element)", context, identifier);
            return null;
        }

        // Only the first ServiceProvider is read; any further ones in the same link are ignored.
        Element spEl = (Element) spElements.item(0);

        // Extract title
        String spTitle = Xmls.findFirstDescendantTextContent(
            spEl, "http://purl.org/dc/terms/", PROPERTY_TITLE).orElse(null);

        // Extract details resource
        String spDetailsUrl = Xmls.findFirstDescendantAttributeValue(
            spEl, "http://open-services.net/xmlns/discovery/1.0/", PROPERTY_DETAILS,
            "http://www.w3.org/1999/02/22-rdf-syntax-ns#", PROPERTY_RESOURCE).orElse(null);

        // Extract services resource (ServiceProviderCatalog URL)
        String spServicesUrl = Xmls.findFirstDescendantAttributeValue(
            spEl, "http://open-services.net/xmlns/discovery/1.0/", "services",
            "http://www.w3.org/1999/02/22-rdf-syntax-ns#", PROPERTY_RESOURCE).orElse(null);

        return new ElmAssociation(identifier, linkType, spTitle, spDetailsUrl, spServicesUrl, projectArea);
    }

}
