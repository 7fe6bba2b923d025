/*
 * Implements the client OAuth handler by throwing a RedirectOAuthException that carries the
 * authorization URI, so the caller can redirect instead of blocking. createCallback builds the URI
 * that the authorization server returns to, adding the root services URI, the verifier id and,
 * when one is set, an encoded redirect location. getRedirectLocation supplies that location only
 * for requests that accept HTML.
 */
package com.dorlenex.oslc.server.oauth;

import com.dorlenex.oslc.client.oauth.OAuthHandler;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcRequests;

import java.net.URI;
import java.util.Optional;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriBuilder;

import net.oauth.OAuthException;

import org.slf4j.LoggerFactory;

public class RedirectOAuthHandler implements OAuthHandler {

	/**
	 * Returns the full request URI when the request accepts text/html, else null, in which case
	 * the callback gets no redirect parameter.
	 */
	public static URI getRedirectLocation(HttpServletRequest request) {
		if (OslcRequests.of(request).isAccepted(MediaType.TEXT_HTML_TYPE)) {
			return OslcRequests.of(request).getFullUri();
		}
		return null;
	}
	
	private final URI callbackLocation;
	private final Optional<URI> redirectLocation;
	
	public RedirectOAuthHandler(URI callbackLocation) {
		this.callbackLocation = callbackLocation;
		this.redirectLocation = Optional.empty();
	}
	
	public RedirectOAuthHandler(URI callbackLocation, URI redirectLocation) {
		this.callbackLocation = callbackLocation;
		// ofNullable lets callers pass the null from getRedirectLocation directly.
		this.redirectLocation = Optional.ofNullable(redirectLocation);
	}
	
	@Override
	public URI createCallback(RootServices rootServices, String verifierId) {
		try {
			UriBuilder builder = Uris.builder(this.callbackLocation)
					.queryParam("rootServices", rootServices.getAbout().toString())
					.queryParam("verifierId", verifierId);
			if (this.redirectLocation.isPresent()) {
				builder.queryParam("redirect", Uris.encode(this.redirectLocation.get()));
			}
			return builder.build();
		} catch (RuntimeException e) {
			String message = "Invalid callback location";
			LoggerFactory.getLogger(RedirectOAuthHandler.class).error(message, e);
			throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity(message).build());
		}
	}
	
	@Override
	public void authorize(RootServices rootServices, URI authorizationUri) throws OAuthException {
		throw new RedirectOAuthException(authorizationUri);
	}
	
	@Override
	public void downstreamAuthorize(URI authorizationUri) throws OAuthException {
		throw new RedirectOAuthException(authorizationUri, true);
	}
	
}
