/*
 * Serves the rehosting task kept by FriendRehostingManager over HTTP: GET reads a task, optionally
 * cut down to its state; POST starts rehosting a previewed task; DELETE concludes it; and GET on
 * the log path streams its log. Each endpoint first calls the private getTask. It answers 501 when
 * there is no manager, checks administrator access, and turns a missing task, a failed lookup or
 * an unrecognized status string into an error response. After that check the endpoints can call
 * Status.valueOf without a guard of their own. The static helpers find the acting user from the
 * OAuth identity and give it an about URI under the person service path.
 */
package com.dorlenex.oslc.server.oauth.services;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.core.FriendRehostingException;
import com.dorlenex.oslc.server.core.FriendRehostingManager;
import com.dorlenex.oslc.server.core.services.PersonService;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.oslc.server.model.Task;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.solstice.core.util.NLS;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.Optional;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;
import jakarta.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/friend/rehost/{taskId}")
public class FriendRehostingService {

	/**
	 * Passed to every OslcResponses error builder, so each error response built here is also
	 * logged through this class's logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(FriendRehostingService.class);

	/**
	 * The injected request is used for the administrator check, the identity lookup and content
	 * negotiation when responses are built.
	 */
	@Context
	private HttpServletRequest request;

	@Context
	private HttpHeaders headers;

	@Context
	private UriInfo uriInfo;

	public static Person getExecutingUser(HttpServletRequest request, UriInfo uriInfo,
			Class<? extends PersonService> personService) throws FriendRehostingException {
		OAuthIdentity identity = OAuthIdentity.getInstance(request);
		if ((identity != null) && (identity.getUser() != null)) {
			Person user = identity.getUser();
			user.setAbout(uriInfo.getBaseUriBuilder().path(personService).path(user.getIdentifier()).build());
			return user;
		}
		// Thrown when the identity or its user is absent; rehost and conclude turn this into a 500
		// response.
		throw new FriendRehostingException("No OAuthIdentity is present, is the application properly configured?");
	}

	/**
	 * Sets the about URI of the user of the current thread's OAuth identity, the same way as
	 * {@link #getExecutingUser(HttpServletRequest, UriInfo, Class)} does. Fails when there is no
	 * identity or the identity has no user.
	 */
	public static void setCurrentUserLocation(UriInfo uriInfo, Class<? extends PersonService> personService) throws FriendRehostingException {
		// Looks the identity up through OAuthIdentity.getThreadInstance rather than through a
		// request, so it works without an HttpServletRequest in hand.
		Optional<OAuthIdentity> identity = OAuthIdentity.getThreadInstance();
		if (identity.isPresent() && (identity.get().getUser() != null)) {
			Person user = identity.get().getUser();
			user.setAbout(uriInfo.getBaseUriBuilder().path(personService).path(user.getIdentifier()).build());
			return;
		}
		throw new FriendRehostingException("No OAuthIdentity is present, is the application properly configured?");
	}

	/**
	 * Gets the managed task while making sure that everything is as expected.
	 * 
	 * @param taskId
	 * @param rehostManager
	 *            ; if invoked with null, then NOT_IMPLEMENTED will be thrown
	 */
	private Task getTask(String taskId, FriendRehostingManager rehostManager) throws WebApplicationException {
		// The manager is checked before the administrator check, so any caller gets 501 when
		// rehosting is not available.
		if (rehostManager == null) {
			String msg = Messages.getInstance().FriendRehostingService_NOT_IMPLEMENTED;
			OslcError error = OslcErrors.status(501, Errors.FriendRehostingService_NOT_IMPLEMENTED, msg).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		// only administrators may access rehosting tasks
		OAuthServer.getInstance().validateAdministratorAccess(request);

		// Only FriendRehostingException is caught below, so the 404 thrown inside the try passes
		// through unchanged.
		Optional<Task> task;
		try {
			task = rehostManager.getTask(taskId);
			// An empty Optional means the manager answered but has no such task, which gives a 404
			// with the taskId in the message.
			if (task.isPresent() == false) {
				String msg = NLS.bind(Messages.getInstance().FriendRehostingService_PROCESS_NOT_FOUND, taskId);
				OslcError error = OslcErrors.notFound(Errors.FriendRehostingService_PROCESS_NOT_FOUND, msg).build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}
		} catch (FriendRehostingException e) {
			// A failed lookup is reported as a 500 that keeps the manager's exception as its
			// cause.
			String msg = NLS.bind(Messages.getInstance().FriendRehostingService_PROCESS_CANNOT_BE_FOUND, taskId);
			OslcError error = OslcErrors.serverError(Errors.FriendRehostingService_PROCESS_CANNOT_BE_FOUND, msg)
					.cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}

		try {
			// Used only as a check. An unknown name makes Enum.valueOf throw
			// IllegalArgumentException and a null status makes it throw NullPointerException; both
			// are caught as RuntimeException and turned into a 500.
			FriendRehostingManager.Status.valueOf(task.get().getStatus());
		} catch (RuntimeException e) {
			String msg = NLS.bind(Messages.getInstance().FriendRehostingService_PROCESS_UNKNOWN_STATUS,
					task.get().getStatus());
			OslcError error = OslcErrors.serverError(Errors.FriendRehostingService_PROCESS_UNKNOWN_STATUS, msg)
					.cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		return task.get();
	}

	/**
	 * Gets a friend re-hosting task
	 * 
	 * @param taskId
	 * @return if {@code state} is set to true, then the title, creation date, creator, description, parent task and
	 *         subtasks of the returned object are null
	 */
	@GET
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
			"text/turtle" })
	public Response getTask(@PathParam("taskId") final String taskId,
			@QueryParam(value = "state") final Boolean stateOnly) {

		// FriendRehostingManager.getInstance may give null, and getTask then answers with 501.
		Task task = getTask(taskId, FriendRehostingManager.getInstance());
		// The Boolean may be null when the query parameter is absent; null or false returns the
		// full task.
		if (stateOnly != null && stateOnly) {
			task.setTitle(null);
			task.setCreated(null);
			task.setCreator(null);
			task.setDescription(null);
			task.setParentTask(null);
			task.setSubtasks(null);
		}
		return OslcResponses.ok(task).build(request, headers);
	}

	/**
	 * Starts the re-hosting of a previewed task. A task that is still previewing is rejected, a task in any other
	 * status is returned as is.
	 * 
	 * @param taskId
	 */
	@POST
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
			"text/turtle" })
	public Response rehost(@PathParam("taskId") final String taskId) {
		FriendRehostingManager manager = FriendRehostingManager.getInstance();
		Task task = getTask(taskId, manager);

		// Cannot fail here, because getTask has already checked the status string.
		FriendRehostingManager.Status taskStatus = FriendRehostingManager.Status.valueOf(task.getStatus());
		// A task still previewing gets 503 Service Unavailable, and nothing is started.
		if (taskStatus == FriendRehostingManager.Status.PREVIEWING) {
			String msg = Messages.getInstance().FriendRehostingService_PREVIEWING;
			OslcError error = OslcErrors.serviceUnavailable(Errors.FriendRehostingService_PREVIEWING, msg).build();
			return OslcResponses.of(error, LOGGER).build(request, headers);
		}
		// Fills the class's {taskId} template with the task identifier. With identifier 42 the URI
		// is the base URI plus friend/rehost/42, so clients can poll it with GET.
		URI rehostingUri = this.uriInfo.getBaseUriBuilder().path(FriendRehostingService.class)
				.build(new Object[] { task.getIdentifier() });
		try {
			// Only PREVIEWED starts rehosting; every other status drops through to a 200 with the
			// same Location.
			if (taskStatus == FriendRehostingManager.Status.PREVIEWED) {
				manager.startRehost(task, getExecutingUser(request, uriInfo, manager.getPersonServiceClass()));
				// 202 Accepted signals that rehosting has started in the background and its
				// progress is read from the Location URI.
				return OslcResponses.accepted().header(HttpHeaders.LOCATION, rehostingUri).build(request, headers);
			}
		} catch (FriendRehostingException e) {
			String msg = NLS.bind(Messages.getInstance().FriendRehostingService_REHOST_CANNOT_START, taskId);
			OslcError error = OslcErrors.serverError(Errors.FriendRehostingService_REHOST_CANNOT_START, msg).cause(e)
					.build();
			return OslcResponses.of(error, LOGGER).build(request, headers);
		}
		return OslcResponses.ok().header(HttpHeaders.LOCATION, rehostingUri).build(request, headers);
	}

	/**
	 * Concludes the friend re-hosting process. A task that is still previewing or re-hosting is rejected.
	 * 
	 * @param taskId
	 */
	@DELETE
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
			"text/turtle" })
	public Response conclude(@PathParam("taskId") final String taskId) {
		FriendRehostingManager manager = FriendRehostingManager.getInstance();
		Task task = getTask(taskId, manager);
		FriendRehostingManager.Status taskStatus = FriendRehostingManager.Status.valueOf(task.getStatus());
		// Both running states get 503, so a task is only concluded once no preview or rehost is in
		// progress.
		if (taskStatus == FriendRehostingManager.Status.PREVIEWING
				|| taskStatus == FriendRehostingManager.Status.REHOSTING) {
			String msg = Messages.getInstance().FriendRehostingService_PROCESS_RUNNING;
			OslcError error = OslcErrors.serviceUnavailable(Errors.FriendRehostingService_PROCESS_RUNNING, msg).build();
			return OslcResponses.of(error, LOGGER).build(request, headers);
		}
		try {
			// The executing user is resolved per call and passed to the manager together with the
			// task.
			manager.conclude(task, getExecutingUser(request, uriInfo, manager.getPersonServiceClass()));
		} catch (FriendRehostingException e) {
			String msg = Messages.getInstance().FriendRehostingService_PROCESS_CANNOT_CONCLUDE;
			OslcError error = OslcErrors.serverError(Errors.FriendRehostingService_PROCESS_CANNOT_CONCLUDE, msg)
					.cause(e).build();
			return OslcResponses.of(error, LOGGER).build(request, headers);
		}
		return OslcResponses.ok().build(request, headers);
	}

	/**
	 * Streams the log of the task to the response, including the logs of its subtasks if {@code includeSubtasks} is
	 * set to true.
	 * 
	 * @param taskId
	 */
	@GET
	@Path("log")
	@Produces({ "text/plain", "application/rdf+xml", "application/xml", "text/xml", "application/json",
			"application/ld+json", "text/turtle" })
	public Response writeTaskLog(@PathParam("taskId") final String taskId,
			@QueryParam("includeSubtasks") @DefaultValue("false") final boolean includeSubtasks) {
		// The task is resolved before streaming starts, so not-found, not-implemented and access
		// errors are sent before any log bytes.
		final FriendRehostingManager manager = FriendRehostingManager.getInstance();
		final Task task = getTask(taskId, manager);

		return Response.ok(new StreamingOutput() {

			@Override
			public void write(OutputStream output) throws IOException, WebApplicationException {
				// Runs only when the JAX-RS runtime writes the entity, after the 200 response has
				// been built. An I/O or manager failure is then raised as a
				// WebApplicationException from inside this callback.
				try {
					manager.writeLog(task, includeSubtasks, output);
				} catch (IOException | FriendRehostingException e) {
					String msg = Messages.getInstance().FriendRehostingService_CANNOT_RETRIEVE_LOG;
					OslcError error = OslcErrors.serverError(Errors.FriendRehostingService_CANNOT_RETRIEVE_LOG, msg)
							.cause(e).build();
					throw OslcResponses.of(error, LOGGER).buildException();
				}
			}
		}).build();
	}
}
