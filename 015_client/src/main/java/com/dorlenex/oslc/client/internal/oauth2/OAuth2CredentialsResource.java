/*
 * A resource tied to an OAuth2CredentialsClient that reports the start and completion of each
 * invocation to that client. It supplies no response of its own when the call starts, and it
 * returns the completed response unchanged.
 */
package com.dorlenex.oslc.client.internal.oauth2;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.internal.OslcResourceImpl;
import com.dorlenex.oslc.client.internal.ResourceInvoker;

import java.net.URI;
import java.util.Optional;

class OAuth2CredentialsResource extends OslcResourceImpl<OAuth2CredentialsClient> {

	OAuth2CredentialsResource(OAuth2CredentialsClient client, URI uri) {
		super(client, uri);
	}

	@Override
	protected Optional<ClientResponse> invokeStarted(String httpMethod) {
		getClient().invokeStarted(this);
		return Optional.empty();
	}

	@Override
	protected ClientResponse invokeCompleted(String httpMethod, ResourceInvoker invoker, ClientResponse response) {
		getClient().invokeCompleted(this, response);
		return response;
	}

}
