/*
 * Serves the AM service provider catalog at /am/catalog: GetAMServiceProviderCatalog builds it,
 * and OslcResponses serializes it in the format chosen from the injected request and headers.
 */
package com.dorlenex.oslc.app.wc.server.am.services;

import com.dorlenex.oslc.app.wc.server.am.command.GetAMServiceProviderCatalog;
import com.dorlenex.oslc.server.OslcResponses;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import org.eclipse.lyo.oslc4j.core.annotation.OslcService;
import org.eclipse.lyo.oslc4j.core.model.ServiceProviderCatalog;

@Path("/am/catalog")
@OslcService("http://open-services.net/ns/am#")
public class AMServiceProviderCatalogService {

    @Context
    private HttpServletRequest request;

    @Context
    private HttpServletResponse response;

    @Context
    private HttpHeaders headers;

    @GET
    @Produces({ //
            "application/rdf+xml", //
            MediaType.APPLICATION_XML, //
            MediaType.TEXT_XML, //
            "application/json", //
            "text/turtle" //
    })
    public Response getServiceProviderCatalog() {
        // A new command runs on each request; this class keeps no catalog between calls.
        ServiceProviderCatalog catalog = new GetAMServiceProviderCatalog().call();
        return OslcResponses.ok(catalog).build(this.request, this.headers);
    }
}
