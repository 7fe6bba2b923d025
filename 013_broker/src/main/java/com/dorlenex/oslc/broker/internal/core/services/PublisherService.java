/*
 * Answers GET /publisher with the publisher description that the broker's resource factory
 * creates. It hands the injected request and headers to OslcResponses to build the response in one
 * of the listed RDF, XML, JSON or Turtle types.
 */
package com.dorlenex.oslc.broker.internal.core.services;

import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.server.OslcResponses;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import org.eclipse.lyo.oslc4j.core.model.Publisher;

@Path("/publisher")
public class PublisherService {
    
    /**
     * JAX-RS injects this for each request.
     */
    @Context
    private HttpServletRequest request;
    
    @Context
    private HttpHeaders headers;
    
    @GET
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response getPublisher() {
        Publisher publisher = Broker.getInstance().getResourceFactory().createPublisher();
        return OslcResponses.ok(publisher).build(request, headers);
    }
}
