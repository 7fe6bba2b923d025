/*
 * Signs each outgoing request with the client's two-legged authorization unless an Authorization
 * header is already set, and never blocks the request. After a 401, it makes sure the response
 * carries X-com-dorlenex-oauth-two-legged-authenticate, copying the WWW-Authenticate value into
 * it.
 */
package com.dorlenex.oslc.client.internal.oauth;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.internal.OslcResourceImpl;
import com.dorlenex.oslc.client.internal.ResourceInvoker;

import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Optional;

class TwoLeggedOAuthOslcResource extends OslcResourceImpl<TwoLeggedOAuthOslcClient> {

	TwoLeggedOAuthOslcResource(TwoLeggedOAuthOslcClient client, URI uri) {
		super(client, uri);
	}

	@Override
	protected Optional<ClientResponse> invokeStarted(String httpMethod) {
		if (!containsHeader("Authorization")) {
			String authorization = getClient().getAuthorization(this, httpMethod);
			header("Authorization", authorization);
		}
		// continue as the resource is authorized
		return Optional.empty();
	}

	@Override
	protected ClientResponse invokeCompleted(String httpMethod, ResourceInvoker invoker, ClientResponse response) {
		if (response.getStatusCode() == Response.Status.UNAUTHORIZED.getStatusCode()) {
			// when missing, mark the 401 response with the two-legged header, holding the WWW-Authenticate challenge if any
			Optional<String> twoLeggedAuthenticate = Optional.ofNullable(response.getHeaders().getFirst("X-com-dorlenex-oauth-two-legged-authenticate"));
			// An existing header is left untouched; a 401 without WWW-Authenticate gets the header
			// with an empty value.
			if (!twoLeggedAuthenticate.isPresent()) {
				Optional<String> wwwAuthenticate = Optional.ofNullable(response.getHeaders().getFirst("WWW-Authenticate"));
				response.getHeaders().putSingle("X-com-dorlenex-oauth-two-legged-authenticate", wwwAuthenticate.orElse(""));
			}
		}
		return response;
	}
}
