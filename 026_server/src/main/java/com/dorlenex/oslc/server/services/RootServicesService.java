/*
 * Abstract JAX-RS resource at /rootservices. Each GET calls the subclass's createRootServices,
 * returns the result in RDF/XML or XML, and sets the Content-Location header to the object's about
 * URI.
 */
package com.dorlenex.oslc.server.services;

import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.server.OslcResponses;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

@Path("/rootservices")
public abstract class RootServicesService
{
    @Context private HttpServletRequest request;
    @Context private HttpHeaders headers;
    @Context private HttpServletResponse response;

    public RootServicesService()
    {
        super();
    }

	/**
	 * Get the root services
	 */
    @GET
    @Produces({OslcMediaType.APPLICATION_RDF_XML, OslcMediaType.APPLICATION_XML, OslcMediaType.TEXT_XML})
	public Response getRootServices()
	{
	    RootServices rootServices = createRootServices();
        return OslcResponses.ok(rootServices).header(HttpHeaders.CONTENT_LOCATION, rootServices.getAbout()).build(this.request, this.headers);
	}

	/**
	 * Called once per GET. The returned object's getAbout value becomes the Content-Location
	 * header, so it is expected to be non-null.
	 */
	protected abstract RootServices createRootServices();

}
