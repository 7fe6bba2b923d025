/*
 * Receives Jira Cloud event webhooks for issues, versions and projects under /cloud/event. Each
 * endpoint parses the JSON body on the request thread and maps the Jira event-type string to
 * CREATED, MODIFIED or DELETED. It then hands the nested resource object to a consumer on a new
 * thread and answers 200 at once, whatever the background work does. Project events also keep
 * ProjectCache and DomainProjectAreas in step with Jira.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.cloud.services;

import com.dorlenex.oslc.app.jira_cloud.broker.client.ProjectCache;
import com.dorlenex.oslc.app.jira_cloud.broker.trs.TrsEventHandlers;
import com.dorlenex.oslc.app.jira_cloud.client.model.Issue;
import com.dorlenex.oslc.app.jira_cloud.client.model.Project;
import com.dorlenex.oslc.app.jira_cloud.client.model.Version;
import com.dorlenex.oslc.server.process.types.DomainProjectAreas;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.time.Instant;
import java.time.temporal.ChronoField;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/cloud/event")
public class EventsListenerService {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(EventsListenerService.class);

	@Context
	private HttpServletRequest request;

	@Context
	private HttpHeaders headers;

	@POST
	@Path("issue")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response onIssueEvent() {
		// Of the issue event strings, only deletion is mapped in getResourceEventType, so only
		// deletions reach the issue handler.
		return handleEventOf("issue", (event, payload) -> TrsEventHandlers.ISSUE.accept(event, new Issue(payload)));
	}

	@POST
	@Path("version")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response onVersionEvent() {
		return handleEventOf("version", (event, payload) -> TrsEventHandlers.VERSION.accept(event, new Version(payload)));
	}

	@POST
	@Path("project")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response onProjectEvent() {
		// Restored projects arrive as CREATED and soft-deleted ones as DELETED. On create and
		// modify the cache is updated before the handlers run, so they can look the project up.
		return handleEventOf("project", (event, payload) -> {
			Project project = new Project(payload);
			switch (event) {
			case CREATED:
				ProjectCache.getInstance().put(project);
				DomainProjectAreas.accept(project.getId());
				break;
			case MODIFIED:
				ProjectCache.getInstance().put(project);
				TrsEventHandlers.PROJECT.accept(event, project);
				break;
			case DELETED:
				ProjectCache.getInstance().remove(project);
				DomainProjectAreas.invalidate(project.getId());
				break;
			default:
				break;
			}
		});
	}
	
	private Response handleEventOf(String resource, BiConsumer<ResourceEvent.Type, JsonObject> eventConsumer) {
		// A body that cannot be parsed, or that has no string eventType, throws here before any
		// response is built, so Jira gets an error instead of 200.
		JsonObject eventPayload = getEventPayload();
		String eventType = eventPayload.getString("eventType");
		LOGGER.debug("Handling {} event of {}", eventType, resource);
		
		Optional<ResourceEvent.Type> resourceEventType = getResourceEventType(eventType);
		if (resourceEventType.isPresent()) {
			// using a new thread to release the request immediately and return a 200 to Jira Cloud 
			new Thread(null, () -> {
				try {
					// The resource name doubles as the JSON member holding the entity, for example
					// "project" in a project event.
					eventConsumer.accept(resourceEventType.get(), eventPayload.getJsonObject(resource));
				} catch (RuntimeException e) {
					// Only RuntimeException is caught; the 200 has already been sent, so failures
					// show up only in this log.
					LOGGER.error("Could not process the cloud {} {} event", resource, eventType, e);
				}
			}, getThreadName(), 0, false).start();
		} else {
			LOGGER.debug("unknown event for {} <{}> ignored", resource, eventType);
		}
		return Response.ok().build();
	}

	private String getThreadName() {
		// The suffix is the millisecond within the current second (0 to 999), so names can repeat;
		// it only helps tell threads apart in logs.
		int currentMillisecondOfSecond = Instant.now().get(ChronoField.MILLI_OF_SECOND);
		return "cloud-event-thread-" + currentMillisecondOfSecond;
	}

	private JsonObject getEventPayload() {
		// Consumes the whole request body, which can be read only once; any failure is wrapped as
		// IllegalArgumentException.
		try (JsonReader reader = Json.createReader(request.getInputStream())) {
			return reader.readObject();
		} catch (Exception ex) {
			throw new IllegalArgumentException("Could not parse the cloud event payload", ex);
		}
	}
	
	private Optional<ResourceEvent.Type> getResourceEventType(String cloudEventType) {
		switch (cloudEventType) {
		// issue
		case "avi:jira:deleted:issue":
			return Optional.of(ResourceEvent.Type.DELETED);
		// project
		case "avi:jira:created:project":
		case "avi:jira:restored:project":
			return Optional.of(ResourceEvent.Type.CREATED);
		case "avi:jira:deleted:project":
		case "avi:jira:softdeleted:project":
			return Optional.of(ResourceEvent.Type.DELETED);
		case "avi:jira:updated:project":
			return Optional.of(ResourceEvent.Type.MODIFIED);
		// version
		case "avi:jira:created:version":
			return Optional.of(ResourceEvent.Type.CREATED);
		case "avi:jira:updated:version":
			return Optional.of(ResourceEvent.Type.MODIFIED);
		case "avi:jira:deleted:version":
			return Optional.of(ResourceEvent.Type.DELETED);
		default:
			// Unmapped types are logged at debug level by the caller and still answered with 200.
			return Optional.empty(); // we don't care about that event
		}
	}
}
