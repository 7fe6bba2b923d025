/*
 * Answers GET /core/acc/accessContext with OSLC access contexts, serialized by OslcResponses in
 * any of the media types listed in @Produces. A serviceProvider query value selects one access
 * context built by GetAccessContext; without it, the list from GetAccessContextList is returned
 * instead. JAX-RS injects the request and headers for each request, and both are passed to every
 * build call.
 */
package com.dorlenex.oslc.app.wc.server.core.services;

import com.dorlenex.oslc.app.wc.server.core.command.GetAccessContext;
import com.dorlenex.oslc.app.wc.server.core.command.GetAccessContextList;
import com.dorlenex.oslc.core.acc.model.AccessContext;
import com.dorlenex.oslc.core.acc.model.AccessContextList;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

@Path("/core/acc")
public class AccessContextService {
	
	@Context
	private HttpServletRequest request;
	
	@Context 
	private HttpServletResponse response;
	
	@Context
	private HttpHeaders headers;
	
	/**
	 * Used by get for the case with no provider; every call runs a new GetAccessContextList
	 * command.
	 */
	private Response getAccessContextList() {
		AccessContextList accessContextList = new GetAccessContextList().call();
		return OslcResponses.ok(accessContextList).build(request, headers);
	}
	
	@GET
	@Path ("accessContext")
	@Produces({ "application/rdf+xml", 
			"application/xml", 
			"text/xml", 
			"application/json", 
			"text/turtle" })
	public Response get(@QueryParam("serviceProvider") String serviceProviderId) {
		// without a service provider, all access contexts are returned
		if (Strings.isEmpty(serviceProviderId)) {
			return getAccessContextList();
		}
		AccessContext accessContext = new GetAccessContext(serviceProviderId).call();
		return OslcResponses.ok(accessContext).build(request, headers);
	}
	
}
