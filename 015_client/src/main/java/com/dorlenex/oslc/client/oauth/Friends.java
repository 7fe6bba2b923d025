package com.dorlenex.oslc.client.oauth;

import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.client.ResponseConversionException;
import com.dorlenex.oslc.client.internal.oauth.FriendImpl;
import com.dorlenex.oslc.client.internal.oauth.FriendProviderImpl;
import com.dorlenex.oslc.client.requests.GetRootServices;
import com.dorlenex.oslc.core.model.RootServices;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

/**
 * Static factory methods only; instances cannot be created.
 */
public class Friends {
    
	/**
	 * Creates a {@link Friend} with an access to its rootServices document, using a consumer token and consumer secret.
	 * The host of the root services URI is used as title.
	 * 
	 * @param rootServices the root services document of the OSLC server (not null)
	 * @param consumerToken the consumer token (not null)
	 * @param consumerSecret the consumer secret (not null)
	 * @return the created Friend
	 * @see #createFriend(String, URI, String, String)
	 */
	public static Friend createFriend(URI rootServices, String consumerToken, String consumerSecret) {
		// This check has to happen here because getHost() would fail first. A URI without a host,
		// such as "urn:x", passes it, but the call below then rejects the null title.
		Objects.requireNonNull(rootServices, "Root Services must not be null");
		return createFriend(rootServices.getHost(), rootServices, consumerToken, consumerSecret);
	}
    
	/**
	 * Creates a {@link Friend} with an access to its rootServices document, using a consumer token and consumer secret.
	 * 
	 * @param title the title of the provider (not null)
	 * @param rootServices the URI of the root services (not null)
	 * @param consumerToken the consumer token (not null)
	 * @param consumerSecret the consumer secret (not null)
	 * @return the created Friend
	 */
	public static Friend createFriend(String title, URI rootServices, String consumerToken, String consumerSecret) {
		Objects.requireNonNull(title, "Title must not be null");
		Objects.requireNonNull(rootServices, "Root Services must not be null");
		Objects.requireNonNull(consumerToken, "Consumer token must not be null");
		Objects.requireNonNull(consumerSecret, "Consumer secret must not be null");
		return new FriendImpl(title, rootServices, consumerToken, consumerSecret);
	}

	/**
	 * Creates a {@link FriendProvider} (an object providing {@link Friend Friends}) that contains the given Friends.
	 */
	public static FriendProvider createFriendProvider(Friend... friends) {
		// Arrays.asList wraps the varargs array without copying it. A null array throws
		// NullPointerException, while null elements are not checked here.
		return new FriendProviderImpl(Arrays.asList(friends));
	}
	
	/**
	 * Creates a {@link FriendProvider} (an object providing {@link Friend Friends}) that contains the given Friends.
	 */
	public static FriendProvider createFriendProvider(Collection<? extends Friend> friends) {
		// The collection is passed on as is, with no null check at this level.
		return new FriendProviderImpl(friends);
	}

	/**
	 * Gets the root services object from the given location.
	 * <p>
	 * If root services cannot be fetched, null is returned.
	 * 
	 * @param uri the URL where the root services document of the Jazz application is located
	 * @return the root services, or null if root services cannot be fetched 
	 */
	@Deprecated(since = "1.11.0", forRemoval = false)
	public static RootServices getRootServices(URI uri) {
		return getRootServices(uri, RootServices.class);
	}

	/**
	 * Gets the root services object from the given location.
	 * <p>
	 * If root services cannot be fetched, null is returned.
	 * 
	 * @param uri the URL where the root services document of the Jazz application is located
	 * @param type the class to instantiate with information from the returned root services
	 * @return the class instantiated with information from the returned root services, or null if root services cannot be fetched 
	 */
	@Deprecated(since = "1.11.0", forRemoval = false)
	public static <T extends RootServices> T getRootServices(URI uri, Class<T> type) {
		// Only these two exceptions are turned into null; other runtime exceptions still reach the
		// caller.
		try {
			return new GetRootServices<T>(uri, type).call();
		} catch (ClientWebException | ResponseConversionException e) {
			return null;
		}		
	}

	private Friends() {
		// utility class
	}
}
