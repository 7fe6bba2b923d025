/*
 * Keeps one process-wide cache of OSLC publishers keyed by URI, fetching a publisher with
 * GetPublisher on a miss and giving callers the result of Resources.clone instead of the stored
 * instance. The friend-based lookup chains FriendProvider, RootServicesCache and this cache: the
 * friend supplies the root services URI, and the root services supply the publisher URI.
 */
package com.dorlenex.oslc.client.requests.cache;

import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.client.requests.GetPublisher;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;
import com.dorlenex.oslc.core.model.Resources;
import com.dorlenex.oslc.core.model.RootServices;

import java.net.URI;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.Publisher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PublisherCache implements ResourceCache<URI> {

	private static final Logger LOGGER = LoggerFactory.getLogger(PublisherCache.class);
	private static PublisherCache instance;
	private final Cache<URI, Publisher> cache;

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls cannot build two
	 * caches.
	 */
	public static synchronized PublisherCache getInstance() {
		if (instance == null) {
			instance = new PublisherCache();
		}
		return instance;
	}

	private PublisherCache() {
		cache = Caches.publisher();
	}

	@Override
	public void invalidate(URI key) {
		cache.invalidate(key);
	}

	@Override
	public void invalidateAll() {
		cache.invalidateAll();
	}

	public void update(URI uri, Publisher publisher) {
		LOGGER.debug("Updating publisher in cache {}", uri);
		cache.put(uri, publisher);
	}

	public Publisher getPublisher(URI uri) {
		Publisher publisher = cache.getIfPresent(uri);
		if (publisher == null) {
			LOGGER.debug("Refreshing publisher in cache: {}", uri);
			// If GetPublisher throws, nothing is stored, so the next call fetches again.
			publisher = new GetPublisher(uri).get();
			cache.put(uri, publisher);
		}

		return Resources.clone(publisher);
	}

	public Optional<Publisher> getPublisher(FriendProvider friendProvider, URI resourceURI) {
		Optional<Friend> friend = friendProvider.getFriend(resourceURI);
		if (friend.isPresent()) {
			// This can throw the failure RootServicesCache holds for that URI rather than
			// returning empty.
			RootServices rootServices = RootServicesCache.getInstance().getRootServices(friend.get().getRootServices());
			if (rootServices.getPublisher() != null) {
				return Optional.of(getPublisher(rootServices.getPublisher()));
			}
		}
		return Optional.empty();
	}

}
