/*
 * JAX-RS resource under "proxy" that takes a target resource URL from the url query parameter. It
 * supports four operations: get the resource, get its service provider, get its compact form, and
 * update it with PUT. Each operation first validates url, turning a missing or malformed value
 * into a bad-request OslcError that is thrown as an exception built by OslcResponses; every check
 * has its own error code. The GET operations serve the URI in-process when LocalResourceDispatcher
 * recognizes it as local, and otherwise call the remote server through client request classes.
 * update always goes through PutProxyResource. Request, headers and response are injected per
 * request.
 */
package com.dorlenex.oslc.server.services;

import com.dorlenex.oslc.client.requests.GetCompact;
import com.dorlenex.oslc.client.requests.GetServiceProvider;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.requests.GetProxyResource;
import com.dorlenex.oslc.server.requests.PutProxyResource;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;
import com.dorlenex.oslc.server.util.LocalResourceDispatcher;
import com.dorlenex.solstice.core.util.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("proxy")
/**
 * A service that allow proxy operations on any OSLC resource.
 */
public class ProxyService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ProxyService.class);

    @Context private HttpServletRequest request;
    @Context private HttpHeaders headers;
    @Context private HttpServletResponse response;

    /**
     * Shared url check for getResource. A url parameter absent from the query arrives as null, and
     * together with the empty case it is reported as undefined; a value Uris.create cannot parse
     * is reported as malformed.
     */
    private URI getResourceUri(String url) {
        if (Strings.isEmpty(url)) {
            String message = "Missing 'url' query param";
            OslcError error = OslcErrors.badRequest(Errors.ProxyService_RESOURCE_URL_UNDEFINED, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        try {
            return Uris.create(url);
        }
        catch (URISyntaxException e) {
            String message = "Malformed 'url' query param";
            // The parse exception is attached as cause so the logged error shows why the URL was
            // rejected.
            OslcError error = OslcErrors.badRequest(Errors.ProxyService_RESOURCE_MALFORMED_URL, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Get the specified resource
     * 
     * @param url (required)
     *            Must be valid URL identifying a proxied resource.
     * @return
     * @throws IOException
     * @throws ServletException
     */
    @GET
    @Produces({ OslcMediaType.APPLICATION_RDF_XML, OslcMediaType.APPLICATION_XML, OslcMediaType.TEXT_XML, OslcMediaType.APPLICATION_JSON, OslcMediaType.APPLICATION_JSON_LD, OslcMediaType.TEXT_TURTLE })
    public Response getResource(@QueryParam("url") String url) throws ServletException, IOException
    {
        URI uri = getResourceUri(url);
        LocalResourceDispatcher dispatcher = LocalResourceDispatcher.of(this.request, this.response);
        // Local URIs are answered by dispatching inside this server instead of making an outbound
        // HTTP call.
        if (dispatcher.isLocalRequest(uri)) {
            return dispatcher.dispatch(uri);
        }
        else {
            GetProxyResource proxyResourceRequest = null;
            // The caller's Accept header is forwarded. When it is empty, the two-argument
            // constructor is used and the content type choice is left to GetProxyResource.
            String acceptType = this.request.getHeader("Accept");
            if (Strings.isEmpty(acceptType)) {
                proxyResourceRequest = new GetProxyResource(this.request, uri);
            }
            else {
                proxyResourceRequest = new GetProxyResource(this.request, uri, acceptType);
            }
            return proxyResourceRequest.call();
        }
    }

    /**
     * Get the service provider (if any) from the specified resource.
     * 
     * @param url (required)
     *            Must be valid URL identifying a proxied resource.
     * @return
     * @throws IOException
     * @throws ServletException
     */
    @Path("/service-provider")
    @GET
    @Produces({ OslcMediaType.APPLICATION_RDF_XML, OslcMediaType.APPLICATION_XML, OslcMediaType.TEXT_XML, OslcMediaType.APPLICATION_JSON, OslcMediaType.APPLICATION_JSON_LD, OslcMediaType.TEXT_TURTLE })
    public Response getServiceProvider(@QueryParam("url") String url) throws ServletException, IOException
    {
        // Same validation as getResourceUri, repeated inline with service-provider error codes.
        if (Strings.isEmpty(url)) {
            String message = "Missing 'url' query param";
            OslcError error = OslcErrors.badRequest(Errors.ProxyService_PROVIDER_URL_UNDEFINED, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        URI uri;
        try {
            uri = Uris.create(url);
        }
        catch (URISyntaxException e) {
            String message = "Malformed 'url' query param";
            OslcError error = OslcErrors.badRequest(Errors.ProxyService_PROVIDER_MALFORMED_URL, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        LocalResourceDispatcher dispatcher = LocalResourceDispatcher.of(this.request, this.response);
        if (dispatcher.isLocalRequest(uri)) {
            return dispatcher.dispatch(uri);
        }
        else {
            // The lambda receives a client from WebAppResourceRequest for this request, and the
            // returned ResourceResponse is turned into a response built against this request's
            // headers.
            ResourceResponse<ServiceProvider> providerResponse = WebAppResourceRequest.call(this.request, client -> new GetServiceProvider(client, uri).call());
            return OslcResponses.from(providerResponse).build(this.request, this.headers);
        }
    }

    /**
     * Get the compact resource of the specified resource.
     * 
     * @param url (required)
     *            Must be valid URL identifying a proxied resource.
     * @return
     * @throws IOException
     * @throws ServletException
     */
    @GET
    @Produces({ OslcMediaType.APPLICATION_X_OSLC_COMPACT_JSON, OslcMediaType.APPLICATION_X_OSLC_COMPACT_XML })
    public Response getCompact(@QueryParam("url") String url) throws ServletException, IOException
    {
        // getCompact has the same path and HTTP method as getResource; JAX-RS selects it only when
        // the Accept header asks for one of the compact media types.
        if (Strings.isEmpty(url)) {
            String message = "Missing 'url' query param";
            OslcError error = OslcErrors.badRequest(Errors.ProxyService_COMPACT_URL_UNDEFINED, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        URI uri;
        try {
            uri = Uris.create(url);
        }
        catch (URISyntaxException e) {
            String message = "Malformed 'url' query param";
            OslcError error = OslcErrors.badRequest(Errors.ProxyService_COMPACT_MALFORMED_URL, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        LocalResourceDispatcher dispatcher = LocalResourceDispatcher.of(this.request, this.response);
        if (dispatcher.isLocalRequest(uri)) {
            return dispatcher.dispatch(uri);
        }
        else {
            // The remote compact is always wrapped in an OK response.
            Compact compact = WebAppResourceRequest.call(this.request, client -> new GetCompact(client, uri).get());
            return OslcResponses.ok(compact).build(this.request, this.headers);
        }
    }

    /**
     * Update the specified resource.
     * 
     * @param url (required)
     *            Must be valid URL identifying a proxied resource.
     * @return
     */
    @PUT
    @Consumes({ OslcMediaType.APPLICATION_RDF_XML, OslcMediaType.APPLICATION_XML, OslcMediaType.APPLICATION_JSON, OslcMediaType.APPLICATION_JSON_LD, OslcMediaType.TEXT_XML })
    @Produces({ OslcMediaType.APPLICATION_RDF_XML, OslcMediaType.APPLICATION_XML, OslcMediaType.APPLICATION_JSON, OslcMediaType.APPLICATION_JSON_LD, OslcMediaType.TEXT_XML,
            OslcMediaType.TEXT_TURTLE })
    public Response update(@QueryParam("url") String url, InputStream entity)
    {
        // The checks run in order (url, entity, If-Match, Content-Type), and the first one that
        // fails decides the error code returned.
        if (Strings.isEmpty(url)) {
            String message = "Missing 'url' query param";
            OslcError error = OslcErrors.badRequest(Errors.ProxyService_UPDATE_URL_UNDEFINED, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        URI uri;
        try {
            uri = Uris.create(url);
        }
        catch (URISyntaxException e) {
            String message = "Malformed 'url' query param";
            OslcError error = OslcErrors.badRequest(Errors.ProxyService_UPDATE_MALFORMED_URL, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        if (entity == null) {
            String message = "Entity must not be null";
            OslcError error = OslcErrors.badRequest(Errors.ProxyService_UPDATE_ENTITY_UNDEFINED, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }

        // A conditional PUT is required; the value is forwarded so the remote server can refuse
        // the update if the resource changed since the caller read it.
        String ifMatch = this.request.getHeader("If-Match");
        if (Strings.isEmpty(ifMatch)) {
            String message = "Missing 'If-Match' header";
            OslcError error = OslcErrors.badRequest(Errors.ProxyService_UPDATE_IF_MATCH_UNDEFINED, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }

        String contentType = this.request.getHeader("Content-Type");
        if (Strings.isEmpty(contentType)) {
            String message = "Missing 'Content-Type' header";
            OslcError error = OslcErrors.badRequest(Errors.ProxyService_UPDATE_CONTENT_TYPE_UNDEFINED, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }

        // Accept is optional and is passed on as is, null included.
        String acceptType = this.request.getHeader("Accept");

        // Unlike the GET operations, update has no local-dispatch branch, so every PUT goes
        // through PutProxyResource.
        PutProxyResource<InputStream> proxyPutRequest = new PutProxyResource<>(this.request, uri, ifMatch, entity, contentType, acceptType);
        return proxyPutRequest.call();
    }
}
