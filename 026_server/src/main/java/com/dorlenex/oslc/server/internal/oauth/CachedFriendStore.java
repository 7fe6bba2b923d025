package com.dorlenex.oslc.server.internal.oauth;

import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.oauth.FriendStore;
import com.dorlenex.oslc.server.oauth.model.Friend;

import java.net.URI;
import java.util.Collection;
import java.util.Optional;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;

/**
 * Caches friends by the context of their root services URI, filled in bulk from the delegate.
 */
public class CachedFriendStore implements FriendStore {

  private final Cache<String, Friend> cache = Caches.friends(CachedFriendStore.class.getName());
  
  private final FriendStore delegate;
  
  public CachedFriendStore(FriendStore delegate) {
    this.delegate = delegate;
  }
  
  Optional<Friend> getFriendFor(URI resource) throws ConsumerStoreException {
    // cache is keyed by the context of the friends root services
    String resourceContext = Uris.getContext(resource).toString();
    // On a miss every stored friend is reloaded, so a context with no friend costs a full listing
    // on each call. Friends sharing a context overwrite each other; the last one put wins.
    if (!this.cache.asMap().containsKey(resourceContext)) {
      // context not cached yet, populate the cache from the stored friends
      Collection<Friend> storedFriends = getAllFriends();
      storedFriends.forEach(friend -> this.cache.put(Uris.getContext(friend.getRootServices()).toString(), friend));
    }
    return Optional.ofNullable(this.cache.getIfPresent(resourceContext));
  }
  
  @Override
  public Collection<Friend> getAllFriends() throws ConsumerStoreException {
    return this.delegate.getAllFriends();
  }

  @Override
  public void addFriend(Friend friend) throws ConsumerStoreException {
    // The cache is left untouched when a friend is added.
    this.delegate.addFriend(friend);
  }

  @Override
  public void removeFriend(String identifier) throws ConsumerStoreException {
    this.delegate.removeFriend(identifier);
    // The identifier is not the cache key, so the whole cache is cleared.
    this.cache.invalidateAll();
  }

  @Override
  public void updateFriend(Friend friend) throws ConsumerStoreException {
    this.delegate.updateFriend(friend);
    // The previous root services context is not known here, so the whole cache is cleared.
    this.cache.invalidateAll();
  }
}
