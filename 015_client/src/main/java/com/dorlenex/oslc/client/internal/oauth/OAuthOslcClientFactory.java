/*
 * Creates OAuth OslcClients that all share this factory's OAuthStore and OAuthHandler. It also
 * sets up the HTTP client so that each redirected request gets an Authorization header computed
 * from the same store and handler. Both collaborators are required at construction and rejected
 * with NullPointerException when null.
 */
package com.dorlenex.oslc.client.internal.oauth;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.internal.AbstractOslcClientFactory;
import com.dorlenex.oslc.client.oauth.OAuthHandler;
import com.dorlenex.oslc.client.oauth.OAuthStore;

import java.util.Objects;
import java.util.function.Function;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.HttpClientBuilder;

public class OAuthOslcClientFactory extends AbstractOslcClientFactory {

	private final OAuthStore oauthStore;
	private final OAuthHandler oauthHandler;

	/**
	 * Constructor
	 * @param oauthStore the OAuth store
	 * @param oauthHandler the OAuth handler
	 */
	public OAuthOslcClientFactory(OAuthStore oauthStore, OAuthHandler oauthHandler) {
		this.oauthStore = Objects.requireNonNull(oauthStore, "OAuthStore must not be null");
		this.oauthHandler = Objects.requireNonNull(oauthHandler, "OAuthHandler must not be null");
	}

	@Override
	public OslcClient create() {
		return new OAuthOslcClient(this, oauthStore, oauthHandler);
	}

	@Override
	protected void configureHttpClient(HttpClientBuilder builder) {
		// The base setup runs first, and the redirect strategy is set after it, so this strategy
		// is the one the builder keeps.
		super.configureHttpClient(builder);
		// The header is computed per redirect request from that request's own method and URI, so
		// the original request's value is not reused for a different target.
		Function<HttpUriRequest, String> authorizationProvider = request -> oauthStore.getAuthorization(request.getMethod(), request.getURI(), oauthHandler);
		builder.setRedirectStrategy(new OAuthRedirectStrategy(authorizationProvider));
	}
}
