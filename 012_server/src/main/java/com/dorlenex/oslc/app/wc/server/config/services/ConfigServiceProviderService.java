/*
 * Publishes the configuration ServiceProvider at /config/provider. A GetConfigServiceProvider
 * command builds the provider, and OslcResponses serializes it in the format chosen from the
 * injected request and headers.
 */
package com.dorlenex.oslc.app.wc.server.config.services;

import com.dorlenex.oslc.app.wc.server.config.command.GetConfigServiceProvider;
import com.dorlenex.oslc.server.OslcResponses;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

/**
 * Service to retrieve the {@link ServiceProvider} resource.
 */
@SuppressWarnings("static-method")
@Path ("/config/provider")
public class ConfigServiceProviderService {

    // Both injected fields exist only to drive content negotiation in OslcResponses.build.
    @Context
    private HttpServletRequest request;
    @Context
    private HttpHeaders headers;

    /**
     * Returns the {@link ServiceProvider} resource as "application/rdf+xml", "application/xml", "text/xml", "application/json" or "text/turtle".
     * 
     * @return the service provider.
     */
    @GET
    @Produces ({"application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle"})
    public Response get() {

        // A new command is created on each call, so this class keeps no provider between requests.
        ServiceProvider serviceProvider = new GetConfigServiceProvider().call();
        return OslcResponses.ok(serviceProvider).build(request, headers);
    }

}
