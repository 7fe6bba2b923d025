/*
 * Exposes the broker's JAX-RS link operations by overriding the generic linking service: listing a
 * resource's links with GET link, deleting one link with DELETE link, and the hook that records a
 * local link. Each handler checks its required query parameters and then hands the work to a
 * one-shot endpoint object, built around the servlet request and run with call(). The request and
 * headers fields are injected per request by the JAX-RS runtime and are shared by these handlers.
 */
package com.dorlenex.oslc.broker.internal.process.links.services;

import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.LinkingType;
import com.dorlenex.oslc.server.process.links.model.LinkSet;
import com.dorlenex.oslc.server.process.links.services.LinkingService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.model.Link;

public class BrokerLinkingService extends LinkingService {

	@Context
	private HttpServletRequest request;

	@Context
	private HttpHeaders headers;

	public BrokerLinkingService() {
		super();
	}

	@Override
	protected void createLocalLink(ApplicationArtifact artifact, ApplicationContainer container, LinkingType linkingType, Link remoteResource, ConfigContext configuration,
			HttpServletRequest request) {
		// The container and configuration arguments are not passed on; the endpoint proxifies the
		// remote link and adds it to the artifact itself.
		new CreateLocalLinkEndpoint(artifact, linkingType, remoteResource, request).call();
	}

	@Override
	@GET
	@Path("link")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
			"text/turtle" })
	public Response getLocalLinks(@QueryParam("resource") URI resourceLocation) {
		// A missing resource parameter is rejected before any artifact lookup happens.
		RequestParameters.requireNonNull(resourceLocation, "resource");
		LinkSet linkSet = new GetLinkSetEndpoint(resourceLocation, request).call();
		// The link set is serialized with the injected request and headers, which carry the Accept
		// header used to choose among the listed media types.
		return OslcResponses.ok(linkSet).build(request, headers);
	}

	@Override
	@DELETE
	@Path("link")
	public void deleteLink(@QueryParam("resource") URI resourceLocation, @QueryParam("link-type") URI propertyDefinition,
			@QueryParam("target") URI linkTarget, @QueryParam("forceLocalDelete") boolean forceLocalDelete) {
		// All three URIs must be present. An absent forceLocalDelete becomes false, because JAX-RS
		// gives a missing primitive boolean query parameter its default value.
		RequestParameters.requireNonNull(resourceLocation, "resource");
		RequestParameters.requireNonNull(propertyDefinition, "link-type");
		RequestParameters.requireNonNull(linkTarget, "target");
		new DeleteLinkEndpoint(resourceLocation, propertyDefinition, linkTarget, forceLocalDelete, request).call();
	}
}
