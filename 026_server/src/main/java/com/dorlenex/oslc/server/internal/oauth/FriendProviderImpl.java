/*
 * Serves friends from a cached friend store and turns client friend objects into server friend
 * resources with icons. Store calls go through onStore, which reports any failure as a server
 * error built with OslcErrors and thrown from OslcResponses, so callers get no checked exception.
 */
package com.dorlenex.oslc.server.internal.oauth;

import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.internal.util.FriendIconFetcher;
import com.dorlenex.oslc.server.oauth.model.Friend;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Friend Provider implementation.
 */
public class FriendProviderImpl implements FriendProvider {

  private static final Logger LOGGER = LoggerFactory.getLogger(FriendProviderImpl.class);
  
  /**
   * Copies identifier, title and root services and maps the consumer token to the consumer key.
   * The read-only flag is kept only when the input is already a server friend.
   */
  private static Friend friendResource(com.dorlenex.oslc.client.oauth.Friend friend) {
    Friend resource = new com.dorlenex.oslc.server.oauth.model.Friend();
    resource.setIdentifier(friend.getIdentifier());
    resource.setTitle(friend.getTitle());
    resource.setRootServices(friend.getRootServices());
    resource.setConsumerKey(friend.getConsumerToken());
    if (friend instanceof Friend) {
      resource.setReadOnly(((Friend)friend).isReadOnly());
    }
    return resource;
  }
  
  /**
   * Converts every friend of the provider first, then runs FriendIconFetcher once over the whole
   * list, using each friend's root services URI.
   */
  public static Collection<Friend> getFriendResources(FriendProvider provider) {
    Collection<Friend> friends = new ArrayList<Friend>();
    for (com.dorlenex.oslc.client.oauth.Friend friend: provider.getFriends()) {
      friends.add(friendResource(friend));
    }
    
    // fetch icons for all friends.
    Function<Friend, Optional<URI>> rootServicesProvider = friend -> Optional.of(friend.getRootServices());
    new FriendIconFetcher<Friend>(friends, rootServicesProvider).run();
    return friends;
  }
  
  private final CachedFriendStore store;

  public FriendProviderImpl(CachedFriendStore store) {
    this.store = Objects.requireNonNull(store, "store cannot be null");
  }

  private <T> T onStore(Callable<T> storeCall) {
    try {
      return storeCall.call();
    } catch (Exception e) {
      String message = "An error occurred while loading the friends from storage";
      OslcError error = OslcErrors.serverError(Errors.FriendProviderImpl_STORE_ERROR, message).cause(e).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }
  }
  
  public Optional<com.dorlenex.oslc.client.oauth.Friend> getFriend(URI resourceURI) {
    Objects.requireNonNull(resourceURI, "Resource URI must not be null");
    // getFriendFor yields an Optional that is unwrapped to null so it fits the generic onStore
    // call, then wrapped again.
    return Optional.ofNullable(onStore(() -> store.getFriendFor(resourceURI).orElse(null)));
  }

  @Override
  public Collection<com.dorlenex.oslc.client.oauth.Friend> getFriends() {
    // The returned collection is a read-only view of what the store gave back.
    return Collections.unmodifiableCollection(onStore(store::getAllFriends));
  }

}
