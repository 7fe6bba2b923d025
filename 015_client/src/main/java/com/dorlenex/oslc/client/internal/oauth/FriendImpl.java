package com.dorlenex.oslc.client.internal.oauth;

import com.dorlenex.oslc.client.oauth.Friend;

import java.net.URI;

/**
 * Immutable holder of a friend's title, root services URI and consumer credentials. No argument is
 * checked for null.
 */
public class FriendImpl implements Friend {

	private final String title;
	private final URI rootServices;
	private final String consumerSecret;
	private final String consumerToken;

	/**
	 * Constructor
	 * @param title The title of the Friend
	 * @param rootServices The URI of the root services document
	 * @param consumerToken The consumer token for this friend
	 * @param consumerSecret The consumer secret for this friend
	 */
	public FriendImpl(String title, URI rootServices, String consumerToken, String consumerSecret) {
		this.title = title;
		this.rootServices = rootServices;
		// The constructor takes the token before the secret. Keep callers in that order, since
		// both are plain strings and a swap would not be caught.
		this.consumerSecret = consumerSecret;
		this.consumerToken = consumerToken;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public URI getRootServices() {
		return rootServices;
	}

	@Override
	public String getConsumerToken() {
		return consumerToken;
	}

	@Override
	public String getConsumerSecret() {
		return consumerSecret;
	}
}
