package com.dorlenex.oslc.server.services;

import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.server.OslcResponses;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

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

	protected abstract RootServices createRootServices();

}
