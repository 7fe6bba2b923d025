/*
 * Lists the friends found by GetGlobalConfigurationFriend as server friend resources, split into
 * reachable and offline ones. Reachable friends are marked OK and get icons through
 * FriendIconFetcher, after their root services pass through getAllowedRootServices. Offline
 * friends are marked OFFLINE and carry the lookup error when one is recorded. The result holds the
 * reachable friends first, then the offline ones.
 */
package com.dorlenex.oslc.server.internal.oauth;

import com.dorlenex.oslc.app.jazz.requests.GetGlobalConfigurationFriend;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.client.requests.ResourceRequest;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.oslc.server.internal.security.SsrfGuard;
import com.dorlenex.oslc.server.internal.util.FriendIconFetcher;
import com.dorlenex.oslc.server.oauth.model.Friend;
import com.dorlenex.oslc.server.oauth.model.FriendState;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public class GetGlobalConfigurationFriends implements ResourceRequest<Collection<Friend>> {

  private final FriendProvider friendProvider;
  private final HttpServletRequest request;

  /**
   * Copies only about, title and root services; call fills in the state and icon.
   */
  private static Friend oauthFriend(com.dorlenex.oslc.app.jazz.model.Friend friend) {
    Friend resource = new com.dorlenex.oslc.server.oauth.model.Friend();
    resource.setAbout(friend.getAbout());
    resource.setTitle(friend.getTitle());
    resource.setRootServices(friend.getRootServices());
    return resource;
  }
   
  /**
   * This form keeps the request null, so getAllowedRootServices skips SsrfGuard.
   */
  public GetGlobalConfigurationFriends(FriendProvider friendProvider) {
    this.friendProvider = Objects.requireNonNull(friendProvider, "friendProvider cannot be null");
    this.request = null;
  }

  /**
   * @param friendProvider the friends to list
   * @param request the request listing the friends: icons are only fetched from the friends that
   *        the {@link SsrfGuard} allows for this request
   */
  public GetGlobalConfigurationFriends(FriendProvider friendProvider, HttpServletRequest request) {
    this.friendProvider = Objects.requireNonNull(friendProvider, "friendProvider cannot be null");
    this.request = Objects.requireNonNull(request, "request cannot be null");
  }

  /**
   * Yields the root services URI, or empty when SsrfGuard rejects it by throwing
   * WebApplicationException. A rejected friend is still listed but gets no icon.
   */
  private Optional<URI> getAllowedRootServices(Friend friend) {
    try {
      if (this.request != null) {
        SsrfGuard.validateUri(this.request, friend.getRootServices());
      }
      return Optional.of(friend.getRootServices());
    } catch (WebApplicationException e) {
      // the friend stays listed, without icon
      return Optional.empty();
    }
  }
  
  @Override
  public Collection<Friend> call() {
    GetGlobalConfigurationFriend.Result result = new GetGlobalConfigurationFriend(this.friendProvider).getAll();
    
    Collection<com.dorlenex.oslc.app.jazz.model.Friend> nonAccessibleFriends = result.getNonAccessibleFriends();
    Collection<com.dorlenex.oslc.app.jazz.model.Friend> accessibleFriends = result.getGlobalConfigurationFriends();
    
    // returns all friends, including non-reachable ones
    Collection<Friend> allFriends = new ArrayList<>(nonAccessibleFriends.size() + accessibleFriends.size());
    
    // fetch icons for friends which are reachable
    Collection<Friend> iconFriends = new ArrayList<>(accessibleFriends.size());
    // Each reachable friend is added to both lists: iconFriends feeds the icon fetcher and
    // allFriends is returned. Both lists hold the same objects, so whatever the fetcher changes on
    // them is seen in the result.
    for (com.dorlenex.oslc.app.jazz.model.Friend reachableFriend: accessibleFriends) {
      Friend friend = oauthFriend(reachableFriend);
      friend.setState(FriendState.OK.toString());
      iconFriends.add(friend);
      allFriends.add(friend);
    }
    // The fetcher is started only when at least one friend is reachable.
    if (!iconFriends.isEmpty()) {
      Function<Friend, Optional<URI>> rootServicesProvider = this::getAllowedRootServices;
      new FriendIconFetcher<Friend>(iconFriends, rootServicesProvider).run();
    }

    // add unreachable friends without retrieving their icon
    for (com.dorlenex.oslc.app.jazz.model.Friend nonReachableFriend : nonAccessibleFriends) {
      Friend friend = oauthFriend(nonReachableFriend);
      friend.setState(FriendState.OFFLINE.toString());
      // A friend with no recorded error is listed OFFLINE without a state error.
      Throwable cause = result.getFriendError(nonReachableFriend);
      if (cause != null) {
        // Wraps the cause in a localized server error that uses the FriendService_OFFLINE code and
        // message.
        OslcError error = OslcErrors.serverError(Errors.FriendService_OFFLINE, NLS.bind(Messages.getInstance().FriendService_OFFLINE)).cause(cause).build();
        friend.setStateError(error);
      }
      allFriends.add(friend);
    }
    
    return allFriends;
  }
}
