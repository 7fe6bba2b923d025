/*
 * Runs the browser login against Jira Cloud OAuth in three requests that share one HTTP session.
 * dispatch stores the validated callback URI in the session and renders a page pointing to the
 * Jira authorization page. access checks the returned code and state and exchanges the code for an
 * access token. When the token changed it stores a new OAuthIdentity under its class name, then
 * renews the session and redirects to the stored callback. finish invalidates the session. access
 * depends on dispatch having run in the same session, because the callback is read back from it.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.core.services;

import com.dorlenex.oslc.app.jira_cloud.broker.JiraBroker;
import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraClients;
import com.dorlenex.oslc.app.jira_cloud.broker.client.OAuthStates;
import com.dorlenex.oslc.app.jira_cloud.broker.core.JiraParameters;
import com.dorlenex.oslc.app.jira_cloud.broker.core.OAuthCloudUser;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Errors;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Messages;
import com.dorlenex.oslc.app.jira_cloud.broker.oauth.JiraOAuthApplication;
import com.dorlenex.oslc.app.jira_cloud.client.model.AccessToken;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.ContextParameters;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;
import com.dorlenex.oslc.server.util.TemplateRenderer;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.json.Json;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/login")
public class LoginDispatcherService {

	private static final Logger LOGGER = LoggerFactory.getLogger(LoginDispatcherService.class);
	/**
	 * Used both as the query parameter name read by dispatch and as the session attribute key that
	 * carries the callback to access.
	 */
	public static final String PARAMETER_LOGIN_CALLBACK = "callback";

	// Jira OAuth scopes requested when the user authorizes access
	private static final String SCOPES = "read:jira-user write:jira-work read:jira-work offline_access read:me";

	@Context
	private HttpServletRequest request;

	@Context
	private HttpHeaders headers;

	@GET
	@Path("/dispatch")
	@Produces(MediaType.TEXT_HTML)
	public Response dispatch() {
		HttpSession session = request.getSession(true);
		applySessionTimeout(session);
		var callback = RequestParameters.of(request).getRequiredURI(PARAMETER_LOGIN_CALLBACK);
		// The callback is validated before it is stored, and access validates it again after
		// reading it back from the session.
		JiraOAuthApplication.validateLoginCallback(request, callback);
		session.setAttribute(PARAMETER_LOGIN_CALLBACK, callback);

		// The same integration callback URI is used for the authorization page and for the code
		// exchange in access, as OAuth 2.0 expects the redirect URI to match between the two
		// requests.
		var uriFactory = JiraBroker.getInstance().getURIFactory();

		// get Jira OAuth authorization page, allowing the user to login and agree for access
		var jiraAuthorizationPage = JiraClients.getUserAuthorizationPage(
				session,
				uriFactory.getOAuthIntegrationCallback(),
				SCOPES);
		var data = Json.createObjectBuilder()
				.add("jiraAuthorizationPage", jiraAuthorizationPage.toString())
				.build();
		return TemplateRenderer.of(LoginDispatcherService.class.getResource("login-dispatcher-template.html"))
				.replaceJson("$js-parameters$", data)
				.build()
				.call();
	}

	@GET
	@Path("/access")
	@Produces(MediaType.TEXT_HTML)
	public Response access() {
		var code = request.getParameter("code");
		// A missing or empty code is answered with 502 Bad Gateway, returned rather than thrown,
		// before the session is even looked up.
		if (Strings.isEmpty(code)) {
			var messages = Messages.getInstance();
			var msg = messages.LoginDispatcherService_MISSING_OAUTH_CODE;
			var desc = messages.LoginDispatcherService_MISSING_OAUTH_CODE_DESCRIPTION;
			OslcError error = OslcErrors.status(Response.Status.BAD_GATEWAY, Errors.LoginDispatcherService_MISSING_OAUTH_CODE, msg)
					.description(desc)
					.build();
			return OslcResponses.of(error, LOGGER).build(request, headers);
		}

		// The session is looked up without creating one, so an expired session fails with 401
		// instead of continuing with an empty one.
		var session = assertSession();
		// The state check comes before the code exchange, so a state that does not match the
		// session gets 400 and no token is requested.
		if (!OAuthStates.verify(request, session)) {
			var msg = Messages.getInstance().LoginDispatcherService_INVALID_OAUTH_STATE;
			OslcError error = OslcErrors.badRequest(Errors.LoginDispatcherService_INVALID_OAUTH_STATE, msg).build();
			return OslcResponses.of(error, LOGGER).build(request, headers);
		}

		var callback = (URI) session.getAttribute(PARAMETER_LOGIN_CALLBACK);
		JiraOAuthApplication.validateLoginCallback(request, callback);

		var uriFactory = JiraBroker.getInstance().getURIFactory();
		var accessToken = JiraClients.exchangeOAuthCode(code, uriFactory.getOAuthIntegrationCallback());

		// If exchangeOAuthCode throws, this line is not reached and the callback stays in the
		// session.
		session.removeAttribute(PARAMETER_LOGIN_CALLBACK);

		var userIdentity = (OAuthIdentity) session.getAttribute(OAuthIdentity.class.getName());
		// An existing identity is kept when its access token equals the new one; otherwise a new
		// OAuthCloudUser holding the access and refresh tokens is authenticated and stored.
		if (wasAccessTokenUpdated(accessToken, userIdentity)) {
			var user = new OAuthCloudUser(accessToken.getAccessToken(), accessToken.getRefreshToken());
			session.setAttribute(OAuthIdentity.class.getName(), getUserIdentity(user, callback));
		}

		// Must follow the identity update, since renewal copies the current attributes into the
		// new session.
		renewSession(session);

		// redirect to the callback given when the login was dispatched
		return Response.seeOther(callback).build();
	}

	private HttpSession assertSession() {
		var session = request.getSession(false);
		if (session == null) {
			String msg = Messages.getInstance().LoginDispatcherService_EXPIRED_USER_BROKER_SESSION;
			OslcError error = OslcErrors.unauthorized(Errors.LoginDispatcherService_EXPIRED_USER_BROKER_SESSION, msg).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		return session;
	}

	/**
	 * Triggers change of JSESSIONID cookie as prevention from session fixation.
	 *
	 * @param existingSession
	 *            An active session
	 * @return The new session
	 */
	private HttpSession renewSession(HttpSession existingSession) {
		// Attributes are copied before invalidate, because the servlet API does not allow reading
		// attributes from an invalidated session.
		@SuppressWarnings("unchecked")
		Map<String, Object> attributes = Collections.list(existingSession.getAttributeNames()).stream().collect(Collectors.toMap(Function.identity(), existingSession::getAttribute));
		var existingSessionId = existingSession.getId();

		existingSession.invalidate(); // invalidation of the existing session regenerates the JSESSIONID value
		var newSession = request.getSession();
		// The new session starts with the container's default idle interval, so the configured
		// timeout is applied again.
		applySessionTimeout(newSession);
		attributes.forEach(newSession::setAttribute);
		LOGGER.trace("Renewed HTTP session from {} to {}", existingSessionId, newSession.getId());
		return newSession;
	}

	/**
	 * Converts the configured minutes to seconds, so 30 becomes 1800; when the parameter is absent
	 * the session keeps its current interval.
	 */
	private void applySessionTimeout(HttpSession session) {
		Optional<Integer> minutes = JiraParameters.BROKER_SESSION_TIMEOUT.getValue(ContextParameters.of(request));
		minutes.ifPresent(timeout -> {
			int previousInterval = session.getMaxInactiveInterval();
			session.setMaxInactiveInterval(timeout * 60);
			LOGGER.debug("HTTP session {} idle timeout changed from {}s to {}s", session.getId(), previousInterval, session.getMaxInactiveInterval());
		});
	}

	/**
	 * Returns true when the session holds no cloud user or access token yet, and otherwise only
	 * when the stored access token differs from the new one; refresh tokens are not compared.
	 */
	private boolean wasAccessTokenUpdated(AccessToken accessToken, OAuthIdentity userIdentity ) {
		var cloudUser = JiraClients.getCloudUser(userIdentity);
		Optional<String> oldToken = cloudUser.map(OAuthCloudUser::getAccessToken);
		if (oldToken.isEmpty()) {
			return true;
		} else {
			return !Objects.equals(oldToken.get(), accessToken.getAccessToken());
		}
	}

	private OAuthIdentity getUserIdentity(OAuthCloudUser user, URI callback) {
		user.setIdentifier("--myself--");
		// WebApplicationException is a RuntimeException, so its clause must come first. A rejected
		// site becomes a 303 redirect to the access-rejected location for this callback, and other
		// web exceptions are rethrown unchanged. Any other runtime failure becomes 401 with the
		// original exception as its cause.
		try {
			return JiraOAuthApplication.authenticate(user);
		} catch (WebApplicationException e) {
			if (JiraOAuthApplication.isSiteAccessRejected(e)) {
				throw new WebApplicationException(createAccessRejectedResponse(callback));
			} else {
				throw e;
			}
		} catch (RuntimeException e) {
			var messages = Messages.getInstance();
			var msg = messages.LoginDispatcherService_USER_IDENTITY_FAILED;
			var desc = messages.LoginDispatcherService_MISSING_OAUTH_CODE_DESCRIPTION;
			OslcError error = OslcErrors.unauthorized(Errors.LoginDispatcherService_USER_IDENTITY_FAILED, msg)
					.description(desc)
					.cause(e)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	private Response createAccessRejectedResponse(URI callback) {
		URI location = JiraBroker.getInstance().getURIFactory().getAccessRejected(callback);
		return Response.seeOther(location).build();
	}

	@GET
	@Path("/finish")
	@Produces(MediaType.APPLICATION_JSON)
	public Response finish() {
		// getSession(false) keeps finish from creating a session only to invalidate it; the answer
		// is 200 whether or not a session existed.
		Optional.ofNullable(request.getSession(false)).ifPresent(HttpSession::invalidate);
		return Response.ok().build();
	}

}
