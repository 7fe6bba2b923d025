package com.dorlenex.oslc.client.internal.oauth;

import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.internal.AbstractOslcClient;
import com.dorlenex.oslc.client.oauth.OAuthHandler;
import com.dorlenex.oslc.client.oauth.OAuthStore;

import java.net.URI;
import java.util.Optional;

import net.oauth.OAuthProblemException;

/**
 * An OSLC client session authenticated with 3-legged OAuth.
 */
class OAuthOslcClient extends AbstractOslcClient {

	private final OAuthStore oauthStore;
	private final OAuthHandler oauthHandler;

	/**
	 * Creates an OSLC client implementing OAuth authentication.
	 * 
	 * @param oauthStore the store of OAuth authorizations
	 * @param oauthHandler the user-defined handler used when requesting authorizations
	 */
	OAuthOslcClient(OAuthOslcClientFactory factory, OAuthStore oauthStore, OAuthHandler oauthHandler) {
		super(factory);
		this.oauthStore = oauthStore;
		this.oauthHandler = oauthHandler;
	}

	@Override
	protected OslcResource createResource(URI uri) {
		return new OAuthOslcResource(this, uri);
	}

	// --------------------------------------------------------------------------
	// This part is internal

	/**
	 * Returns the user-defined handler used when requesting authorizations.
	 */
	OAuthHandler getOAuthHandler() {
		return oauthHandler;
	}

	/**
	 * Obtains or requests a new OAuth authorization.
	 */
	String getAuthorization(OslcResource resource, String httpMethod) {
		// An OAuthProblemException wrapped in a ClientRuntimeException is rewrapped with a message
		// from OAuthMessages; any other failure is rethrown unchanged.
		try {
			// The store keys the authorization on the HTTP method and on the URI built from the
			// resource's current builder state.
			URI resourceURI = resource.getUriBuilder().build();
			return oauthStore.getAuthorization(httpMethod, resourceURI, oauthHandler);
		} catch (ClientRuntimeException e) {
			Throwable cause = e.getCause();
			if (cause instanceof OAuthProblemException) {
				throw new ClientRuntimeException(OAuthMessages.createOAuthProblemException(this, (OAuthProblemException) cause));
			}
			throw e;
		}
	}

	/**
	 * Returns an existing authorization, if any.
	 */
	Optional<String> getExistingAuthorization(OslcResource resource, String httpMethod) {
		// Unlike getAuthorization, no handler is passed, so the store is not given a way to
		// request a new authorization here.
		try {
			URI resourceURI = resource.getUriBuilder().build();
			return oauthStore.getExistingAuthorization(httpMethod, resourceURI);
		} catch (ClientRuntimeException e) {
			// Same unwrapping as getAuthorization, so callers see one message format for OAuth
			// problems.
			Throwable cause = e.getCause();
			if (cause instanceof OAuthProblemException) {
				throw new ClientRuntimeException(OAuthMessages.createOAuthProblemException(this, (OAuthProblemException) cause));
			}
			throw e;
		}
	}

	/**
	 * Only the URI is passed, so the authorization is cleared regardless of HTTP method.
	 */
	void clearAuthorization(OslcResource resource) {
		URI uri = resource.getUriBuilder().build();
		oauthStore.clearAuthorization(uri);
	}
}
