package com.dorlenex.oslc.client.internal.oauth;

import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.internal.AbstractOslcClient;

import java.net.URI;

import net.oauth.OAuthProblemException;

/**
 * An OSLC client session authenticated with 2-legged OAuth.
 */
class TwoLeggedOAuthOslcClient extends AbstractOslcClient {

	private final TwoLeggedOAuthStore oauthStore;

	/**
	 * Creates an OSLC client implementing 2-legged OAuth authentication.
	 * 
	 * @param oauthStore the store of keys and secrets
	 */
	TwoLeggedOAuthOslcClient(TwoLeggedOAuthOslcClientFactory factory, TwoLeggedOAuthStore oauthStore) {
		super(factory);
		this.oauthStore = oauthStore;
	}

	@Override
	protected OslcResource createResource(URI uri) {
		return new TwoLeggedOAuthOslcResource(this, uri);
	}

	// --------------------------------------------------------------------------
	// This part is internal

	String getAuthorization(OslcResource resource, String httpMethod) {
		try {
			URI resourceUri = resource.getUriBuilder().build();
			return oauthStore.getAuthorization(httpMethod, resourceUri);
		} catch (ClientRuntimeException e) {
			// An OAuthProblemException cause is rewrapped with a message from OAuthMessages;
			// anything else is rethrown unchanged.
			Throwable cause = e.getCause();
			if (cause instanceof OAuthProblemException) {
				throw new ClientRuntimeException(OAuthMessages.createOAuthProblemException(this, (OAuthProblemException) cause));
			}
			throw e;
		}
	}
}
