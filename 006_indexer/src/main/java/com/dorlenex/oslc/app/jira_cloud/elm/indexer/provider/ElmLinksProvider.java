/*
 * Builds a resolver that collects OSLC link records for one ELM service provider. The context's
 * application identifier selects a fixed list of link types, which are grouped by the query
 * capability resource type serving their source type. Each matching capability is queried with
 * oslc.prefix and oslc.select naming only those link properties, and the result pages are parsed
 * as DOM documents and followed through oslc:nextPage until a page has none. Each link element
 * whose rdf:resource starts with the mapping base URL is paired with the rdf:about of its nearest
 * enclosing resource and passed on as an ElmDirectedLink. A failure on one capability is logged
 * and the remaining capabilities still run; the resolver returns the number of links delivered.
 */
package com.dorlenex.oslc.app.jira_cloud.elm.indexer.provider;

import com.dorlenex.oslc.app.jira_cloud.core.config.RestConfig;
import com.dorlenex.oslc.app.jira_cloud.core.model.LinkType;
import com.dorlenex.oslc.app.jira_cloud.core.util.OAuthSigner;
import com.dorlenex.oslc.app.jira_cloud.core.util.Urls;
import com.dorlenex.oslc.app.jira_cloud.core.util.Xmls;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmApplication;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmDirectedLink;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmIndexerContext;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmServiceProvider;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.QueryCapability;
import com.dorlenex.oslc.app.jira_cloud.indexer.resource.Indexer;

import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.apache.http.client.HttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fetches OSLC links from an ELM service using the OSLC query API ({@code oslc.select}),
 * filtering for links whose target URL is under the configured base URL.
 */
class ElmLinksProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(ElmLinksProvider.class);

    private static final String PROPERTY_RESOURCE = "resource";
    private static final String PROPERTY_ABOUT = "about";

    /**
     * Maps ELM application identifiers to the link types to fetch.
     */
    private static final Map<String, List<LinkType>> LINK_TYPES_BY_APP = Map.of(
            "http://jazz.net/application/ccm", List.of(LinkType.RELATED_CHANGE_REQUEST, LinkType.AFFECTS_PLAN_ITEM,
                    LinkType.TRACKS_WORK_ITEM, LinkType.AFFECTED_BY_DEFECT, LinkType.TRACKED_WORK_ITEM),
            "http://jazz.net/application/rm", List.of(LinkType.IMPLEMENTED_BY, LinkType.AFFECTED_BY, LinkType.TRACKED_BY),
            "http://jazz.net/application/qm", List.of(LinkType.TESTS_CHANGE_REQUEST, LinkType.BLOCKED_BY_CHANGE_REQUEST,
                    LinkType.AFFECTED_BY_CHANGE_REQUEST, LinkType.RELATED_CHANGE_REQUEST_TEST_PLAN,
                    LinkType.RELATED_CHANGE_REQUEST_TEST_CASE, LinkType.RELATED_CHANGE_REQUEST_TEST_EXECUTION_RECORD,
                    LinkType.RELATED_CHANGE_REQUEST_TEST_SCRIPT)
    );

    private final HttpClient httpClient;

    ElmLinksProvider(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    Indexer.ResourcesResolver<ElmDirectedLink, ElmIndexerContext> createResolver(RestConfig mappingConfig) {
        Objects.requireNonNull(mappingConfig, "mappingConfig cannot be null");
        return (ctx, consumer) -> {
            ElmApplication app = ctx.app();
            ElmServiceProvider serviceProvider = ctx.serviceProvider();

            // An application identifier missing from the map gives an empty list, so the resolver
            // returns zero without any request.
            List<LinkType> linkTypes = LINK_TYPES_BY_APP.getOrDefault(ctx.appIdentifier(), List.of());
            if (linkTypes.isEmpty()) {
                return 0L;
            }

            // Index link types by query capability resource type for O(1) lookup.
            // For the QM application, "Query" is appended to the source type.
            Map<String, List<LinkType>> linkTypesByQueryCapabilityResourceType = linkTypes.stream()
                    .collect(Collectors.groupingBy(linkType -> {
                        // The grouping key must equal a capability's resourceType exactly. For the
                        // QM application, a source type URI S becomes S followed by "Query". Link
                        // types sharing a source type fall into one group and are fetched by one
                        // query.
                        String sourceType = linkType.getSourceType().getURI().toString();
                        if ("http://jazz.net/application/qm".equals(ctx.appIdentifier())) {
                            sourceType += "Query";
                        }
                        return sourceType;
                    }));

            // One signer serves every capability and page in this invocation.
            OAuthSigner signer = new OAuthSigner(app.consumerKey(), app.consumerSecret());
            AtomicLong count = new AtomicLong();

            for (QueryCapability capability : serviceProvider.queryCapabilities()) {
                List<LinkType> matchingLinkTypes = linkTypesByQueryCapabilityResourceType.getOrDefault(
                        capability.resourceType(), List.of());
                if (matchingLinkTypes.isEmpty()) {
                    continue;
                }
                // Links consumed before an IOException in a later page stay counted, because the
                // count is incremented on each accept.
                try {
                    fetchOslcLinks(capability.queryBase(), matchingLinkTypes, signer, app.elmInstanceId(),
                            mappingConfig.baseUrl(), link -> {
                                consumer.accept(link);
                                count.incrementAndGet();
                            });
                } catch (IOException e) {
                    // failing to fetch links for a single capability does not stop the remaining ones
                    LOGGER.warn("[{}] Failed to resolve OSLC links for '{}' from {}, skipping",
                            app.elmInstanceId(), serviceProvider.projectArea().title(), capability.queryBase(), e);
                }
            }
            return count.get();
        };
    }

    private void fetchOslcLinks(String queryBase, List<LinkType> linkTypes,
                                OAuthSigner signer, String context, String dcBaseUrl,
                                Consumer<ElmDirectedLink> consumer) throws IOException {
        // The next-page URL is read from each response page.
        String url = buildOslcSelectUrl(queryBase, linkTypes);
        // Stops only when a page yields a null next-page URL.
        while (url != null) {
            LOGGER.debug("[{}] Querying OSLC links from {}", context, url);
            Document doc = ElmDataProvider.fetchXmlDocument(httpClient, url, signer);
            url = processOslcLinkPage(doc, linkTypes, dcBaseUrl, consumer);
        }
    }

    /** Builds an OSLC query URL with prefix definitions and specific properties in oslc.select. */
    private static String buildOslcSelectUrl(String queryBase, List<LinkType> linkTypes) {
        // Collect unique namespace->prefix mappings
        Map<String, String> nsToPrefixMap = new LinkedHashMap<>();
        // Incremented only for namespaces other than the QM and CM ones. For example, namespaces
        // QM, X, Y get oslc_qm, ns0, ns1.
        AtomicInteger counter = new AtomicInteger();

        for (LinkType linkType : linkTypes) {
            QName qname = linkType.toQName();
            nsToPrefixMap.computeIfAbsent(qname.getNamespaceURI(), ns -> {
                if ("http://open-services.net/ns/qm#".equals(ns)) return "oslc_qm";
                if ("http://open-services.net/ns/cm#".equals(ns)) return "oslc_cm";
                return "ns" + counter.getAndIncrement();
            });
        }

        String prefixDecl = nsToPrefixMap.entrySet().stream()
                .map(e -> e.getValue() + "=<" + e.getKey() + ">")
                .collect(Collectors.joining(","));

        // Each link type becomes prefix:localPart in list order, for example oslc_cm:A,ns0:B; the
        // map lookup always succeeds because every namespace was added above.
        String selectClause = linkTypes.stream()
                .map(lt -> {
                    QName qname = lt.toQName();
                    String prefix = nsToPrefixMap.get(qname.getNamespaceURI());
                    return prefix + ":" + qname.getLocalPart();
                })
                .collect(Collectors.joining(","));

        // queryParam adds these parameters after any query string already present in queryBase.
        return UriBuilder.fromUri(queryBase)
                .queryParam("oslc.prefix", prefixDecl)
                .queryParam("oslc.select", selectClause)
                .build()
                .toString();
    }

    /**
     * Processes one page of OSLC query results using namespace-aware DOM traversal.
     *
     * @return the next-page URL extracted from the response, or {@code null} if no next page.
     */
    private static String processOslcLinkPage(Document doc, List<LinkType> linkTypes,
                                        String dcBaseUrl, Consumer<ElmDirectedLink> consumer) {
        // The next-page URL is taken from the first oslc:nextPage element anywhere under the root
        // that has an rdf:resource.
        String nextPageUrl = Xmls.findFirstDescendantAttributeValue(doc.getDocumentElement(),
                "http://open-services.net/ns/core#", "nextPage", "http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource").orElse(null);

        // Cache of parent node to resolved resource URL
        Map<Node, String> resolvedSourceUrls = new IdentityHashMap<>();

        // Process each link type by finding elements with its QName
        for (LinkType linkType : linkTypes) {
            QName qname = linkType.toQName();
            // getElementsByTagNameNS searches the whole document in document order, so link
            // elements at any depth are matched.
            NodeList linkElements = doc.getElementsByTagNameNS(qname.getNamespaceURI(), qname.getLocalPart());

            for (int i = 0; i < linkElements.getLength(); i++) {
                Element linkElement = (Element) linkElements.item(i);
                // DOM returns an empty string, not null, for a missing attribute, which is why
                // emptiness is the test below.
                String targetUrl = linkElement.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", PROPERTY_RESOURCE);

                // Filter by dcBaseUrl before walking up DOM tree for source URL
                if (!targetUrl.isEmpty() && targetUrl.startsWith(dcBaseUrl)) {
                    Node parent = linkElement.getParentNode();
                    // The identity-keyed cache lets sibling links under one parent share a single
                    // upward walk. A null result is not stored by computeIfAbsent, so unresolved
                    // parents are walked again for each link.
                    String sourceUrl = resolvedSourceUrls.computeIfAbsent(parent, ElmLinksProvider::resolveResourceUrl);
                    // Links with no ancestor carrying rdf:about are dropped.
                    if (sourceUrl != null) {
                        acceptOslcLink(sourceUrl, linkType, targetUrl, consumer);
                    }
                }
            }
        }
        return nextPageUrl;
    }

    /** Walks up DOM tree to find the nearest ancestor with an {@code rdf:about} attribute. */
    private static String resolveResourceUrl(Node start) {
        // The walk starts at the link's parent and ends at the first non-Element node, such as the
        // Document, returning null if no rdf:about was found.
        for (Node current = start; current instanceof Element elem; current = current.getParentNode()) {
            String about = elem.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", PROPERTY_ABOUT);
            if (about != null && !about.isEmpty()) {
                return about;
            }
        }
        return null;
    }

    private static void acceptOslcLink(String sourceUrl, LinkType linkType, String targetUrl,
                                        Consumer<ElmDirectedLink> consumer) {
        // Unlike release IDs, the trailing ID is kept as a string and never parsed as a number.
        String trailingId = Urls.extractTrailingId(targetUrl);
        if (trailingId == null) {
            LOGGER.warn("Skipping link with no trailing ID in target URL: {}", targetUrl);
            return;
        }
        // The link type is recorded by its property definition URI string.
        consumer.accept(new ElmDirectedLink(sourceUrl, linkType.getPropertyDefinition().toString(), targetUrl, trailingId));
    }
}
