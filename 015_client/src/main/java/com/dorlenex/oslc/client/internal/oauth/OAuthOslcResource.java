/*
 * Wraps each request on an OAuth-protected resource. Before sending, authorize ensures an
 * Authorization header: an existing header is kept, otherwise a stored authorization is used,
 * otherwise the client's getAuthorization starts the OAuth dance unless the request attribute
 * disables auto-start. After the response, a 401 leads to one of three outcomes: downstream
 * authorization via the handler, an AuthorizationLoopException, or clearing the stored
 * authorization and resending once. The wasOAuthDanceJustCompleted flag links the two phases, so a
 * 401 that follows a dance this resource started is not retried.
 */
package com.dorlenex.oslc.client.internal.oauth;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.internal.ClientResponseImpl;
import com.dorlenex.oslc.client.internal.OslcResourceImpl;
import com.dorlenex.oslc.client.internal.ResourceInvoker;
import com.dorlenex.oslc.client.internal.requests.HeadersUtils;
import com.dorlenex.oslc.client.oauth.AuthorizationLoopException;
import com.dorlenex.oslc.client.oauth.MissingFriendException;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.util.Optional;

import net.oauth.OAuthException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class OAuthOslcResource extends OslcResourceImpl<OAuthOslcClient> {

	static private final Logger LOGGER = LoggerFactory.getLogger(OAuthOslcResource.class);
	
	private boolean wasOAuthDanceJustCompleted = false;

	OAuthOslcResource(OAuthOslcClient client, URI uri) {
		super(client, uri);
	}

	@Override
	protected Optional<ClientResponse> invokeStarted(String httpMethod) {
		if (authorize(httpMethod)) {
			// Continue as the resource is authorized
			return Optional.empty();
		} else {
			// Mock up a HTTP 401 response
			ClientResponseImpl response = new ClientResponseImpl();
			// When authorize declines, the request is never sent; a synthetic 401 is returned,
			// marked with the auto-start header set to "false".
			response.setStatusCode(401);
			response.getHeaders().add("X-com-dorlenex-oauth-dance-auto-start", Boolean.FALSE.toString());
			return Optional.of(response);
		}
	}

	@Override
	protected ClientResponse invokeCompleted(String httpMethod, ResourceInvoker invoker, ClientResponse response) {
		// A response that HeadersUtils reports as needing Jazz web authentication is turned into a
		// MissingFriendException for this resource's URI, wrapped in ClientRuntimeException.
		if (HeadersUtils.isJazzWebAuthRequired(response)) {
			URI uri = getUriBuilder().build();
			LOGGER.debug("Received HTTP 200 and X-com-ibm-team-repository-web-auth-msg=authrequired for this resource: {}", uri);
			throw new ClientRuntimeException(new MissingFriendException(uri));
		} else if (response.getStatusCode() == 401) {
			response.consumeContent();
			String downstreamAuthorizationURL = response.getHeaders().getFirst("X-jazz-web-oauth-url");
			// When the server names a downstream URL, the handler authorizes there and the
			// original 401 response is still returned; a malformed URL makes URI.create throw
			// IllegalArgumentException.
			if (Strings.nonEmpty(downstreamAuthorizationURL)) {
				try {
					LOGGER.debug("Requesting downstream OAuth user authorization: {}", downstreamAuthorizationURL);
					getClient().getOAuthHandler().downstreamAuthorize(URI.create(downstreamAuthorizationURL));
					LOGGER.debug("Completed downstream OAuth user authorization: {}", downstreamAuthorizationURL);
				} catch (OAuthException e) {
					throw new ClientRuntimeException(e);
				}
			} else if (wasOAuthDanceJustCompleted) {
				throw new ClientRuntimeException(new AuthorizationLoopException());
			} else {
				// The header must be removed first, because authorize returns early when one is
				// present; the resent response is returned without another 401 check.
				getClient().clearAuthorization(this);
				removeHeader("Authorization");
				authorize(httpMethod);
				response = invoker.call();
			}
		}
		return response;
	}

	private boolean authorize(String httpMethod) {
		if (containsHeader("Authorization")) {
			// credentials already present, go ahead
			return true;
		}
		Optional<String> authorization = getClient().getExistingAuthorization(this, httpMethod);
		if (!authorization.isPresent()) {
			// Only a Boolean FALSE attribute stops the dance; an absent attribute or any other
			// value lets it start.
			if (Boolean.FALSE.equals(attribute("X-com-dorlenex-oauth-dance-auto-start"))) {
				// the OAuth dance must not be started automatically for this request
				return false;
			}
			// The flag is set before getAuthorization runs, so it stays true even if that call
			// throws.
			wasOAuthDanceJustCompleted = true;
			authorization = Optional.of(getClient().getAuthorization(this, httpMethod));
		}
		header("Authorization", authorization.get());
		return true;
	}
}
