/*
 * Lets any authenticated user, with no administrator check, authorize an OAuth request token. call
 * runs the XSRF check and authenticates the user if needed, returning any authentication response
 * other than 200 unchanged. It then asks the token strategy from OAuthConfiguration to mark the
 * token authorized for this request, answering 204 on success. A rejected token becomes a 409 that
 * names the OAuth problem, and other OAuth or runtime failures become a 500.
 */
package com.dorlenex.oslc.server.internal.oauth.services;

import com.dorlenex.oslc.server.internal.security.XSRFPrevent;
import com.dorlenex.oslc.server.oauth.OAuthServer;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;

import java.io.IOException;
import java.util.concurrent.Callable;

import net.oauth.OAuthException;
import net.oauth.OAuthProblemException;

import org.eclipse.lyo.server.oauth.core.OAuthConfiguration;

/**
 * Service that approves a request token by a user
 */
public class ApproveRequestToken implements Callable<Response> {

	private final HttpServletRequest httpRequest;
	private final HttpServletResponse httpResponse;
	private final String requestToken;

	public ApproveRequestToken(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String requestToken) {
		this.httpRequest = httpRequest;
		this.httpResponse = httpResponse;
		this.requestToken = requestToken;
	}

	@Override
	public Response call() throws IOException, ServletException {
		XSRFPrevent.check(httpRequest);
		
		try {
			// authenticate the user if not already authenticated & keep track of the authentication response if it is not OK
			if (!OAuthServer.getInstance().getApplication().isAuthenticated(httpRequest)) {
				Response response = OAuthUtils.checkAuthentication(httpRequest, httpResponse);
				if (response.getStatus() != Status.OK.getStatusCode()) {
					return response;
				}
			}
		} catch (WebApplicationException e) {
			// Rethrown ahead of the RuntimeException clause, which would otherwise catch it and
			// replace its status with a 500.
			throw e;
		} catch (RuntimeException e) {
			return OAuthUtils.respondWithPlainTextError(Status.INTERNAL_SERVER_ERROR, "An error occurred while approving the OAuth connection", e);
		}
			
		try {
			// The servlet request is passed along with the token, so the strategy can associate
			// the authorization with the current user's session.
			OAuthConfiguration.getInstance().getTokenStrategy().markRequestTokenAuthorized(httpRequest, requestToken);
			return Response.noContent().build();
		} catch (WebApplicationException e) {
			throw e;
		} catch (OAuthProblemException e) {
			return OAuthUtils.respondWithPlainTextError(Status.CONFLICT, "OAuth request token is rejected: " + e.getProblem(), e);
		} catch (OAuthException | RuntimeException e) {
			return OAuthUtils.respondWithPlainTextError(Status.INTERNAL_SERVER_ERROR, "An error occurred while authorizing the OAuth request.", e);
		}
	}
}
