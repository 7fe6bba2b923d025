/*
 * Serves the access context list over GET at /acclist in the RDF, XML, JSON and Turtle formats
 * listed. Each exposed project area reported by the TRS feed manager becomes one access context
 * member, built by the broker's resource factory. The request and headers injected into fields
 * choose how the response is rendered. Store failures while listing project areas are turned into
 * an OSLC server error.
 */
package com.dorlenex.oslc.broker.internal.process.services;

import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.ResourceFactory;
import com.dorlenex.oslc.broker.internal.nls.Errors;
import com.dorlenex.oslc.core.acc.model.AccessContext;
import com.dorlenex.oslc.core.acc.model.AccessContextList;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.ProjectAreaStoreException;
import com.dorlenex.oslc.server.trs.services.TrsFeedManager;
import com.dorlenex.oslc.server.trs.store.TrsStoreException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/acclist")
public class AccessContextService {

    /**
     * Builds the list first; if that throws, no response body is rendered.
     */
    @GET
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response getAccessContextList() {
        return OslcResponses.ok(createAccessContextList())
                .build(request, headers);
    }
    
    /**
     * With no exposed project areas this returns an empty list, not an error.
     */
    private AccessContextList createAccessContextList() {
        ResourceFactory resourceFactory = Broker.getInstance().getResourceFactory();
        AccessContextList resource = resourceFactory.createAccessContextList();
        try {
            // Members are added in the order the feed manager returns project areas.
            TrsFeedManager.getInstance().getExposedProjectAreas().forEach(projectArea -> {
                AccessContext accessContext = resourceFactory.createAccessContext(projectArea);
                resource.addMember(accessContext);
            });
            return resource;
            
        } catch (ProjectAreaStoreException | TrsStoreException e) {
            String message = "Failed to list project areas";
            OslcError error = OslcErrors.serverError(Errors.AccessContextService_UNAVAILABLE_PROJECTS, message).cause(e).build();
            // The error response is thrown as an exception rather than returned, so
            // getAccessContextList never sees it.
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }
    
    /**
     * Injected per request by JAX-RS; build uses request and headers to produce the response.
     */
    @Context
    private HttpServletRequest request;
    
    @Context
    private HttpHeaders headers;

    @Context
    private HttpServletResponse response;
    
    private static final Logger LOGGER = LoggerFactory.getLogger(AccessContextService.class);

}
