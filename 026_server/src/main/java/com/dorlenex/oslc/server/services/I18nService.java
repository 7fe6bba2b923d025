/*
 * GET /i18n/messages returns a JSON object taken from the shared resource bundle aggregator,
 * wrapped in an OK response that is built against the current request and its headers.
 */
package com.dorlenex.oslc.server.services;

import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.internal.nls.util.JsonResourceBundleAggregator;

import jakarta.json.JsonObject;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

@Path("/i18n")
public class I18nService
{
    @Context private HttpServletRequest request;
    @Context private HttpHeaders headers;

	@Path("/messages")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getMessages()
	{
		// The singleton is asked for the bundle on every call; this method does no caching of its
		// own.
		JsonObject entity = JsonResourceBundleAggregator.getInstance().getResourceBundle();
		return OslcResponses.ok(entity).build(request, headers);
	}
}
