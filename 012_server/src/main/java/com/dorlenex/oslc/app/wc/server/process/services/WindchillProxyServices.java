/*
 * Adds a proxy endpoint that reports the global configuration status of an artifact as JSON. The
 * oid parameter is required and is checked by OslcErrorUtils.assertRequiredParameter before any
 * work is done. urlresourceGC is passed on unchecked to the GetGcStatus command together with the
 * request, and the result of its call becomes the body of the OK response.
 */
package com.dorlenex.oslc.app.wc.server.process.services;

import com.dorlenex.oslc.app.wc.server.common.util.OslcErrorUtils;
import com.dorlenex.oslc.app.wc.server.process.command.GetGcStatus;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.services.ProxyService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

@Path("proxy")
public class WindchillProxyServices extends ProxyService {

	@Context
	private HttpServletRequest request;

	@Context
	private HttpHeaders headers;

	@GET
	@Path("/artifactGcContext")
	@Produces("application/json")
	public Response getGcResource(@QueryParam("urlresourceGC") String urlresourceGC,
			@QueryParam("oid") String oid) {

		// check required parameters
		OslcErrorUtils.assertRequiredParameter("oid", oid);

		// return the configuration based on selected link
		return OslcResponses
				.ok(new GetGcStatus(urlresourceGC, oid, request).call()).build(request, headers);
	}
}
