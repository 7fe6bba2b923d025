package com.dorlenex.oslc.app.jira_cloud.polarion.indexer.provider;

import com.dorlenex.oslc.app.jira_cloud.core.config.RestConfig;
import com.dorlenex.oslc.app.jira_cloud.core.util.RequestAuthorizer;
import com.dorlenex.oslc.app.jira_cloud.core.util.Urls;
import com.dorlenex.oslc.app.jira_cloud.core.util.Xmls;
import com.dorlenex.oslc.app.jira_cloud.indexer.provider.DataProviderException;
import com.dorlenex.oslc.app.jira_cloud.indexer.resource.Indexer;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionDirectedLink;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionIndexerContext;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionProject;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.HttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Resolves the OSLC links of a Polarion project. The work item query capability is discovered from the project's
 * OSLC service provider, queried page by page, and each element whose text holds a {@code Link{to='...'}} literal
 * targeting this instance yields one link from the nearest enclosing resource with an {@code rdf:about}.
 * <p>
 * The links are streamed to the consumer page by page (see {@link #fetchLinks}), sharing the transport with
 * {@link PolarionDataProvider}.
 */
class PolarionLinksProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(PolarionLinksProvider.class);
    private static final String PROPERTY_RESOURCE = "resource";
    private static final String PROPERTY_ABOUT = "about";

    /** The suffix of a work item OSLC query base. */
    private static final String WORKITEM_QUERY_BASE_SUFFIX = "/workitems/oslc.query/";

    /** Extracts Polarion's non-standard {@code Link{to='<targetUrl>' ...}} literal fragment. */
    private static final Pattern LINK_LITERAL = Pattern.compile("Link\\{to='([^']*)'");

    /**
     * Shared with PolarionDataProvider, which closes it; this class never does.
     */
    private final HttpClient httpClient;
    private final RequestAuthorizer authorizer;

    /**
     * @param httpClient the HTTP client executing the service provider and query fetches.
     * @param authorizer the authorizer providing the Authorization header.
     */
    PolarionLinksProvider(HttpClient httpClient, RequestAuthorizer authorizer) {
        this.httpClient = httpClient;
        this.authorizer = authorizer;
    }

    /**
     * Creates the streaming resolver for the OSLC links of a project under indexing (a {@link PolarionIndexerContext}).
     *
     * @param mappingConfig the mapping configuration whose base URL filters the link targets.
     * @return the resolver streaming a project's links directly to the consumer.
     */
    Indexer.ResourcesResolver<PolarionDirectedLink, PolarionIndexerContext> createResolver(RestConfig mappingConfig) {
        Objects.requireNonNull(mappingConfig, "mappingConfig cannot be null");
        // Each invocation rediscovers the query base from the project's service provider, then
        // pages through the query.
        return (resourceContext, resultConsumer) -> countLinks(mappingConfig, resourceContext, resultConsumer);
    }

    /**
     * Returns the work item query base of a project, read from its service provider: the first query capability (in
     * document order) whose query base ends with {@value #WORKITEM_QUERY_BASE_SUFFIX}.
     *
     * @param project the Polarion project whose work item query capability to find.
     * @return the work item query base of the project, or empty when the project exposes none.
     * @throws IOException if the service provider cannot be fetched.
     */
    private Optional<String> findWorkItemQueryBase(PolarionProject project) throws IOException {
        Document doc = PolarionDataProvider.fetchXmlDocument(httpClient, project.serviceProviderUrl(), authorizer);
        // Query capabilities are matched at any depth, across all services of the provider
        // document.
        NodeList capabilities = doc.getElementsByTagNameNS("http://open-services.net/ns/core#", "QueryCapability");
        for (int i = 0; i < capabilities.getLength(); i++) {
            Element capability = (Element) capabilities.item(i);
            Optional<String> queryBase = Xmls.findFirstDescendantAttributeValue(
                capability, "http://open-services.net/ns/core#", "queryBase", "http://www.w3.org/1999/02/22-rdf-syntax-ns#", PROPERTY_RESOURCE);
            // Capabilities for other resource types are skipped, and the first match in document
            // order wins. For example, ".../projects/P/workitems/oslc.query/" matches.
            if (queryBase.filter(base -> base.endsWith(WORKITEM_QUERY_BASE_SUFFIX)).isPresent()) {
                return queryBase;
            }
        }
        return Optional.empty();
    }

    /**
     * Fetches the OSLC links from the query base, following the pages until there is no next page.
     *
     * @param queryBase the work item query base of a project.
     * @param context the project label, used for diagnostic logging only.
     * @param dcBaseUrl the base URL; only links whose target starts with it are kept.
     * @param consumer the callback receiving each {@link PolarionDirectedLink} as soon as its page is processed, before
     *     any later page is fetched.
     * @throws IOException if fetching a page fails.
     */
    private void fetchLinks(String queryBase, String context, String dcBaseUrl, Consumer<PolarionDirectedLink> consumer) throws IOException {
        // Select all properties of the work items
        String url = UriBuilder.fromUri(queryBase)
            .queryParam("oslc.select", "*")
            .build()
            .toString();
        // Pages are fetched one at a time, and the consumer receives a page's links before the
        // next request is sent.
        while (url != null) {
            LOGGER.debug("[{}] Querying OSLC links from {}", context, url);
            Document doc = PolarionDataProvider.fetchXmlDocument(httpClient, url, authorizer);
            url = processPage(doc, dcBaseUrl, consumer);
        }
    }

    /**
     * Streams the links of one query page to the consumer. Every element is inspected: one holding a
     * {@code Link{to='...'}} literal whose target starts with {@code dcBaseUrl} is a link, whose source is the nearest
     * ancestor carrying a non-empty {@code rdf:about}.
     *
     * @param doc the parsed OSLC query response.
     * @param dcBaseUrl the base URL; only links whose target starts with it are kept.
     * @param consumer the callback receiving each link as soon as it is seen.
     * @return the next page URL, or {@code null} when this is the last page.
     */
    private static String processPage(Document doc, String dcBaseUrl, Consumer<PolarionDirectedLink> consumer) {
        // The pagination URL is read from the oslc:nextPage resource
        String nextPageUrl = Xmls.findFirstDescendantAttributeValue(
            doc.getDocumentElement(), "http://open-services.net/ns/core#", "nextPage", "http://www.w3.org/1999/02/22-rdf-syntax-ns#", PROPERTY_RESOURCE)
            .orElse(null);

        // Cache the resolved work item URL per parent node, keyed on node identity
        Map<Node, String> workItemNodesUrls = new IdentityHashMap<>();
        // Lists every element of the page in document order, so the links of all work items on the
        // page are inspected.
        NodeList elements = doc.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            String targetUrl = linkTarget(element);
            // Elements without a literal, or whose target lies outside this instance, are not
            // links.
            if (Strings.isEmpty(targetUrl) || !targetUrl.startsWith(dcBaseUrl)) {
                continue;
            }
            // Sibling link elements under the same parent share one ancestor walk. computeIfAbsent
            // stores nothing for a null result, so the walk is repeated for each element that has
            // no enclosing rdf:about.
            String workItemUrl = workItemNodesUrls.computeIfAbsent(element.getParentNode(), PolarionLinksProvider::resolveWorkItemUrl);
            if (workItemUrl == null) {
                LOGGER.warn("Skipping link to {}: no enclosing resource with an rdf:about", targetUrl);
                continue;
            }
            acceptLink(workItemUrl, element, targetUrl, consumer);
        }
        return nextPageUrl;
    }

    /**
     * Returns the link target URL of an element whose text content holds Polarion's {@code Link{to='<targetUrl>' ...}}
     * literal.
     *
     * @param element the element to read the literal text content from.
     * @return the link target URL, or {@code null} when the element has more than one child or no such literal.
     */
    private static String linkTarget(Element element) {
        // only elements with at most a single child node can hold the literal
        if (element.getFirstChild() != element.getLastChild()) {
            // Different first and last children means two or more children. A childless element
            // has both null and passes, but its text is then empty.
            return null;
        }
        // getTextContent concatenates all descendant text, so the text of a single child element
        // is matched as well.
        String text = element.getTextContent();
        if (Strings.isEmpty(text)) {
            return null;
        }
        Matcher matcher = LINK_LITERAL.matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Resolves the work item URL enclosing a link element, by walking up to the nearest ancestor (starting at the node
     * itself) carrying a non-empty {@code rdf:about}.
     *
     * @param current the node to start walking up from (a link element's parent).
     * @return the enclosing work item URL, or {@code null} when none of the ancestors carry one.
     */
    private static String resolveWorkItemUrl(Node current) {
        // The walk stops at the Document node, or at a null parent, since neither is an Element.
        while (current instanceof Element element) {
            String about = element.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", PROPERTY_ABOUT);
            // An empty rdf:about counts as absent, so the walk continues upward.
            if (Strings.nonEmpty(about)) {
                return about;
            }
            current = current.getParentNode();
        }
        return null;
    }

    /**
     * Emits a link from the enclosing work item to the target, its link type being the element's qualified name.
     * A target URL without a trailing id is skipped.
     *
     * @param sourceUrl the URL of the work item enclosing the link element.
     * @param element the link element, providing the link type.
     * @param targetUrl the link target, from the element's {@code Link{to='...'}} literal.
     * @param consumer the callback receiving the link.
     */
    private static void acceptLink(String sourceUrl, Element element, String targetUrl, Consumer<PolarionDirectedLink> consumer) {
        String trailingId = Urls.extractTrailingId(targetUrl);
        // PolarionDirectedLink requires a non-null id, and an empty one is of no use either.
        if (Strings.isEmpty(trailingId)) {
            LOGGER.warn("Skipping link with no trailing ID in target URL: {}", targetUrl);
            return;
        }
        // the link type is the qualified property name: namespace followed by local name
        String linkType = element.getNamespaceURI() + element.getLocalName();
        consumer.accept(new PolarionDirectedLink(sourceUrl, linkType, targetUrl, trailingId));
    }

    /**
     * Counts and forwards the project links, surfacing any failure as a {@link DataProviderException}.
     *
     * @param config the mapping configuration, whose base URL scopes the links to this Polarion instance.
     * @param context the project under indexing.
     * @param consumer the callback links are forwarded to, as soon as their page is processed.
     * @return the number of links emitted to the consumer.
     */
    private long countLinks(RestConfig config, PolarionIndexerContext context, Consumer<? super PolarionDirectedLink> consumer) {
        PolarionProject project = context.project();
        // An AtomicLong is used because the lambda cannot update a local long.
        AtomicLong count = new AtomicLong();
        try {
            Optional<String> queryBase = findWorkItemQueryBase(project);
            if (queryBase.isEmpty()) {
                LOGGER.warn("[{}] No workitem query capability found, skipping", project.id());
                // A project without a work item query capability yields zero links rather than an
                // error.
                return 0;
            }
            fetchLinks(queryBase.get(), project.id(), config.baseUrl(), link -> {
                consumer.accept(link);
                count.incrementAndGet();
            });
        } catch (IOException | DataProviderException e) {
            // Both exception types are rewrapped with the project id. Links already forwarded
            // before the failure are not withdrawn.
            throw new DataProviderException(String.format("[%s] Failed to resolve OSLC links", project.id()), e);
        }
        return count.get();
    }
}
