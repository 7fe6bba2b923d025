/*
 * Project area endpoints under /process/projectArea for Windchill containers, with the work
 * delegated to ProjectAreaService. The two GET methods on the root path differ only in the media
 * type they produce, so JAX-RS chooses between the RDF/JSON representation and the HTML home page
 * from the Accept header. The protected hooks supply the Windchill-specific parts: the project
 * area is built by the GetProjectArea command from the container id, and the home page is the
 * Windchill page of the service provider, always built with an empty configuration context. The gc
 * overrides only call the inherited read and write of the project area's configuration, and they
 * add the JAX-RS annotations and media types for the gc subpath.
 */
package com.dorlenex.oslc.app.wc.server.process.services;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.app.wc.server.common.URIFactory;
import com.dorlenex.oslc.app.wc.server.process.command.GetProjectArea;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.services.ProjectAreaService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;

@Path("/process/projectArea")
public class WindchillProjectAreaService extends ProjectAreaService {

	@Context
	private HttpServletRequest request;

	@Context
	private HttpServletResponse response;

	@Context
	private HttpHeaders headers;

	@GET
	@Produces({ "application/rdf+xml", "application/xml", "text/xml",
			"application/json", "text/turtle" })
	public Response get(@QueryParam("serviceProvider") String serviceProviderId) {
		return super.getProjectArea(serviceProviderId);
	}

	@GET
	@Produces({ "text/html" })
	public Response getHtml(@QueryParam("serviceProvider") String serviceProviderId) {
		return super.getProjectAreaHome(serviceProviderId);
	}

	protected ProjectArea getProjectArea(ApplicationContainer container) {
		return new GetProjectArea(container.getId()).call();
	}

	protected URI getProjectAreaHome(ApplicationContainer container) {
		return URIFactory.getInstance().getWindchillPageOfServiceProvider(container.getId(), ConfigContext.empty());
	}

	@Override
	@GET
	@Path("gc")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml",
			"application/json", "application/ld+json", "text/turtle" })
	public Response getConfiguration(@QueryParam("projectAreaId") String projectAreaId) {
		return super.getConfiguration(projectAreaId);
	}

	@Override
	@PUT
	@Path("gc")
	@Consumes({ "application/rdf+xml", "application/xml", "text/xml",
			"application/json", "application/ld+json", "text/turtle" })
	@Produces({ "application/rdf+xml", "application/xml", "text/xml",
			"application/json", "application/ld+json", "text/turtle" })
	public Response setConfiguration(@QueryParam("projectAreaId") String projectAreaId) {
		return super.setConfiguration(projectAreaId);
	}

}
