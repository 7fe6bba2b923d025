package com.dorlenex.oslc.server.services;

import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.internal.nls.util.JsonResourceBundleAggregator;

import jakarta.json.JsonObject;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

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
		JsonObject entity = JsonResourceBundleAggregator.getInstance().getResourceBundle();
		return OslcResponses.ok(entity).build(request, headers);
	}
}
