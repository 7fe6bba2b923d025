package com.dorlenex.oslc.server.oauth;

import java.io.IOException;
import java.net.URI;
import java.util.Optional;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.core.Response;

import org.eclipse.lyo.server.oauth.core.Application;
import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;
import org.eclipse.lyo.server.oauth.core.utils.UnauthorizedException;

/**
 * getTwoLeggedOAuthIdentity keeps "not available for this consumer" (empty) apart from "refused"
 * (UnauthorizedException).
 */
public interface OAuthApplication extends Application {

	/**
	 * @param request HTTP request
	 */
	public Response logout(HttpServletRequest request);

	/**
	 * Send an UNAUTHORIZED error back to the client.
	 * @param request HTTP request
	 * @param response HTTP response
	 */
	void sendUnauthorized(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException;

	/**
	 * @param request the HTTP servlet request.
	 * @param consumer the OAuth consumer.
	 * @return the identity, could be absent if two-legged OAuth is not available for specified consumer.
	 * @throws UnauthorizedException if the request is not authorized for the specified consumer.
	 */
	Optional<OAuthIdentity> getTwoLeggedOAuthIdentity(HttpServletRequest request, LyoOAuthConsumer consumer) throws UnauthorizedException;

	/**
	 * @param request the HTTP servlet request.
	 * @param referrer URL the user should be redirect to just after login.
	 * @return login page address
	 */
	URI getLoginUri(HttpServletRequest request, URI referrer);

}
