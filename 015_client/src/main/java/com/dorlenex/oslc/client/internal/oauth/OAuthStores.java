package com.dorlenex.oslc.client.internal.oauth;

import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.client.oauth.MissingFriendException;

import java.net.URI;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.oauth.OAuth;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared helpers for OAuth stores: looking up a friend and building signing parameters.
 */
public class OAuthStores {

	static private final Logger LOGGER = LoggerFactory.getLogger(OAuthStores.class);
	
	/**
	 * Retrieve a Friend from a Friend Provider, throwing a OSLC client runtime exception if no such Friend exists.
	 * @param resourceUri The resource URI for which the Friend is desired
	 * @param friendProvider The Friend Provider
	 * @return a Friend
	 * @throws ClientRuntimeException if the Friend Provider does not recognize the resource URI
	 */
	public static Friend verifyFriend(URI resourceUri, FriendProvider friendProvider) throws ClientRuntimeException {
		// An empty result logs the known friends' root services and then throws a
		// ClientRuntimeException wrapping MissingFriendException.
		Optional<Friend> friend = friendProvider.getFriend(resourceUri);
		if (!friend.isPresent()) {
			// The guard avoids building the joined list when warnings are not logged.
			if (LOGGER.isWarnEnabled()) {
				String rootServices = friendProvider.getFriends().stream()
					.map(f -> f.getRootServices().toString())
					.collect(Collectors.joining(", "));
				LOGGER.warn("No friend found to authorize requesting \"{}\", known friends are: [{}]", resourceUri, rootServices);
			}
			throw new ClientRuntimeException(new MissingFriendException(resourceUri));
		}
		return friend.get();
	}

	/**
	 * Create a new List of OAuth parameters, pre-filled with a Nonce parameter (with a random value)
	 * @param parameters The desired parameters, provided as a (key, value) sequence
	 * @return a List containing the specified parameters along with a random Nonce parameter
	 */
	public static List<OAuth.Parameter> newParameterList(String... parameters) {
		// Arguments are alternating key and value. For example, ("oauth_token", "abc") gives
		// [oauth_token=abc, oauth_nonce=<32 hex chars>].
		List<OAuth.Parameter> list = OAuth.newList(parameters);
		// A UUID string has 36 characters. Removing its 4 hyphens leaves 32 hex digits, and each
		// call gives a new nonce.
		String nonce = UUID.randomUUID().toString().replace("-", "");
		list.add(new OAuth.Parameter("oauth_nonce", nonce));
		return list;
	}

	private OAuthStores() {
		// private constructor to prevent instantiation
	}
}
