/*
 * Answers GET /cm/catalog with the service provider catalog built by GetCMServiceProviderCatalog,
 * returned through OslcResponses.ok and built with the injected request and headers.
 */
package com.dorlenex.oslc.app.wc.server.cm.services;

import com.dorlenex.oslc.app.wc.server.cm.command.GetCMServiceProviderCatalog;
import com.dorlenex.oslc.server.OslcResponses;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import org.eclipse.lyo.oslc4j.core.model.ServiceProviderCatalog;

/**
 * Service provider catalog root service.
 */
@Path("/cm/catalog")
public class CMServiceProviderCatalogService {

	/**
	 * Injected per request; request and headers are handed to the response build.
	 */
	@Context
	private HttpServletRequest request;
	@Context
	private HttpServletResponse response;
	@Context
	private HttpHeaders headers;

	@GET
	@Produces({ 
		"application/rdf+xml", 
		"application/xml", 
		"text/xml", 
		"application/json", 
		"text/turtle", 
	})
	public Response getServiceProviderCatalog() {
	    // A new command is created and run on each request, so this class keeps no catalog between
	    // calls.
	    ServiceProviderCatalog catalog = new GetCMServiceProviderCatalog().call();
		return OslcResponses.ok(catalog).build(request, headers);
	}

}
