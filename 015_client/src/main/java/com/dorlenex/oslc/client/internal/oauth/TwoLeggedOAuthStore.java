/*
 * Builds OAuth Authorization header values for two-legged requests. For a resource URI it finds
 * the matching Friend, reads the realm from that friend's cached root services document, and signs
 * a request message with the friend's consumer credentials and a fresh nonce. IOException,
 * URISyntaxException and OAuthException are rethrown as ClientRuntimeException; a missing friend
 * surfaces as ClientRuntimeException from verifyFriend.
 */
package com.dorlenex.oslc.client.internal.oauth;

import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.client.requests.cache.RootServicesCache;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthServiceProvider;

class TwoLeggedOAuthStore {

	private final FriendProvider friendProvider;

	TwoLeggedOAuthStore(FriendProvider friendProvider) {
		this.friendProvider = friendProvider;
	}

	String getAuthorization(String httpMethod, URI resourceUri) {
		try {
			Friend friend = OAuthStores.verifyFriend(resourceUri, friendProvider);
			return getAuthorization(httpMethod, resourceUri, friend);
		} catch (IOException | URISyntaxException | OAuthException e) {
			throw new ClientRuntimeException(e);
		}
	}
	
	private String getAuthorization(String httpMethod, URI resourceUri, Friend friend) throws IOException, OAuthException, URISyntaxException {
		String realm = RootServicesCache.getInstance().getRootServices(friend.getRootServices()).getOAuthRealmName();
		// With no arguments, the list holds only oauth_nonce: a random UUID with its dashes
		// stripped, which is 32 hex characters.
		List<OAuth.Parameter> parameters = OAuthStores.newParameterList();
		// The message is signed over the HTTP method, the full resource URI string and these
		// parameters.
		OAuthMessage message = createOAuthAccessor(friend).newRequestMessage(httpMethod, resourceUri.toString(), parameters);
		return message.getAuthorizationHeader(realm);
	}

	private OAuthAccessor createOAuthAccessor(Friend friend) {
		OAuthServiceProvider provider = new OAuthServiceProvider("unused-request-token", "unused-user_authorization", "unused-access-token");
		// The friend's consumer token is passed as the consumer key, and its consumer secret as
		// the secret.
		OAuthConsumer consumer = new OAuthConsumer("", friend.getConsumerToken(), friend.getConsumerSecret(), provider);
		OAuthAccessor accessor = new OAuthAccessor(consumer);
		accessor.accessToken = "";
		return accessor;
	}
}
