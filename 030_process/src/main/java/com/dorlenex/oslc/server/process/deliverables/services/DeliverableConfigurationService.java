package com.dorlenex.oslc.server.process.deliverables.services;

import com.dorlenex.oslc.app.jazz.ccm.model.Deliverable;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.internal.deliverables.services.GetDeliverableConfiguration;
import com.dorlenex.oslc.server.process.internal.deliverables.services.GetDeliverableConfigurations;
import com.dorlenex.oslc.server.process.internal.deliverables.services.UpdateDeliverableConfiguration;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Collection;
import java.util.function.Function;

import org.eclipse.lyo.oslc4j.core.model.Link;

/**
 * Service managing global configuration of deliverables.
 */
@Path("/process/project-area/{projectAreaId}/gc/deliverable")
public abstract class DeliverableConfigurationService {

	/**
	 * Only the first 50 deliverables, in the order the query returns them, are sent back. The rest
	 * are dropped with no sign of truncation.
	 */
	private final static int RETRIEVE_LIMIT = 50;

	/**
	 * Injected by the JAX-RS runtime for the current request. Both fields are passed down to the
	 * operations and the response builder.
	 */
	@Context
	private HttpServletRequest request;

	@Context
	private HttpHeaders headers;

	/**
	 * Retrieves a range of deliverables.
	 * 
	 * @param projectAreaId
	 *            the project area identifier
	 * @param pattern
	 *            when specified filters results matching the specified pattern
	 * @param mappingType
	 *            when specified filters results matching the specified mapping type
	 * @return deliverables
	 */
	@GET
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json",
			"application/ld+json", "text/turtle" })
	public Response getDeliverableConfigurations(@PathParam("projectAreaId") String projectAreaId,
			@QueryParam("pattern") String pattern, @QueryParam("mapping-type") String mappingType) {

		// The factory comes from the concrete subclass, so URI form may differ per deployment or
		// per request.
		Function<String, URI> uriFactory = getDeliverableUriFactory(request);
		Collection<Deliverable> deliverables = new GetDeliverableConfigurations(projectAreaId, pattern, mappingType, uriFactory,
				request).call();

		// limit results
		return OslcResponses.ok(deliverables.stream().limit(RETRIEVE_LIMIT).toArray(Deliverable[]::new)).build(request, headers);
	}

	/**
	 * Retrieves a deliverable with its configuration.
	 * 
	 * @param projectAreaId
	 *            the project area identifier
	 * @param deliverableId
	 *            the deliverable identifier
	 * @return the deliverable
	 */
	@GET
	@Path("{deliverableId}")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json",
			"application/ld+json", "text/turtle" })
	public Response getDeliverableConfiguration(@PathParam("projectAreaId") String projectAreaId,
			@PathParam("deliverableId") String deliverableId) {

		Function<String, URI> uriFactory = getDeliverableUriFactory(request);
		Deliverable deliverable = new GetDeliverableConfiguration(projectAreaId, deliverableId, uriFactory, request).call();
		// The entity is serialized into whichever listed media type the request headers select.
		return OslcResponses.ok(deliverable).build(request, headers);
	}

	/**
	 * Updates a deliverable's configuration.
	 * 
	 * @param projectAreaId
	 *            the project area identifier
	 * @param deliverableId
	 *            the deliverable identifier
	 * @return the deliverable
	 */
	@PUT
	@Path("{deliverableId}")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json",
			"application/ld+json", "text/turtle" })
	public Response updateDeliverableConfiguration(@PathParam("projectAreaId") String projectAreaId,
			@PathParam("deliverableId") String deliverableId) {

		// Only the configuration link of the request body is passed on. The deliverable to update
		// is always the one named by the path.
		Deliverable requestDeliverable = OslcStreams.toEntity(Deliverable.class, request, headers);
		Link configuration = requestDeliverable.getConfiguration();

		Function<String, URI> uriFactory = getDeliverableUriFactory(request);
		Deliverable deliverable = new UpdateDeliverableConfiguration(projectAreaId, deliverableId, configuration, uriFactory,
				request).call();
		return OslcResponses.ok(deliverable).build(request, headers);
	}

	/**
	 * Returns a factory of deliverable URIs (builds a URI from the deliverable identifier).
	 * 
	 * @param request
	 *            an HTTP request, can be used to adapt to current request data (application URI, etc.)
	 * @return the factory from deliverable identifier to corresponding URI
	 */
	abstract protected Function<String, URI> getDeliverableUriFactory(HttpServletRequest request);

}
