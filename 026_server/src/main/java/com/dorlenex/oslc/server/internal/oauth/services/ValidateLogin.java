/*
 * Handles a login form submission: after an XSRF token check it hands the user id and password to
 * the configured OAuth application's login. A problem while verifying becomes a 503 plain-text
 * error, rejected credentials become a 409 with the exception's message or a default text. On
 * success an OAuthIdentity for the request is stored in the HTTP session, under its class name,
 * and the response is 204 with no body.
 */
package com.dorlenex.oslc.server.internal.oauth.services;

import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.oslc.server.internal.security.XSRFPrevent;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;
import com.dorlenex.solstice.core.util.Strings;

import java.util.concurrent.Callable;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.core.Response;

import net.oauth.OAuthProblemException;

import org.eclipse.lyo.server.oauth.core.AuthenticationException;
import org.eclipse.lyo.server.oauth.core.OAuthConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidateLogin implements Callable<Response> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ValidateLogin.class);

	private final HttpServletRequest httpRequest;
	private final String id;
	private final String password;

	public ValidateLogin(HttpServletRequest request, String userId, String userPassword) {
		this.httpRequest = request;
		this.id = userId;
		this.password = userPassword;
	}

	@Override
	public Response call() {
		// Runs before the credentials are touched, so a submission without a valid XSRF token
		// never reaches the login call.
		XSRFPrevent.check(this.httpRequest);
		try {
			OAuthConfiguration.getInstance().getApplication().login(this.httpRequest, this.id, this.password);
		} catch (OAuthProblemException ex) {
			return OAuthUtils.respondWithPlainTextError(//
					Response.Status.SERVICE_UNAVAILABLE, "An error occurred while verifying the credentials", ex);
		} catch (AuthenticationException ex) {
			String message = ex.getMessage();
			// An AuthenticationException with a null or empty message would otherwise yield a 409
			// with no readable reason.
			if (Strings.isEmpty(message)) {
				// ensure proper default error message if not set
				message = Messages.getInstance().OslcOAuthService_ERROR_INVALID_USER_PASSWORD;
			}
			return OAuthUtils.respondWithPlainTextError(Response.Status.CONFLICT, message);
		}
		// indicate user authorization in session
		HttpSession session = getSession();
		session.setAttribute(OAuthIdentity.class.getName(), OAuthIdentity.getInstance(this.httpRequest));
		// return success (no data in content)
		return Response.noContent().build();
	}

	private HttpSession getSession() {
		// An existing session is reused under a new session ID, so attributes set on it earlier survive.
		// A new one is created only when none exists.
		HttpSession session = this.httpRequest.getSession(false);
		if (session != null) {
			// Giving the session a new ID at login means an ID issued before authentication does
			// not carry the logged-in identity.
			this.httpRequest.changeSessionId();
			LOGGER.trace("Using existing HTTP session (ID: {}) to set OAuthIdentity after login", session.getId());
		} else {
			session = this.httpRequest.getSession(true);
			LOGGER.trace("Creating new HTTP session (ID: {}) to set OAuthIdentity after login", session.getId());
		}
		return session;
	}

}
