/*
 * A JAX-RS resource under /trs that lets administrators work with TRS feeds through
 * TrsFeedManager. It lists feeds with their status, lists a feed's project areas, and starts
 * validate, force-update and rebuild processes. It also fetches, concludes and aborts processes,
 * reads, sets and removes the functional user, and lists the project areas that user can or cannot
 * reach. Every endpoint calls validateAdministratorAccess before any call into TrsFeedManager. Two
 * helpers take a Callable and share the access check and the mapping of exceptions to OslcError
 * responses: startOnFeedAsAdmin returns a Response, and manageProcessOnFeedAsAdmin returns the
 * resource or throws. Process resources get their about URI rebuilt from this class's own @Path
 * templates.
 */
package com.dorlenex.oslc.server.trs.services;

import com.dorlenex.oslc.app.jazz.model.JazzNetProcess;
import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.process.ProjectAreaStore;
import com.dorlenex.oslc.server.process.ProjectAreaStoreException;
import com.dorlenex.oslc.server.trs.ConcurrentTrsProcessException;
import com.dorlenex.oslc.server.trs.MissingTrsFeedException;
import com.dorlenex.oslc.server.trs.MissingTrsFunctionalUserException;
import com.dorlenex.oslc.server.trs.TrsFunctionalUserStoreException;
import com.dorlenex.oslc.server.trs.UnresolvedTrsFunctionalUserException;
import com.dorlenex.oslc.server.trs.internal.nls.Errors;
import com.dorlenex.oslc.server.trs.internal.nls.Messages;
import com.dorlenex.oslc.server.trs.model.DorlenexTrs;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.model.TrsFeedStatus;
import com.dorlenex.oslc.server.trs.model.TrsProcess;
import com.dorlenex.oslc.server.trs.model.TrsProcessStatus;
import com.dorlenex.oslc.server.trs.store.TrsStoreException;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Throwables;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriBuilder;
import jakarta.ws.rs.core.UriInfo;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST service implementation for the TRS feed administration operations.
 */
@Path("/trs")
public class TrsAdminService {

	/**
	 * Handed to OslcResponses.of with each error, and used directly in getFeeds when a feed's
	 * status cannot be resolved.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(TrsAdminService.class);

	/**
	 * Per-request servlet request, used for the administrator check and passed with headers to
	 * every Response build.
	 */
	@Context
	private HttpServletRequest request;

	@Context
	private HttpHeaders headers;

	/**
	 * Supplies the base URI that getProcessUri and getProcessStatusUri extend.
	 */
	@Context
	private UriInfo uriInfo;

	/**
	 * Shared first step of the endpoints; what happens for a caller who is not an administrator is
	 * decided inside OAuthServer.
	 */
	private void validateAdministratorAccess() {
		OAuthServer.getInstance().validateAdministratorAccess(request);
	}

	/**
	 * Joins the base URI, the class path /trs and getProcess's /feed/{id}/process/{process}, then
	 * fills the templates in order of appearance, so feed must come first in build even though it
	 * is the second parameter. For example, feed "f1" and process "p7" give trs/feed/f1/process/p7
	 * under the base URI.
	 */
	private URI getProcessUri(String processId, String feed) {
		UriBuilder builder = uriInfo.getBaseUriBuilder();
		return builder.path(getClass()).path(TrsAdminService.class, "getProcess").build(feed, processId);
	}

	/**
	 * Same as getProcessUri but uses getProcessStatus's template, so the result ends in /status.
	 */
	private URI getProcessStatusUri(String processId, String feed) {
		UriBuilder builder = uriInfo.getBaseUriBuilder();
		return builder.path(getClass()).path(TrsAdminService.class, "getProcessStatus").build(feed, processId);
	}

	@GET
	@Path("/feed")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response getFeeds() {
		validateAdministratorAccess();

		TrsFeedManager manager = TrsFeedManager.getInstance();
		Collection<TrsFeed> feeds = manager.getFeeds();
		// Each feed is given an about URI, a download URI one segment below it, and its status. A
		// failed status lookup is only logged, so that feed is still returned without its status
		// being set.
		feeds.forEach(feed -> {
			URI endpoint = manager.getFeedEndpoint(feed);
			feed.setAbout(endpoint);
			feed.setDownload(UriBuilder.fromUri(endpoint).path("download").build());
			try {
				feed.setStatus(getTrsFeedStatus(feed.getIdentifier()));
			} catch (MissingTrsFeedException | TrsStoreException e) {
				LOGGER.error("Could not resolve the feed status of {}", feed.getIdentifier(), e);
			}
		});

		return OslcResponses.ok(DorlenexTrs.GenericEntities.forTRSFeeds(feeds)).build(request, headers);
	}

	/**
	 * Reads the identity bound to the current thread. If there is none, it throws
	 * TrsStoreException, which inside startOnFeedAsAdmin falls to the generic catch and becomes a
	 * server error.
	 */
	private String getRequestingUserId() throws TrsStoreException {
		OAuthIdentity identity = OAuthIdentity.getThreadInstance().orElseThrow(() -> new TrsStoreException("OSLC application is not properly initialized. Please contact your administrator."));
		return identity.getUser().getIdentifier();
	}

	/**
	 * Returns a builder for the shared feed-not-found 404, so callers can either build a Response
	 * or build an exception to throw.
	 */
	private OslcResponses.OslcResponseBuilder missingTrsFeedResponse(String feed) {
		String message = NLS.bind(Messages.getInstance().TrsAdminService_FEED_NOT_FOUND, feed);
		OslcError error = OslcErrors.notFound(Errors.TrsAdminService_FEED_NOT_FOUND, message).build();
		return OslcResponses.of(error, LOGGER);
	}

	/**
	 * Runs starter after the access check and maps its failures: missing feed to 404, missing
	 * functional user to precondition failed, and a process already running to service unavailable
	 * naming that process's type. The specific catches must stay ahead of the catch of Exception,
	 * or they would never be reached.
	 */
	private Response startOnFeedAsAdmin(String feed, Callable<TrsProcess> starter) {
		validateAdministratorAccess();

		try {
			TrsProcess process = starter.call();
			// The returned process carries an about URI pointing at getProcess for this feed.
			process.setAbout(getProcessUri(process.getIdentifier(), feed));
			return OslcResponses.ok(process).build(request, headers);

		} catch (MissingTrsFeedException e) {
			return missingTrsFeedResponse(feed).build(request, headers);

		} catch (MissingTrsFunctionalUserException e) {
			String message = Messages.getInstance().TrsAdminService_FUNCTIONAL_USER_NOT_FOUND;
			OslcError error = OslcErrors.preconditionFailed(Errors.TrsAdminService_FUNCTIONAL_USER_NOT_FOUND, message).build();
			return OslcResponses.of(error, LOGGER).build(request, headers);

		} catch (ConcurrentTrsProcessException e) {
			String message = NLS.bind(Messages.getInstance().TrsAdminService_EXISTING_PROCESS, e.getCurrentProcess().getProcessType());
			OslcError error = OslcErrors.serviceUnavailable(Errors.TrsAdminService_EXISTING_PROCESS, message).build();
			return OslcResponses.of(error, LOGGER).build(request, headers);

		} catch (Exception e) {
			OslcError error;
			// A TimeoutException anywhere in the cause chain of e selects the timeout message and
			// service unavailable; any other failure becomes a server error with e attached as its
			// cause.
			if (Throwables.getCauseInChain(e, TimeoutException.class).isPresent()) {
				String message = NLS.bind(Messages.getInstance().TrsAdminService_PROCESS_START_TIMEOUT, feed);
				error = OslcErrors.serviceUnavailable(Errors.TrsAdminService_PROCESS_START_TIMEOUT, message).cause(e).build();
			} else {
				String message = NLS.bind(Messages.getInstance().TrsAdminService_PROCESS_START_FAILED, feed);
				error = OslcErrors.serverError(Errors.TrsAdminService_PROCESS_START_FAILED, message).cause(e).build();
			}
			return OslcResponses.of(error, LOGGER).build(request, headers);
		}
	}

	@GET
	@Path("/feed/{id}/project-areas")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response getFeedProjectAreas(@PathParam("id") String feed) {
		validateAdministratorAccess();
		try {
			// Store failures are thrown rather than returned, while a missing feed is returned as
			// a 404 Response.
			Collection<ProjectArea> oslcProjectAreas = TrsFeedManager.getInstance().getFeedProjectAreas(feed);
			return OslcResponses.ok(JazzNetProcess.GenericEntities.forProjectAreas(oslcProjectAreas)).build(request, headers);
		} catch (MissingTrsFeedException e) {
			return missingTrsFeedResponse(feed).build(request, headers);
		} catch (ProjectAreaStoreException | TrsStoreException e) {
			String message = Messages.getInstance().TrsAdminService_TRS_PROJECT_AREA_FETCH_FAILED;
			OslcError error = OslcErrors.serverError(Errors.TrsAdminService_TRS_FEED_PROJECT_AREA_FETCH_FAILED, message).cause(e).build();
			// Thrown rather than returned, so JAX-RS turns the exception into the error response.
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	@POST
	@Path("/feed/{id}/validate")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response validateFeed(@PathParam("id") String feed) {
		return startOnFeedAsAdmin(feed, () -> {

			// Passes an empty project-area set, unlike validateProjectAreas, which requires at
			// least one. getRequestingUserId runs inside the callable, so its failure is mapped by
			// startOnFeedAsAdmin.
			return TrsFeedManager.getInstance().validate(feed, Collections.emptySet(), getRequestingUserId());
		});
	}

	@POST
	@Path("/feed/{id}/validate/project-areas")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response validateProjectAreas(@PathParam("id") String feed, @QueryParam("p") Set<String> projectAreas) {
		// A missing or empty p parameter gets a 400 here, before validateAdministratorAccess runs
		// and before any process is started.
		if (projectAreas == null || projectAreas.isEmpty()) {
			String message = Messages.getInstance().TrsAdminService_VALIDATE_MISSING_PROJECTS;
			OslcError error = OslcErrors.badRequest(Errors.TrsAdminService_VALIDATE_MISSING_PROJECTS, message).build();
			return OslcResponses.of(error, LOGGER).build(request, headers);
		}
		return startOnFeedAsAdmin(feed, () -> {
			return TrsFeedManager.getInstance().validate(feed, projectAreas, getRequestingUserId());

		});
	}

	@POST
	@Path("/feed/{id}/forceUpdate")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response forceUpdateFeedProject(@PathParam("id") String feed, @QueryParam("p") Set<String> projectAreas) {
		// Exactly one distinct project area is required. For example, ?p=a&p=b gives size 2 and a
		// 400, while ?p=a&p=a collapses in the Set to size 1 and is accepted.
		if (projectAreas == null || projectAreas.size() != 1) {
			String message = Messages.getInstance().TrsAdminService_FORCE_UPDATE_NOT_A_SINGLE_PROJECT;
			OslcError error = OslcErrors.badRequest(Errors.TrsAdminService_FORCE_UPDATE_NOT_A_SINGLE_PROJECT, message).build();
			return OslcResponses.of(error, LOGGER).build(request, headers);
		}
		return startOnFeedAsAdmin(feed, () -> {
			return TrsFeedManager.getInstance().forceUpdate(feed, projectAreas, getRequestingUserId());
		});
	}

	@POST
	@Path("/feed/{id}/rebuild")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response rebuildFeed(@PathParam("id") String feed) {
		// Only the feed and the requesting user are passed; no project areas are involved.
		return startOnFeedAsAdmin(feed, () -> {
			return TrsFeedManager.getInstance().rebuild(feed, getRequestingUserId());
		});
	}

	/**
	 * Unwraps the Optional that manager returns; an empty Optional means the process was not
	 * found. Every failure leaves this method as a thrown exception, so callers only handle the
	 * success path.
	 */
	private <T> T manageProcessOnFeedAsAdmin(String feed, String processId, Callable<Optional<T>> manager) {
		validateAdministratorAccess();

		try {
			Optional<T> trsResource = manager.call();
			if (trsResource.isEmpty()) {
				String message = NLS.bind(Messages.getInstance().TrsAdminService_PROCESS_NOT_FOUND, processId);
				OslcError error = OslcErrors.notFound(Errors.TrsAdminService_PROCESS_NOT_FOUND, message).build();
				// This exception is thrown inside the try, so the WebApplicationException catch
				// below must come first. Otherwise the catch of Exception would turn this 404 into
				// a server error.
				throw OslcResponses.of(error, LOGGER).buildException();
			}
			return trsResource.get();


		} catch (WebApplicationException e) {
			throw e; // do not re-handle this type
		} catch (MissingTrsFeedException e) {
			// A missing feed becomes the feed-not-found 404, distinct from the process-not-found
			// 404 above.
			throw missingTrsFeedResponse(feed).buildException();
		} catch (Exception e) {
			OslcError error;
			// Same timeout test as in startOnFeedAsAdmin, but the message names both the process
			// and the feed.
			if (Throwables.getCauseInChain(e, TimeoutException.class).isPresent()) {
				String message = NLS.bind(Messages.getInstance().TrsAdminService_PROCESS_MANAGE_TIMEOUT, processId, feed);
				error = OslcErrors.serviceUnavailable(Errors.TrsAdminService_PROCESS_MANAGE_TIMEOUT, message).cause(e).build();
			} else {
				String message = NLS.bind(Messages.getInstance().TrsAdminService_PROCESS_MANAGE_FAILED, processId, feed);
				error = OslcErrors.serverError(Errors.TrsAdminService_PROCESS_MANAGE_FAILED, message).cause(e).build();
			}
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	@GET
	@Path("/feed/{id}/process/{process}")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response getProcess(@PathParam("id") String feed, @PathParam("process") String process) {
		TrsProcess trsProcess = manageProcessOnFeedAsAdmin(feed, process, () -> TrsFeedManager.getInstance().fetch(process, feed));

		// The about URI uses the identifier held by the fetched process, not the path parameter.
		trsProcess.setAbout(getProcessUri(trsProcess.getIdentifier(), feed));
		return OslcResponses.ok(trsProcess).build(request, headers);
	}

	@GET
	@Path("/feed/{id}/process/{process}/status")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response getProcessStatus(@PathParam("id") String feed, @PathParam("process") String process) {
		TrsProcessStatus trsProcessStatus = manageProcessOnFeedAsAdmin(feed, process, () -> TrsFeedManager.getInstance().fetchStatus(process, feed));

		// Unlike getProcess, the URI is built from the process path parameter, since the status is
		// addressed by that same path.
		trsProcessStatus.setAbout(getProcessStatusUri(process, feed));
		return OslcResponses.ok(trsProcessStatus).build(request, headers);
	}

	@POST
	@Path("/feed/{id}/process/{process}")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response concludeProcess(@PathParam("id") String feed, @PathParam("process") String process) {
		// POST on the process URI concludes it; the requesting user's id is read inside the
		// callable so a missing identity is mapped like any other failure.
		TrsProcess trsProcess = manageProcessOnFeedAsAdmin(feed, process, () -> TrsFeedManager.getInstance().conclude(process, feed, getRequestingUserId()));

		trsProcess.setAbout(getProcessUri(trsProcess.getIdentifier(), feed));
		return OslcResponses.ok(trsProcess).build(request, headers);
	}

	@DELETE
	@Path("/feed/{id}/process/{process}")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response abortProcess(@PathParam("id") String feed, @PathParam("process") String process) {
		// DELETE on the process URI aborts it, using the same error mapping as conclude.
		TrsProcess trsProcess = manageProcessOnFeedAsAdmin(feed, process, () -> TrsFeedManager.getInstance().abort(process, feed, getRequestingUserId()));

		trsProcess.setAbout(getProcessUri(trsProcess.getIdentifier(), feed));
		return OslcResponses.ok(trsProcess).build(request, headers);
	}


	/**
	 * Fetches a feed's status and gives each of its processes an about URI; shared by getFeeds and
	 * getFeedStatus.
	 */
	private TrsFeedStatus getTrsFeedStatus(String feedId) throws MissingTrsFeedException, TrsStoreException {
		TrsFeedStatus status = TrsFeedManager.getInstance().getFeedStatus(feedId);
		status.getProcesses().forEach(process -> process.setAbout(getProcessUri(process.getIdentifier(), feedId)));
		return status;
	}

	@GET
	@Path("/feed/{id}/status")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response getFeedStatus(@PathParam("id") String id) {
		validateAdministratorAccess();

		try {

			return OslcResponses.ok(getTrsFeedStatus(id)).build(request, headers);
		} catch (MissingTrsFeedException e) {
			// A missing feed is returned as a 404 Response, while a store failure below is thrown
			// as a server error.
			return missingTrsFeedResponse(id).build(request, headers);
		} catch (TrsStoreException e) {
			String message = NLS.bind(Messages.getInstance().TrsAdminService_STATUS_FETCH_FAILED, id);
			OslcError error = OslcErrors.serverError(Errors.TrsAdminService_STATUS_FETCH_FAILED, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	@GET
	@Path("/user")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response getFunctionalUser() {
		validateAdministratorAccess();

		try {
			// Error mapping: no functional user configured gives 404, a configured user that
			// cannot be resolved gives 410 Gone, and a store failure gives a server error.
			Person trsFunctionalUser = TrsFeedManager.getInstance().getFunctionalUser(true);
			return OslcResponses.ok(trsFunctionalUser).build(request, headers);
		} catch (MissingTrsFunctionalUserException e) {
			String message = Messages.getInstance().TrsAdminService_TRS_FUNCTIONAL_USER_NOT_FOUND;
			OslcError error = OslcErrors.notFound(Errors.TrsAdminService_TRS_FUNCTIONAL_USER_NOT_FOUND, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		} catch (UnresolvedTrsFunctionalUserException e) {
			String message = Messages.getInstance().TrsAdminService_TRS_FUNCTIONAL_USER_GONE;
			OslcError error = OslcErrors.status(Response.Status.GONE, Errors.TrsAdminService_TRS_FUNCTIONAL_USER_GONE, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		} catch (TrsFunctionalUserStoreException e) {
			String message = Messages.getInstance().TrsAdminService_TRS_FUNCTIONAL_USER_FETCH_FAILED;
			OslcError error = OslcErrors.serverError(Errors.TrsAdminService_TRS_FUNCTIONAL_USER_FETCH_FAILED, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	@PUT
	@Path("/user")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response setFunctionalUser(@QueryParam("identifier") String identifier) {
		validateAdministratorAccess();

		try {
			// A user that cannot be resolved from identifier gives precondition failed; a store
			// failure gives a server error naming the identifier.
			Person newTrsFunctionalUser = TrsFeedManager.getInstance().setFunctionalUser(identifier);
			return OslcResponses.ok(newTrsFunctionalUser).build(request, headers);
		} catch (UnresolvedTrsFunctionalUserException e) {
			String message = NLS.bind(Messages.getInstance().TrsAdminService_TRS_FUNCTIONAL_USER_SET_USER_NOT_FOUND);
			OslcError error = OslcErrors.preconditionFailed(Errors.TrsAdminService_TRS_FUNCTIONAL_USER_SET_USER_NOT_FOUND, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		} catch (TrsFunctionalUserStoreException e) {
			String message = NLS.bind(Messages.getInstance().TrsAdminService_TRS_FUNCTIONAL_USER_SET_FAILED, identifier);
			OslcError error = OslcErrors.serverError(Errors.TrsAdminService_TRS_FUNCTIONAL_USER_SET_FAILED, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	@DELETE
	@Path("/user")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response deleteFunctionalUser() {
		validateAdministratorAccess();

		try {
			// On success the response has no entity.
			TrsFeedManager.getInstance().removeFunctionalUser();
			return OslcResponses.ok().build(request, headers);
		} catch (TrsFunctionalUserStoreException e) {
			String message = Messages.getInstance().TrsAdminService_TRS_FUNCTIONAL_USER_REMOVE_FAILED;
			OslcError error = OslcErrors.serverError(Errors.TrsAdminService_TRS_FUNCTIONAL_USER_REMOVE_FAILED, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	@GET
	@Path("/project-areas")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response getTrsProjectAreas(@QueryParam("forbidden") boolean forbidden) {
		validateAdministratorAccess();

		try {
			// Called with false here, whereas getFunctionalUser passes true.
			Person trsFunctionalUser = TrsFeedManager.getInstance().getFunctionalUser(false);

			Collection<ProjectArea> oslcProjectAreas;

			// as functional user
			oslcProjectAreas = OAuthIdentity.executeImpersonated(trsFunctionalUser, () -> {
				if (forbidden) {
					// return project areas we have no access to
					return ProjectAreaStore.getInstance().getRestrictedOslcProjectAreas();
				} else {
					// return project areas we have access to
					return ProjectAreaStore.getInstance().getAccessibleOslcProjectAreas();
				}
			});

			// Each area is reduced to a new ProjectArea carrying only its URI and title, so no
			// other fields reach the response.
			oslcProjectAreas = oslcProjectAreas.stream().map(pa -> {
				// copy only the URI and the title
				ProjectArea partialPa = new ProjectArea();
				partialPa.setAbout(pa.getAbout());
				partialPa.setTitle(pa.getTitle());
				return partialPa;
			}).toList();

			return OslcResponses.ok(JazzNetProcess.GenericEntities.forProjectAreas(oslcProjectAreas)).build(request, headers);

		} catch (MissingTrsFunctionalUserException | UnresolvedTrsFunctionalUserException e) {
			// A missing or unresolvable functional user means there is no one to impersonate, so
			// the request fails with precondition failed.
			String message = Messages.getInstance().TrsAdminService_TRS_PROJECT_AREA_FUNCTIONAL_USER_NOT_FOUND;
			OslcError error = OslcErrors.preconditionFailed(Errors.TrsAdminService_TRS_PROJECT_AREA_FUNCTIONAL_USER_NOT_FOUND, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		} catch (TrsFunctionalUserStoreException | ProjectAreaStoreException e) {
			String message = Messages.getInstance().TrsAdminService_TRS_PROJECT_AREA_FETCH_FAILED;
			OslcError error = OslcErrors.serverError(Errors.TrsAdminService_TRS_PROJECT_AREA_FETCH_FAILED, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

}
