/*
 * Serves GET /core/publisher by running a new GetPublisher command on each request and returning
 * its Publisher in the negotiated OSLC media type.
 */
package com.dorlenex.oslc.app.wc.server.core.services;

import com.dorlenex.oslc.app.wc.server.core.command.GetPublisher;
import com.dorlenex.oslc.server.OslcResponses;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import org.eclipse.lyo.oslc4j.core.model.Publisher;

@Path("/core/publisher")
public class PublisherService {
	
	@Context
	private HttpServletRequest request;

	@Context
	private HttpHeaders headers;
	
	@GET
	@Produces({ "application/rdf+xml", 
			"application/xml", 
			"text/xml", 
			"application/json", 
			"text/turtle"})
	public Response get() {
		Publisher publisher = new GetPublisher().call();
		// OslcResponses builds the response from the injected request and headers, as in the other
		// core services.
		return OslcResponses.ok(publisher).build(request, headers);
	}

}
