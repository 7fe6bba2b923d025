package com.dorlenex.oslc.app.jira_cloud.broker.cloud.services;

import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraClients;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.AuditEvents;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Errors;
import com.dorlenex.oslc.client.ClientAuthenticationException;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/cloud/lifecycle")
public class ForgeLifecycleService {

	private static final Logger LOGGER = LoggerFactory.getLogger(ForgeLifecycleService.class);
	/**
	 * Environment ids must begin with this prefix. getEnvironmentId keeps only the text after it
	 * and rejects any other id.
	 */
	private static final String ENVIRONMENT_PREFIX = MessageFormat.format("ari:cloud:ecosystem::environment/{0}/", "00000000-0000-0000-0000-000000000000");

	@Context
	private HttpServletRequest request;

	@Context
	private HttpHeaders headers;

	/**
	 * Parses the given JSON text.
	 *
	 * @param json the JSON text to read.
	 * @return the JSON object corresponding to the text.
	 */
	private static JsonObject parse(String json) {
		try (var jsonReader = Json.createReader(new StringReader(json))) {
			return jsonReader.readObject();
		}
	}

	/**
	 * Decodes the given JWT token into its header and payload, both extracted as JSON objects.
	 *
	 * @param jwtToken the JWT token to decode.
	 * @return a JSON object with the 2 following elements:<br>
	 * 		   - the token's header<br>
	 *         - the token's payload
	 */
	private JsonObject decodeJwt(String jwtToken) {
		// Only segments 0 (header) and 1 (payload) are decoded. A token with fewer than two
		// dots-separated segments throws ArrayIndexOutOfBoundsException, which heartbeat answers
		// with 503.
		var parts = jwtToken.split("\\.");
		// JWT segments use the URL-safe Base64 alphabet. Bytes outside it make decode throw
		// IllegalArgumentException.
		var decoder = Base64.getUrlDecoder();
		var builder = Json.createObjectBuilder();
		builder.add("header", parse(new String(decoder.decode(parts[0]))));
		builder.add("payload", parse(new String(decoder.decode(parts[1]))));
		return builder.build();
	}

	/**
	 * Extracts the environment ID from the given JWT token payload.
	 *
	 * @param payload a JWT token payload.
	 * @return the environment ID.
	 */
	private String getEnvironmentId(JsonObject payload) {
		// A missing "app" or "environment" object yields null and then a NullPointerException. A
		// missing "id" makes getString throw. Either way heartbeat answers 503.
		var app = payload.getJsonObject("app");
		var env = app.getJsonObject("environment");
		String id = env.getString("id");
		if (id.startsWith(ENVIRONMENT_PREFIX)) {
			return id.substring(ENVIRONMENT_PREFIX.length());
		}
		// An id without the expected prefix is refused rather than stored under a wrong
		// environment.
		throw new IllegalArgumentException("Unknown environment id format: " + id);
	}

	/**
	 * Tries to refresh the system token for the current cloud instance, using the given system token and authorization header.
	 *
	 * @param systemToken the header {@code x-forge-oauth-system} containing the token to store.
	 * @param authorization the authorization header containing the JWT token to map.
	 */
	private void refreshSystemToken(String systemToken, String authorization) {
		// Checked first, so a missing system token fails before the authorization header is
		// decoded.
		Strings.requireNonEmpty(systemToken, "Missing x-forge-oauth-system token.");

		// the environment ID is read from the invocation token used to perform the request
		var invocationToken = FITValidatorFilter.getInvocationToken(authorization).orElseThrow();
		var fit = decodeJwt(invocationToken);
		var payload = fit.getJsonObject("payload");
		var environment = getEnvironmentId(payload);
		// The token is stored under the environment taken from the invocation token, not from the
		// request body.
		JiraClients.refreshSystemToken(environment, systemToken);
		LOGGER.info("Refreshed system token for cloud {}.", JiraClients.getCloudId());
	}

	/**
	 * Audit failures are only logged, so an install still goes on to refresh the system token.
	 */
	private void logForgeAppInstalled() {
		try {
			var forgeAppInstalledEvent = AuditEvents.forgeAppInstalled();
			LOGGER.info(forgeAppInstalledEvent.getTitle());
			AuditStore.getInstance().store(forgeAppInstalledEvent);
		} catch (Exception e) {
			LOGGER.error("Failed to add audit log for Forge Application installation", e);
		}
	}

	/**
	 * Process the "installation" lifecycle event from the Forge application.<br>
	 * The system token contained in the header {@code x-forge-oauth-system} is used to store the user's environment for later use.
	 *
	 * @return a response with status 200 (OK) on success, otherwise an error response.
	 */
	@POST
	@Path("install")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response installation() {
		// The install is audited before the refresh, so it is recorded even when the refresh then
		// fails.
		logForgeAppInstalled();
		return heartbeat();
	}

	/**
	 * Process the "heartbeat" lifecycle event from the Forge application.<br>
	 * The system token contained in the header {@code x-forge-oauth-system} is used to store the user's environment for later use.
	 *
	 * @return a response with status 200 (OK) on success, otherwise an error response.
	 */
	@POST
	@Path("heartbeat")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response heartbeat() {
		try {
			refreshSystemToken(headers.getHeaderString("x-forge-oauth-system"), headers.getHeaderString(HttpHeaders.AUTHORIZATION));
		} catch (ClientAuthenticationException e) {
			var error = OslcErrors.badRequest(Errors.ForgeLifecycleService_INVALID_SYSTEM_TOKEN, "Invalid token").cause(e).build();
			return OslcResponses.of(error, LOGGER).build(request, headers);
		} catch (WebApplicationException e) {
			throw e;
		} catch (RuntimeException e) {
			LOGGER.error("Failed to refresh system token.", e);
			return Response.status(Response.Status.SERVICE_UNAVAILABLE).build();
		}
		return Response.ok().build();
	}
}
