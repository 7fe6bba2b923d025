/*
 * Serves the OSLC REST endpoints for one domain's resources: read, update, HTML redirect, compact
 * form, resource shape and query. Every endpoint first resolves the type path segment against this
 * service's domain. Artifact endpoints then look up the artifact through the broker's artifact
 * resolver and end with a not-found error if there is none. Full representations are always built
 * by one private getResource path: collect links, create an empty resource, fill the common and
 * adapter-specific properties, then run the unproxifier. Updates diff the stored representation
 * against the request body, proxify the diff, write it through the adapter, and re-read the
 * result.
 */
package com.dorlenex.oslc.broker.internal.process.services;

import com.dorlenex.oslc.app.jazz.model.JazzNetProcess;
import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.URIFactory;
import com.dorlenex.oslc.broker.internal.core.services.ProxyLinkConverter;
import com.dorlenex.oslc.broker.internal.nls.Errors;
import com.dorlenex.oslc.broker.internal.process.links.services.TracksChangeSetCache;
import com.dorlenex.oslc.broker.process.ArtifactAdapter;
import com.dorlenex.oslc.broker.process.BrokerArtifactResolver;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.core.acc.model.Acc;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.core.process.query.QueryParameter;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ApplicationArtifactResolver;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.OslcProperties;
import com.dorlenex.oslc.server.process.ResourceDiff;
import com.dorlenex.oslc.server.process.query.Query;
import com.dorlenex.oslc.server.process.query.QueryParameters;
import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.GenericEntity;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.ResourceShape;
import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;
import org.eclipse.lyo.oslc4j.core.model.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic over the resource class T produced by the artifact adapters; the protected constructor
 * means instances come from a subclass or this package, each bound to one Domain.
 */
public class DomainResourceService<T extends IExtendedResource> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DomainResourceService.class);

    /**
     * Query page sizes handed to every Query built in queryResources: 100 is the default and 1000
     * the maximum.
     */
    private static final int QUERY_DEFAULT_PAGE_SIZE = 100;
    private static final int QUERY_MAXIMUM_PAGE_SIZE = 1000;

    /**
     * Injected per request by JAX-RS; request and headers are passed to every response build for
     * content negotiation, and request is also the source of the PUT body and the query
     * parameters.
     */
    @Context
    private HttpServletRequest request;

    @Context
    private HttpHeaders headers;

    @Context
    private UriInfo uriInfo;

    /**
     * Fixed at construction; scopes type resolution in every endpoint and the service provider URI
     * written into each resource.
     */
    private final Domain domain;

    protected DomainResourceService(Domain domain) {
        this.domain = domain;
    }

    /**
     * Casts the global resolver, so the registered instance must be a BrokerArtifactResolver or
     * every call fails with a ClassCastException.
     */
    private BrokerArtifactResolver getArtifactResolver() {
        return (BrokerArtifactResolver) ApplicationArtifactResolver.getInstance();
    }

    // ----- Read Resource API

    /**
     * Returns the specified resource
     * @param type the OSLC resource type identifier
     * @param id the local resource identifier
     * @return the specified resource, or HTTP 404 if it is not found
     */
    @GET
    @Path("{type}/{artifact}")
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response getResource(@PathParam("type") String type, @PathParam("artifact") String id) {
        ResourceType resourceType = Domains.resolveSupportedResourceType(this.domain, type);
        // Throws the not-found error built in resolveArtifactAdapter when no artifact matches, so
        // later steps always have an adapter.
        ArtifactAdapter<T> artifactAdapter = resolveArtifactAdapter(resourceType, id);
        // Only the resource is returned here; the link list is needed only by updateResource.
        return getResourceResponse(getResource(resourceType, id, artifactAdapter).getKey(), artifactAdapter);
    }

    /**
     * Builds a fresh resource on every call from the adapter's current links and class, and
     * returns the links alongside so updateResource can hand the original links to updateArtifact.
     */
    private Map.Entry<T, List<DirectedLink>> getResource(ResourceType resourceType, String id, ArtifactAdapter<T> artifactAdapter) {
        List<DirectedLink> directedLinks = artifactAdapter.getLinks();
        T resource = Domains.createResource(artifactAdapter.getResourceClass());
        fillProperties(resourceType, artifactAdapter, resource, directedLinks);
        // Runs after fillProperties so it sees the fully filled resource, including link targets
        // and adapter-specific properties.
        ProxyLinkConverter.UNPROXIFIER.run(resourceType, id, resource);
        return Map.entry(resource, directedLinks);
    }

    /**
     * The ETag comes from the adapter passed in, so after an update it must be the adapter
     * returned by updateArtifact.
     */
    private Response getResourceResponse(T resource, ArtifactAdapter<T> artifactAdapter) {
        return OslcResponses.ok(resource)
                .header(HttpHeaders.ETAG, artifactAdapter.getETag())
                .build(request, headers);
    }

    // ----- Update Resource API

    @PUT
    @Path("{type}/{artifact}")
    @Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response updateResource(@PathParam("type") String type, @PathParam("artifact") String id) {
        ResourceType resourceType = Domains.resolveSupportedResourceType(this.domain, type);
        ArtifactAdapter<T> artifactAdapter = resolveArtifactAdapter(resourceType, id);
        // Reads the stored state the same way GET does, so the diff compares the request against
        // exactly what a client would have fetched.
        Map.Entry<T, List<DirectedLink>> existingResourceAndLinks = getResource(resourceType, id, artifactAdapter);

        Class<? extends T> resourceClass = artifactAdapter.getResourceClass();
        @SuppressWarnings("unchecked")
        T requestResource = (T) OslcStreams.toEntity(resourceClass, request, headers);
        FriendProvider friendProvider = OAuthServer.getInstance().getFriendProvider();
        String containerId = artifactAdapter.getContainerId();
        // The shape is built for the artifact's own container and given to the diff along with the
        // request's OSLC properties and the friend provider and container used for links.
        ResourceShape resourceShape = Broker.getInstance().getResourceFactory().createResourceShape(resourceType, resourceClass, containerId);
        ResourceDiff<T> resourceDiff = ResourceDiff.of(existingResourceAndLinks.getKey(), requestResource)
                .oslcProperties(OslcProperties.of(request))
                .resourceShape(resourceShape)
                .oslcLinks(friendProvider, containerId)
                .build();

        // When the diff finds no change, nothing is written and the response is simply the current
        // state re-read below.
        if (resourceDiff.isModified()) {
            // PROXIFIER is applied to the additions, the removals and the diffed resource alike
            // before the adapter sees them, mirroring the UNPROXIFIER run on each read.
            ProxyLinkConverter.PROXIFIER.run(resourceType, id, resourceDiff.getAdditions());
            ProxyLinkConverter.PROXIFIER.run(resourceType, id, resourceDiff.getRemovals());
            ProxyLinkConverter.PROXIFIER.run(resourceType, id, resourceDiff.getResource());
            // The adapter returned by updateArtifact replaces the old one so the re-read and the
            // ETag reflect the written artifact; the original links let it work out link changes.
            artifactAdapter = artifactAdapter.updateArtifact(existingResourceAndLinks.getValue(), resourceDiff);

            // update caches
            if (ResourceType.CHANGE_REQUEST == resourceType) {
                URIFactory uriFactory = Broker.getInstance().getURIFactory();
                TracksChangeSetCache.update(artifactAdapter, resourceDiff, uriFactory);
            }
        }
        // Re-reads instead of echoing the request, so the response shows the stored state and the
        // new ETag.
        return getResourceResponse(getResource(resourceType, id, artifactAdapter).getKey(), artifactAdapter);
    }

    /**
     * An empty Optional from the resolver becomes a not-found OslcError naming the id, built and
     * logged through OslcResponses and thrown; otherwise the adapter for the found artifact is
     * returned.
     */
    private ArtifactAdapter<T> resolveArtifactAdapter(ResourceType resourceType, String id) {
        Optional<ApplicationArtifact> artifact = getArtifactResolver().resolveArtifact(id, resourceType);
        if (artifact.isEmpty()) {
            String message = NLS.bind("The resource {0} does not exist or access is restricted", id);
            OslcError error = OslcErrors.notFound(Errors.DomainResourceService_ARTIFACT_NOT_FOUND, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        return getArtifactResolver().getArtifactAdapter(artifact.get());
    }

    /**
     * Same not-found pattern for containers, but it uses the base resolver directly and passes the
     * current request to the lookup.
     */
    private ApplicationContainer resoveArtifactContainer(String id) {
        Optional<ApplicationContainer> container = ApplicationArtifactResolver.getInstance().resolveContainer(id, request);
        if (container.isEmpty()) {
            String message = NLS.bind("The container {0} does not exist or access is restricted", id);
            OslcError error = OslcErrors.notFound(Errors.DomainResourceService_CONTAINER_NOT_FOUND, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        return container.get();
    }

    /**
     * The about URI is the artifact's resource value; title, identifier, service provider,
     * instance shape, access context and project area are derived from the artifact and its
     * container.
     */
    private void fillProperties(ResourceType resourceType, ArtifactAdapter<T> artifactAdapter, T resource, List<DirectedLink> directedLinks) {
        ApplicationArtifact artifact = artifactAdapter.getApplicationArtifact();
        String containerId = artifactAdapter.getContainerId();
        URIFactory uriFactory = Broker.getInstance().getURIFactory();
        resource.setAbout(artifact.getResource().getValue());
        ResourceProperties.setString(resource, "http://purl.org/dc/terms/title", artifact.getResource().getLabel());
        ResourceProperties.setString(resource, "http://purl.org/dc/terms/identifier", artifact.getId());
        ResourceProperties.setURI(resource, "http://open-services.net/ns/core#serviceProvider", uriFactory.getServiceProvider(this.domain, containerId));
        ResourceProperties.setURI(resource, "http://open-services.net/ns/core#instanceShape", uriFactory.getResourceShape(containerId, resourceType));
        Acc.setAccessContext(resource, uriFactory.getAccessContext(containerId));

        JazzNetProcess.setProjectArea(resource, uriFactory.getProjectArea(containerId));

        // Each link target is added to the collection ResourceProperties returns for the link's
        // property definition, so several links with one property end up together; an empty list
        // adds nothing.
        for (DirectedLink link : directedLinks) {
            Collection<Link> links = ResourceProperties.getLinks(resource, link.getPropertyDefinition());
            links.add(link.getTarget());
        }

        // let resource type fill in additional resource specific properties
        artifactAdapter.fillResourceProperties(resource);
    }

    // ----- HTML API

    /**
     * Redirects to HTML home page of the specified resource
     * @param type the OSLC resource type identifier
     * @param id the local resource identifier
     * @return redirection to HTML home page
     */
    @GET
    @Path("{type}/{artifact}")
    @Produces({ "text/html" })
    public Response getResourceHome(@PathParam("type") String type, @PathParam("artifact") String id) {
        // No artifact lookup or not-found check happens here; the resolver supplies the home URI
        // directly for the redirect.
        ResourceType resourceType = Domains.resolveSupportedResourceType(this.domain, type);
        URI homeLocation = getArtifactResolver().getArtifactHome(id, resourceType);
        // temporaryRedirect answers with HTTP 307 and the home URI as Location.
        return Response.temporaryRedirect(homeLocation).build();
    }

    // ----- Compact API

    /**
     * Returns the specified resource as compact
     * @param type the OSLC resource type identifier
     * @param id the local resource identifier
     * @return the compact representation of the specified resource, or HTTP 404 if it is not found
     */
    @GET
    @Path("{type}/{artifact}")
    @Produces({ "application/x-oslc-compact+xml", "application/x-oslc-compact+json" })
    public Response getResourceCompact(@PathParam("type") String type, @PathParam("artifact") String id){
        ResourceType resourceType = Domains.resolveSupportedResourceType(this.domain, type);
        ArtifactAdapter<T> artifactAdapter = resolveArtifactAdapter(resourceType, id);
        // The compact form comes straight from the adapter, so no full resource is built and no
        // links are read.
        Compact compact = artifactAdapter.getCompact();
        return OslcResponses.ok(compact).build(request, headers);
    }

    // ----- Resource Shape API

    /**
     * Returns the specified resource shape
     * @param container the provider's local identifier for the container that contains the specified resource
     * @param type the OSLC resource type identifier
     * @return the shape of the specified resource with all its properties, or HTTP 404 if it is not found
     */
    @GET
    @Path("resource-shape/{container}/{type}")
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response getResourceShape(@PathParam("container") String container, @PathParam("type") String type) {
        ResourceType resourceType = Domains.resolveSupportedResourceType(this.domain, type);
        // The resource class depends only on the type, while the container is checked next and a
        // missing one ends with a not-found error.
        Class<? extends IExtendedResource> resourceClass = getArtifactResolver().getResourceClass(resourceType);
        ApplicationContainer applicationContainer = resoveArtifactContainer(container);
        ResourceShape shape = Broker.getInstance().getResourceFactory().createResourceShape(resourceType, resourceClass, applicationContainer.getId());
        return OslcResponses.ok(shape).build(request, headers);
    }

    // ----- Query API

    /**
     * Returns resources matching the specified OSLC query
     * @param container the provider's local identifier for the container that contains the specified resource
     * @param type the OSLC resource type identifier
     * @return collection of resources matching the specified query
     */
    @GET
    @Path("query/{container}/{type}")
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response queryResourcesGet(@PathParam("container") String container, @PathParam("type") String type) {
        // GET and form POST share one implementation; the POST variant lets clients send query
        // parameters in a form body instead of the URL.
        return queryResources(container, type);
    }

    /**
     * Returns resources matching the specified OSLC query
     * @param container the provider's local identifier for the container that contains the specified resource
     * @param type the OSLC resource type identifier
     * @return collection of resources matching the specified query
     */
    @POST
    @Path("query/{container}/{type}")
    @Consumes({ "application/x-www-form-urlencoded" })
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response queryResourcesPost(@PathParam("container") String container, @PathParam("type") String type) {
        return queryResources(container, type);
    }

    private Response queryResources(String container, String type) {
        ResourceType resourceType = Domains.resolveSupportedResourceType(this.domain, type);
        Class<? extends IExtendedResource> resourceClass = getArtifactResolver().getResourceClass(resourceType);

        // Search terms and ordering are rejected, and the resource class is supplied as the shape
        // for the remaining parameters.
        QueryParameters parameters = QueryParameters.from(request)
                .reject(QueryParameter.SEARCH_TERMS, QueryParameter.ORDER_BY)
                .resourceShape(resourceClass)
                .build();
        Query query = new Query(request, parameters, QUERY_DEFAULT_PAGE_SIZE, QUERY_MAXIMUM_PAGE_SIZE);
        // The guard avoids computing the localized type title and optional values when debug
        // logging is off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Querying pg[{}]:sz[{}] {}({}) in container {} where [{}], prefix [{}]"//
                    , query.getPage(), query.getPageSize(), resourceType.getTitle(Locales.getLocales()), parameters.getSelect().orElse(null), container//
                    , parameters.getWhere().orElse(null), parameters.getPrefixes());
        }

        // The resolver returns one page of artifacts together with the total count for the query.
        ResponseInfoCollection<ApplicationArtifact> artifacts = getArtifactResolver().queryArtifacts(container, resourceType, query);
        LOGGER.debug("{} artifacts found, returning {} for page {}", artifacts.totalCount(), artifacts.collection().size(), query.getPage());
        // Each artifact goes through the same getResource path as a single read, with its own
        // adapter, so query members carry the same properties and unproxified links.
        Collection<T> resources = artifacts.collection().stream().map(artifact -> {
            ArtifactAdapter<T> artifactAdapter = getArtifactResolver().getArtifactAdapter(artifact);
            return getResource(resourceType, artifact.getId(), artifactAdapter).getKey();
        }).toList();
        GenericEntity<ResponseInfoCollection<Service>> genericEntity = createGenericEntity(query.createResponseInfo(resources));
        return OslcResponses.ok(genericEntity).build(request, headers);
    }

    /**
     * The anonymous GenericEntity subclass captures a concrete generic type for JAX-RS writer
     * selection; the raw cast labels a collection of T as one of Service because T cannot be
     * captured this way.
     */
    private GenericEntity<ResponseInfoCollection<Service>> createGenericEntity(ResponseInfoCollection<T> collection) {
        // unchecked on purpose: cannot create properly parameterized genericEntity
        @SuppressWarnings({ "unchecked", "rawtypes" })
        GenericEntity<ResponseInfoCollection<Service>> genericEntity = new GenericEntity<ResponseInfoCollection<Service>>((ResponseInfoCollection) collection) {};
        return genericEntity;
    }

}
