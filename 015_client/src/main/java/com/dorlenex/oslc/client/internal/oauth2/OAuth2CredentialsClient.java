/*
 * Adds a bearer Authorization header built from the factory's access token to a resource, and
 * turns a 401 response into an authentication failure after releasing its content.
 */
package com.dorlenex.oslc.client.internal.oauth2;

import com.dorlenex.oslc.client.ClientAuthenticationException;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.internal.AbstractOslcClient;
import com.dorlenex.oslc.client.internal.nls.Messages;

import java.net.URI;

/**
 * An OSLC client authenticated with OAuth2 bearer credentials.
 */
class OAuth2CredentialsClient extends AbstractOslcClient {

	OAuth2CredentialsClient(OAuth2CredentialsClientFactory factory) {
		super(factory);
	}

	@Override
	protected OslcResource createResource(URI uri) {
		return new OAuth2CredentialsResource(this, uri);
	}

	void invokeStarted(OslcResource resource) {
		// The cast holds because the only constructor takes an OAuth2CredentialsClientFactory; the
		// token is read from the factory on every call, not cached here.
		resource.header("Authorization", "Bearer " + ((OAuth2CredentialsClientFactory) getFactory()).getAccessToken());
	}

	void invokeCompleted(OslcResource resource, ClientResponse response) {
		int statusCode = response.getStatusCode();
		// Only 401 counts as a rejected token; every other status, 403 included, returns without
		// action.
		if (401 == statusCode) {
			// release the response content before failing
			response.consumeContent();

			throw new ClientAuthenticationException(Messages.getInstance(this).OAuth2Messages_ACCESS_TOKEN_REJECTED);
		}
	}
}
