/*
 * Resource that reports the start and end of every request to its CredentialsOslcClient.
 * invokeStarted returns no response, and invokeCompleted returns the given response unchanged.
 */
package com.dorlenex.oslc.client.internal;

import com.dorlenex.oslc.client.ClientResponse;

import java.net.URI;
import java.util.Optional;

class CredentialsOslcResource extends OslcResourceImpl<CredentialsOslcClient> {

	CredentialsOslcResource(CredentialsOslcClient client, URI uri) {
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
