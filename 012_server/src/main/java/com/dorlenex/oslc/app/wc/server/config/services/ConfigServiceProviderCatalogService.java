/*
 * Publishes the configuration ServiceProviderCatalog at /config/catalog. A
 * GetConfigServiceProviderCatalog command builds the catalog, and OslcResponses serializes it in
 * the format chosen from the injected request and headers.
 */
package com.dorlenex.oslc.app.wc.server.config.services;

import com.dorlenex.oslc.app.wc.server.config.command.GetConfigServiceProviderCatalog;
import com.dorlenex.oslc.server.OslcResponses;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import org.eclipse.lyo.oslc4j.core.model.ServiceProviderCatalog;

/**
 * Service to retrieve the {@link ServiceProviderCatalog} resource.
 */
@SuppressWarnings("static-method")
@Path ("/config/catalog")
public class ConfigServiceProviderCatalogService {

    // Both injected fields exist only to drive content negotiation in OslcResponses.build.
    @Context
    private HttpServletRequest request;
    @Context
    private HttpHeaders headers;

    /**
     * Returns the {@link ServiceProviderCatalog} resource as "application/rdf+xml", "application/xml", "text/xml", "application/json" or "text/turtle".
     * 
     * @return the catalog.
     */
    @GET
    @Produces ({"application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle"})
    public Response get() {

        // A new command is created on each call, so this class keeps no catalog between requests.
        ServiceProviderCatalog catalog = new GetConfigServiceProviderCatalog().call();
        return OslcResponses.ok(catalog).build(request, headers);
    }

}
