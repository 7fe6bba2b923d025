/*
 * Creates two-legged OAuth clients that share one TwoLeggedOAuthStore built from the given
 * FriendProvider. The same store signs redirected requests through OAuthRedirectStrategy.
 */
package com.dorlenex.oslc.client.internal.oauth;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.internal.AbstractOslcClientFactory;
import com.dorlenex.oslc.client.oauth.FriendProvider;

import java.util.Objects;
import java.util.function.Function;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.HttpClientBuilder;

public class TwoLeggedOAuthOslcClientFactory extends AbstractOslcClientFactory {

	private final TwoLeggedOAuthStore oauthStore;

	/**
	 * Constructor
	 * @param friendProvider the Friend provider
	 */
	public TwoLeggedOAuthOslcClientFactory(FriendProvider friendProvider) {
		// The check runs before the store is built, so a null provider fails here rather than on
		// first use.
		Objects.requireNonNull(friendProvider, "FriendProvider must not be null");
		oauthStore = new TwoLeggedOAuthStore(friendProvider);
	}

	@Override
	public OslcClient create() {
		return new TwoLeggedOAuthOslcClient(this, oauthStore);
	}

	@Override
	protected void configureHttpClient(HttpClientBuilder builder) {
		super.configureHttpClient(builder);
		// The friend is looked up for the redirect URI; a target that no friend covers throws
		// ClientRuntimeException from the store.
		Function<HttpUriRequest, String> authorizationProvider = request -> oauthStore.getAuthorization(request.getMethod(), request.getURI());
		builder.setRedirectStrategy(new OAuthRedirectStrategy(authorizationProvider));
	}
}
