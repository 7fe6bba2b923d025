/*
 * Turns an OSLC query into the directed links that a link index query asks for. `create` reads the
 * query base and resource type from the `LinkIndexQuery` and builds a request only for resource
 * types with a mapped resource class. When the request runs, `call` issues an RDF/XML GET, and
 * `createResponse` parses the returned resources. It then keeps only the links whose decoded value
 * matches one of the query's target URLs and wraps them in a `LinkIndexQueryResult`. A
 * per-response `QueryTrace` collects retained and discarded links for trace logging.
 */
package com.dorlenex.oslc.server.process.internal.links.services;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.requests.AbstractResourceRequest;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.core.process.links.model.LinkIndexQuery;
import com.dorlenex.oslc.core.process.links.model.LinkIndexQueryResult;
import com.dorlenex.oslc.core.process.model.AssociationType;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.domain.am.model.ArchitectureResource;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecuteOslcQuery extends AbstractResourceRequest<ResourceResponse<Collection<DirectedLink>>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExecuteOslcQuery.class);

    private static final String LOG_PREFIX = "OSLC query";

    /**
     * Supported resource types and the class their query responses are parsed into; `create`
     * rejects any type not listed here.
     */
    private static final Map<ResourceType, Class<? extends IExtendedResource>> RESOURCE_TYPES = Map.of(
            ResourceType.ARCHITECTURE_RESOURCE, ArchitectureResource.class
    );

    private static final List<AssociationType> OSLC_QUERIES_ASSOCIATION_TYPES = List.of(
            AssociationType.RELATED_TO_AM
    );

    private final LinkIndexQuery linkIndexQuery;
    /**
     * Keys are the UTF-8 decoded form of each target URL, so a response link matches whether or
     * not it is percent-encoded the same way as the query's target.
     */
    private final Map<String, URI> targetUrlsByDecodedValue;
    private final Class<? extends IExtendedResource> resourceClass;

    /**
     * Throws `NullPointerException` when the query lacks a query base or resource type, and
     * returns empty when the resource type has no entry in `RESOURCE_TYPES`.
     */
    public static Optional<ExecuteOslcQuery> create(OslcClient client, LinkIndexQuery linkIndexQuery) {
        URI queryUri = Objects.requireNonNull(ResourceProperties.getURI(linkIndexQuery, "http://open-services.net/ns/core#queryBase"),
                "Query base uri must not be null");
        ResourceType resourceType = ResourceType
                .valueOf(Objects.requireNonNull(ResourceProperties.getURI(linkIndexQuery, "http://open-services.net/ns/core#resourceType"),
                        "Resource Type must not be null")
                );

        if (RESOURCE_TYPES.containsKey(resourceType)) {
            return Optional.of(new ExecuteOslcQuery(client, queryUri, linkIndexQuery, RESOURCE_TYPES.get(resourceType)));
        } else {
            LOGGER.debug("{} is not a resource type supported by ExecuteOslcQuery", resourceType);
        }
        return Optional.empty();
    }

    public static boolean isAssociationTypeForOslcQuery(AssociationType associationType) {
        return OSLC_QUERIES_ASSOCIATION_TYPES.contains(associationType);
    }

    private ExecuteOslcQuery(OslcClient client, URI oslcQueryUri, LinkIndexQuery linkIndexQuery, Class<? extends IExtendedResource> resourceClass) {
        super(client, oslcQueryUri);
        this.linkIndexQuery = Objects.requireNonNull(linkIndexQuery, "linkIndexQuery cannot be null");
        this.resourceClass = Objects.requireNonNull(resourceClass, "resourceClass cannot be null");

        this.targetUrlsByDecodedValue = linkIndexQuery.getTargetURLs().stream()
                .collect(Collectors.toMap(uri -> URLDecoder.decode(uri.toString(), StandardCharsets.UTF_8), uri -> uri, (existing, replacement) -> existing));
    }

    /**
     * Both content type and accept are set to RDF/XML so the response can be parsed into
     * `resourceClass` entities by `createResponse`.
     */
    protected ClientResponse call(OslcResource resource) {
        resource.contentType(OslcMediaType.APPLICATION_RDF_XML_TYPE);
        resource.accept(OslcMediaType.APPLICATION_RDF_XML_TYPE);

        LOGGER.debug("[{}] Querying {}", LOG_PREFIX, getUri());
        return resource.get();
    }

    @Override
    protected ResourceResponse<Collection<DirectedLink>> createResponse(OslcResource resource, ClientResponse response) {
        Collection<? extends IExtendedResource> resources = response.getEntities(resourceClass);

        QueryTrace trace = new QueryTrace();
        List<DirectedLink> result = new ArrayList<>();
        // Each received resource is checked against every requested link type; links to URLs
        // outside the query's targets are dropped.
        for (IExtendedResource resourceReceived : resources) {
            collectMatchingLinks(resourceReceived, result, trace);
        }
        LOGGER.debug("[{}] Query responded {} links, retaining {} links matching the target resources and link types", LOG_PREFIX, resources.size(), result.size());
        // The trace is logged only when the query returned resources, so an empty response
        // produces no trace line.
        if (!resources.isEmpty()) {
            trace.log();
        }

        // The returned links come from `LinkIndexQueryResult`, not `result` directly, so they may
        // differ from what this response alone produced.
        LinkIndexQueryResult linkIndexQueryResult = new LinkIndexQueryResult(linkIndexQuery, result);
        // A result that was enhanced by cache is flagged to the caller through a response header.
        if (linkIndexQueryResult.isEnhancedByCache()) {
            addPartialResultHeader(response);
        }

        return ResourceResponse.Factory.create(linkIndexQueryResult.getLinks(), response);
    }

    private void collectMatchingLinks(IExtendedResource resourceReceived, List<DirectedLink> result, QueryTrace trace) {
        for (URI linkType : linkIndexQuery.getLinkTypes()) {
            for (Link link : ResourceProperties.getLinks(resourceReceived, linkType)) {
                toDirectedLink(resourceReceived, linkType, link, trace).ifPresent(result::add);
            }
        }
    }

    private Optional<DirectedLink> toDirectedLink(IExtendedResource resourceReceived,
            URI linkType, Link link, QueryTrace trace) {

        // The link is decoded the same way as the keys of `targetUrlsByDecodedValue`, so
        // equivalent encodings find the same entry.
        String decodedLink = URLDecoder.decode(link.getValue().toString(), StandardCharsets.UTF_8);
        URI targetUrl = targetUrlsByDecodedValue.get(decodedLink);

        if (targetUrl == null) {
            trace.discarded(resourceReceived.getAbout(), linkType, link.getValue());
            return Optional.empty();
        } else {
            trace.retained(resourceReceived.getAbout(), linkType, targetUrl);
        }
        // The new link carries the target URI exactly as given in the query, not the response's
        // spelling, and keeps the response's label.
        return Optional.of(new DirectedLink(linkType, resourceReceived.getAbout(), new Link(targetUrl, link.getLabel())));
    }

    private void addPartialResultHeader(ClientResponse response) {
        // The header is added only if absent, so it is never duplicated on the response.
        if (!response.getHeaders().containsKey("X-com-dorlenex-partial-result")) {
            response.getHeaders().add("X-com-dorlenex-partial-result", Boolean.TRUE.toString());
        }
    }

    /**
     * Holds one response's trace; it exists per `createResponse` call, so traces of separate
     * responses do not mix.
     */
    private static final class QueryTrace {
        /**
         * Read once when the trace is created; when trace logging is off, `append` and `log` do
         * nothing and no string is built.
         */
        private final boolean enabled = LOGGER.isTraceEnabled();
        private final StringBuilder trace = new StringBuilder();

        void retained(URI source, URI linkType, URI target) {
            append("Retained", source, linkType, target);
        }

        void discarded(URI source, URI linkType, URI target) {
            append("Discarded", source, linkType, target);
        }

        private void append(String status, URI source, URI linkType, URI target) {
            if (enabled) {
                trace.append("\n  ").append(status).append(' ').append(source).append(" -[").append(linkType).append("]-> ").append(target);
            }
        }

        void log() {
            if (enabled) {
                LOGGER.trace("[{}] Query response: {}", LOG_PREFIX, trace);
            }
        }
    }
}
