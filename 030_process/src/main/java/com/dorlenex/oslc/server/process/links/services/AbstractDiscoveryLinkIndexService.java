/*
 * Builds and runs discovery queries for the links that point at a target resource, as a JAX-RS
 * base resource with a GET and a POST on `/query`. GET turns the subclass-supplied project area
 * associations into queries. Associations that an OSLC query cannot handle become link index
 * queries, but only when a configuration context is given. The rest become OSLC queries built from
 * a query capability of their service provider. POST runs one posted query, over an OSLC query
 * when it carries a queryBase property and over the link index otherwise, then turns each outgoing
 * link found into its incoming backlink.
 */
package com.dorlenex.oslc.server.process.links.services;

import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociations;
import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.client.requests.GetServiceProvider;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.core.model.OslcCore;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.core.process.links.model.LinkIndexQuery;
import com.dorlenex.oslc.core.process.links.model.DorlenexLinks;
import com.dorlenex.oslc.core.process.links.requests.ExecuteLinkIndexQuery;
import com.dorlenex.oslc.core.process.model.AssociationType;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.core.process.query.QueryUriBuilder;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.OslcWebApplicationException;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.internal.links.services.ExecuteOslcQuery;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.QueryCapability;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDiscoveryLinkIndexService {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractDiscoveryLinkIndexService.class);

    /**
     * Injected by JAX-RS for each request. Both endpoints use it to pick the response format, and
     * it is the context for outbound calls made through WebAppResourceRequest.
     */
    @Context
    private HttpServletRequest request;

    @Context
    private HttpHeaders headers;

    @GET
    @Path("/query")
    @Produces({"application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
            "text/turtle"})
    public Response getAll(
            @QueryParam("resource") URI resource,
            @QueryParam("resourceType") URI resourceType,
            @QueryParam("oslc_config.context") URI gcURL,
            @QueryParam("rootServices") URI friendToAuthorize) {

        // Collects both kinds of queries in one list: link index queries first, then OSLC queries.
        List<LinkIndexQuery> linkIndexQueries = new ArrayList<>();

        ProjectAreaAssociations projectAreaAssociations = getProjectAreaAssociations(resource);
        // Without a configuration context, no link index queries are built, so only associations
        // handled by OSLC queries contribute.
        if (gcURL != null) {
            linkIndexQueries.addAll(getLinkIndexQueries(projectAreaAssociations, resource, resourceType, gcURL));
        }
        // A missing rootServices parameter becomes an empty Optional, so no unauthorized friend
        // rethrows its 401. Each such friend then yields a placeholder query instead.
        linkIndexQueries.addAll(getLinkIndexOslcQueries(resource, gcURL, projectAreaAssociations, Optional.ofNullable(friendToAuthorize)));

        return OslcResponses.ok(DorlenexLinks.GenericEntities.forLinkIndexQueries(linkIndexQueries))
                .build(request, headers);
    }

    @POST
    @Path("/query")
    @Consumes({"application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
            "text/turtle"})
    @Produces({"application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
            "text/turtle"})
    public Response discover() {
        // Reads the request body as a LinkIndexQuery, parsed according to the request's content
        // type and headers.
        LinkIndexQuery linkIndexQuery = OslcStreams.toEntity(LinkIndexQuery.class, this.request, this.headers);

        // The guard avoids computing the channel label and the rootServices value when debug
        // logging is off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Discovering with {} all {} incoming links targeting {} in {} from {}",
                    getDiscoveryChannel(linkIndexQuery),
                    linkIndexQuery.getLinkTypes(),
                    linkIndexQuery.getTargetURLs(),
                    linkIndexQuery.getGcURL(),
                    linkIndexQuery.getRootServices() != null ? linkIndexQuery.getRootServices().getValue() : null);
        }

        ResourceResponse<Collection<DirectedLink>> discoveredLinks;
        // Reversing links needs the linking types store. If that fails, the client gets a server
        // error response rather than an exception.
        try {
            discoveredLinks = discoverIncomingLinks(linkIndexQuery);
        } catch (LinkingTypesStoreException e) {
            String message = Messages.getInstance().LINKING_TYPES_STORE_UNEXPECTED_ERROR_LINK_TYPES;
            OslcError error = OslcErrors.serverError(Errors.AbstractDiscoveryLinkIndexService_ERROR_LINKING_TYPES_STORE_POST_QUERY, message).cause(e).build();
            return OslcResponses.of(error, LOGGER).build(this.request, this.headers);
        }

        OslcResponses.OslcResponseBuilder responseBuilder = OslcResponses
                .ok(DorlenexLinks.GenericEntities.forDirectedLinks(discoveredLinks.getEntity()));

        // Copies the partial-result marker from the downstream response, so the caller can tell
        // the link list may be incomplete.
        if (discoveredLinks.getHeaders().containsKey("X-com-dorlenex-partial-result")) {
            responseBuilder.header("X-com-dorlenex-partial-result", discoveredLinks.getHeaders().getFirst("X-com-dorlenex-partial-result"));
        }
        return responseBuilder.build(this.request, this.headers);
    }

    /**
     * @param resource
     *            The target resource URL
     */
    protected abstract ProjectAreaAssociations getProjectAreaAssociations(URI resource);

    /**
     * Overridable. Fetches all friends once and keeps only the associations whose type is not
     * served by an OSLC query. LinkIndexQuery.create then builds the queries from those friends
     * and associations for the resource, its type and the configuration context.
     */
    protected Collection<LinkIndexQuery> getLinkIndexQueries(ProjectAreaAssociations projectAreaAssociations, URI resource, URI resourceType, URI gcURL) {
        Collection<Friend> friends = OAuthServer.getInstance().getFriendProvider().getFriends();
        // Reduce the Project Area Associations to only handle Link Index entry (forget those related to OSLC Queries)
        ProjectAreaAssociations linkIndexAssociations = new ProjectAreaAssociations(
                Arrays.stream(projectAreaAssociations.getAssociations()).filter(AbstractDiscoveryLinkIndexService::isDiscoveredThroughLinkIndex).toArray(ProjectAreaAssociation[]::new));
        return LinkIndexQuery.create(friends, linkIndexAssociations, resource, resourceType, gcURL);
    }

    /**
     * Uses the same test as the OSLC query path, negated. Every association therefore goes to at
     * most one of the two discovery paths.
     */
    private static boolean isDiscoveredThroughLinkIndex(ProjectAreaAssociation association) {
        AssociationType associationType = AssociationType.forIdentifier(association.getLinkType());
        if (ExecuteOslcQuery.isAssociationTypeForOslcQuery(associationType)) {
            return false;
        }
        LOGGER.debug("[link index] Association type {} triggers a link index query", associationType);
        return true;
    }

    /**
     * Chooses the channel with the same queryBase test that getDiscoveryChannel uses. The outgoing
     * links found are then reversed into incoming ones, and the downstream headers are kept on the
     * returned response.
     */
    protected ResourceResponse<Collection<DirectedLink>> discoverIncomingLinks(LinkIndexQuery linkIndexQuery)
            throws LinkingTypesStoreException {
        ResourceResponse<Collection<DirectedLink>> response = WebAppResourceRequest.call(this.request, client -> {
            URI queryUri = ResourceProperties.getURI(linkIndexQuery, "http://open-services.net/ns/core#queryBase");
            if (queryUri != null) {
                // links must be queried through an OSLC query
                var oslcQuery = ExecuteOslcQuery.create(client, linkIndexQuery);
                if (oslcQuery.isPresent()) {
                    return oslcQuery.get().call();
                }
            } else {
                var executeQuery = ExecuteLinkIndexQuery.create(client, linkIndexQuery);
                if (executeQuery.isPresent()) {
                    return executeQuery.get().call();
                }
            }
            // Reached when the matching factory cannot build an executable query for this input.
            // An empty result is returned rather than an error.
            return ResourceResponse.Factory.create(Collections.emptyList());
        });
        
        // Reversal can drop links, so the logged count is the number left after reversal, not the
        // number fetched.
        Collection<DirectedLink> incomingLinks = fromOutgoingToIncoming(response.getEntity());
        LOGGER.debug("[{}] Discovered {} links", getDiscoveryChannel(linkIndexQuery), incomingLinks.size());
        traceDiscoveredLinks(linkIndexQuery, incomingLinks);
        return ResourceResponse.Factory.create(incomingLinks, response.getHeaders());
    }

    /**
     * Writes one indented line per link in the form `source -[property]-> target`. It returns
     * early unless trace logging is on and there is at least one link.
     */
    private static void traceDiscoveredLinks(LinkIndexQuery linkIndexQuery, Collection<DirectedLink> incomingLinks) {
        if (!LOGGER.isTraceEnabled() || incomingLinks.isEmpty()) {
            return;
        }
        StringBuilder trace = new StringBuilder();
        for (DirectedLink link: incomingLinks) {
            trace.append("\n  ").append(link.getSource()).append(" -[").append(link.getPropertyDefinition()).append("]-> ").append(link.getTarget().getValue());
        }
        LOGGER.trace("[{}] Discovered links: {}", getDiscoveryChannel(linkIndexQuery), trace);
    }

    /**
     * Produces a label for log messages only; the presence of a queryBase property decides it.
     */
    private static String getDiscoveryChannel(LinkIndexQuery linkIndexQuery) {
        boolean hasQueryBase = ResourceProperties.getURI(linkIndexQuery, "http://open-services.net/ns/core#queryBase") != null;
        return hasQueryBase ? "OSLC query" : "link index";
    }

    /**
     * Expands every association into zero or more OSLC queries and concatenates the results in
     * association order.
     */
    private Collection<LinkIndexQuery> getLinkIndexOslcQueries(URI target, URI gcURL, ProjectAreaAssociations projectAreaAssociations, Optional<URI> friendToAuthorize) {
        return Arrays.stream(projectAreaAssociations.getAssociations())
                .flatMap(association -> getLinkIndexOslcQueries(target, gcURL, association, friendToAuthorize).stream())
                .collect(Collectors.toList());
    }

    /**
     * Returns an empty list for associations not served by OSLC queries, and also when no friend
     * matches the service provider. A missing friend is logged as a warning, not raised as an
     * error.
     */
    private Collection<LinkIndexQuery> getLinkIndexOslcQueries(URI target, URI gcURL, ProjectAreaAssociation association, Optional<URI> friendToAuthorize) {
        AssociationType associationType = AssociationType.forIdentifier(association.getLinkType());
        if (!ExecuteOslcQuery.isAssociationTypeForOslcQuery(associationType)) {
            return Collections.emptyList();
        }
        
        LOGGER.debug("[OSLC query] Association type {} triggers an OSLC query", associationType);

        // Passes the service provider URI through the configuration context built from gcURL,
        // which may be null. The friend lookup on the next line uses this resulting URI.
        URI serviceProviderUri = ConfigContext.ofNullable(gcURL).apply(association.getServiceProvider().getAbout());
        Optional<Friend> friend = OAuthServer.getInstance().getFriendProvider().getFriend(serviceProviderUri);
        if (friend.isEmpty()) {
            LOGGER.warn("A project area association has no compatible friend: {} - {}", association.getLinkType(), association.getServiceProvider().getAbout());
            return Collections.emptyList();
        }
        
        return getLinkIndexOslcQueries(target, gcURL, serviceProviderUri, associationType, friend.get(), friendToAuthorize);
    }

    private Collection<LinkIndexQuery> getLinkIndexOslcQueries(URI target, URI gcURL, URI serviceProviderUri, AssociationType associationType, Friend friend, Optional<URI> friendToAuthorize) {
        // Every link type of the association decides the target ranges to query. Only the property
        // definitions of the outgoing ones become the query's link types.
        Collection<LinkType> linkTypes = LinkType.forAssociationType(associationType);
        Collection<URI> outgoingLinkTypeUris = linkTypes
                .stream()
                .filter(lt -> lt.getDirection() == LinkType.Direction.OUTGOING)
                .map(LinkType::getPropertyDefinition)
                .collect(Collectors.toList());
        
        LOGGER.debug("Fetching {} to search a Query Capability for association type {}", serviceProviderUri, associationType);
        ServiceProvider serviceProvider;
        try {
            // Fetches the service provider document to find its query capabilities.
            serviceProvider = WebAppResourceRequest.call(request,
                    client -> new GetServiceProvider(client, serviceProviderUri).get());
        } catch (OslcWebApplicationException e) {
            // On a 401, the error is rethrown only if the caller asked to authorize this very
            // friend. Otherwise a single placeholder query is returned, flagged unauthorized and
            // carrying the friend's rootServices and title. Any other failure status is rethrown
            // unchanged.
            if (e.getResponse().getStatus() == Response.Status.UNAUTHORIZED.getStatusCode()) {
                if (friendToAuthorize.isPresent() && friendToAuthorize.get().equals(friend.getRootServices())) {
                    // throw the error for the user HTTP session to be invalidated and the authorization process to start
                    throw e;
                }

                LOGGER.debug("Friend {} is not connected.", friend.getRootServices());
                LinkIndexQuery linkIndexQuery = new LinkIndexQuery();
                linkIndexQuery.setUnauthorized(true);
                linkIndexQuery.setRootServices(new Link(friend.getRootServices(), friend.getTitle()));
                return List.of(linkIndexQuery);
            }
            throw e;
        }
        
        // Removes duplicate target types, so each distinct resource type gets at most one query.
        // For example, three link types targeting two resource types give at most two queries.
        Set<ResourceType> uniqueTargetRanges = linkTypes.stream().map(LinkType::getTargetType).collect(Collectors.toSet());

        List<LinkIndexQuery> queries = new ArrayList<>();
        for (ResourceType resourceType: uniqueTargetRanges) {
            createLinkIndexQuery(target, gcURL, serviceProvider, resourceType, outgoingLinkTypeUris, friend)
                .ifPresent(queries::add);
        }
        return queries;
    }

    /**
     * Takes the first service for the resource type and the first query capability of that
     * service. If there is none, it returns empty and that resource type is skipped.
     */
    private Optional<LinkIndexQuery> createLinkIndexQuery(URI target, URI gcURL, ServiceProvider serviceProvider, ResourceType resourceType, Collection<URI> linkTypeUris, Friend friend) {
        QueryCapability qc = OslcCore.Finder.forQueryCapabilities(
                OslcCore.Finder.forServices(serviceProvider).resourceType(resourceType.getURI()).findFirst()).findFirst();
        if (qc == null) {
            LOGGER.debug("No Query Capability found for {} on Service Provider {}", resourceType, serviceProvider.getAbout());
            return Optional.empty();
        }

        // Builds a query on the capability's queryBase that matches any property (the wildcard)
        // equal to the target. The configuration context is then applied to that URI.
        URI queryUri = ConfigContext.ofNullable(gcURL)
                .apply(QueryUriBuilder.create()
                        .where(QueryUriBuilder.WILDCARD)
                        .equalsTo(target)
                        .build(qc.getQueryBase()));
        LOGGER.debug("Found Query Capability {}", queryUri);
        LinkIndexQuery linkIndexQuery = new LinkIndexQuery(Arrays.asList(target), linkTypeUris, gcURL);
        // Setting queryBase is what later sends this query down the OSLC query channel in
        // discoverIncomingLinks.
        ResourceProperties.setURI(linkIndexQuery, "http://open-services.net/ns/core#queryBase", queryUri);
        ResourceProperties.setURI(linkIndexQuery, "http://open-services.net/ns/core#resourceType", resourceType.getURI());
        linkIndexQuery.setRootServices(new Link(friend.getRootServices(), friend.getTitle()));
        return Optional.of(linkIndexQuery);
    }

    /**
     * Reverses each link through the first outgoing link type of its property that defines a
     * backlink. The result uses the backlink property, the old target as source and the old source
     * as target. For example, A -[p]-> B, where p is outgoing with backlink q, becomes B -[q]-> A.
     * Links with no such type are dropped and traced.
     */
    private Collection<DirectedLink> fromOutgoingToIncoming(Collection<DirectedLink> directedLinks) throws LinkingTypesStoreException {
        Collection<DirectedLink> result = new ArrayList<>();
        for (DirectedLink directedLink: directedLinks) {
            Collection<com.dorlenex.oslc.server.process.model.LinkType> linkTypes = com.dorlenex.oslc.server.process.model.LinkType.forPropertyDefinition(directedLink.getPropertyDefinition());
            boolean reversed = false;
            for (com.dorlenex.oslc.server.process.model.LinkType linkType: linkTypes) {
                // A link type with no direction counts as not outgoing and is skipped.
                if (!linkType.getDirection().map(direction -> direction == LinkType.Direction.OUTGOING).orElse(false)) {
                    continue;
                }
                
                URI backlink = linkType.getBacklinkPropertyDefinition();
                if (backlink != null) {
                    result.add(new DirectedLink(backlink, directedLink.getTarget().getValue(), new Link(directedLink.getSource())));
                    reversed = true;
                    // Stops after the first qualifying link type, so each input link yields at
                    // most one reversed link.
                    break;
                }
            }
            
            if (!reversed) {
                LOGGER.trace("Discarding link {} -[{}]-> {}: no outgoing link type with a backlink property is defined for it",
                        directedLink.getSource(), directedLink.getPropertyDefinition(), directedLink.getTarget().getValue());
            }
        }
        return result;
    }
}
