/*
 * GET /whoami returns the user that OAuthIdentity resolves for the current request, serialized in
 * whichever listed RDF, XML, JSON or Turtle format the request negotiates.
 */
package com.dorlenex.oslc.server.services;

import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

@Path("/whoami")
public class WhoAmIService {
	@Context
	private HttpServletRequest request;
	@Context
	private HttpHeaders headers;
	
	@GET
	@Produces({ OslcMediaType.APPLICATION_RDF_XML, OslcMediaType.APPLICATION_XML, OslcMediaType.TEXT_XML, OslcMediaType.APPLICATION_JSON, OslcMediaType.APPLICATION_JSON_LD, OslcMediaType.TEXT_TURTLE })
	public Response getLogginUser()
	{
		// The identity is looked up from the injected request on every call; the service keeps no
		// user state between requests.
		return OslcResponses.ok(OAuthIdentity.getInstance(request).getUser()).build(request, headers);
	}
}
