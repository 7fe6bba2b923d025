/*
 * Builds link index queries for the tracks-change-set link type and filters resolved artifacts
 * into one result page. createTracksChangeSetQuery looks up the friend registered for the first
 * target URL and picks a global configuration friend through resolveGcFriendLocation. It then
 * derives the query's gc URL from that friend's root services. Missing targets are reported as a
 * bad request, and a missing target friend or global configuration friend as a server error, each
 * thrown as a built OSLC exception. resolveArtifacts walks the candidate URIs in order, keeps the
 * artifacts of the requested container, and stops once the page is full.
 */
package com.dorlenex.oslc.broker.process.query;

import com.dorlenex.oslc.app.jazz.requests.GetGlobalConfigurationFriend;
import com.dorlenex.oslc.broker.internal.nls.Errors;
import com.dorlenex.oslc.broker.internal.nls.Messages;
import com.dorlenex.oslc.broker.process.BrokerArtifactResolver;
import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.client.requests.cache.RootServicesCache;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.core.process.links.model.LinkIndexQuery;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ApplicationArtifactResolver;
import com.dorlenex.oslc.server.process.query.Query;
import com.dorlenex.solstice.core.util.NLS;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkIndexQueries {

  private static final Logger LOGGER = LoggerFactory.getLogger(LinkIndexQueries.class);

  /**
   * Relative path appended to the context of the chosen global configuration friend's root
   * services to form the query's gc URL.
   */
  private static final String GC_CONFIGURATION_PATH = "configuration/1"; // NOSONAR

  /**
   * Only the first target URL in iteration order decides the target friend and so the global
   * configuration server, while every target URL is still copied into the query.
   */
  public static LinkIndexQuery createTracksChangeSetQuery(Collection<URI> targetUrls) {

    // find the target that is just being modified

    if (targetUrls.isEmpty()) {
      var message = Messages.getInstance().LinkIndexQueries_NO_TARGET_URL;
      var error = OslcErrors.badRequest(Errors.LinkIndexQueries_NO_TARGET_URL, message).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }

    var friendProvider = OAuthServer.getInstance().getFriendProvider();
    // The friend is found by the URL alone, so targets served by other friends are not checked
    // against this one.
    Optional<Friend> targetFriend = friendProvider.getFriend(targetUrls.iterator().next());
    if (targetFriend.isEmpty()) {
      var message =
          NLS.bind(
              Messages.getInstance().Common_NO_TARGET_FRIEND, targetUrls.iterator().next());
      var error = OslcErrors.serverError(Errors.LinkIndexQueries_NO_TARGET_FRIEND, message).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }

    // find the target Global Configuration Management

    URI gcFriend = resolveGcFriendLocation(friendProvider, targetFriend.get());

    // create the query

    var gcURL = Uris.builder(Uris.getContext(gcFriend)).path(GC_CONFIGURATION_PATH).build();
    // The query carries the target friend's root services titled with its title, the single
    // tracks-change-set property definition, the target URLs as given and the derived gc URL.
    var linkIndexQuery = new LinkIndexQuery();
    linkIndexQuery.setRootServices(new Link(targetFriend.get().getRootServices(), targetFriend.get().getTitle()));
    linkIndexQuery.setLinkTypes(List.of(LinkType.TRACKS_CHANGE_SET.getPropertyDefinition()));
    linkIndexQuery.setTargetURLs(targetUrls);
    linkIndexQuery.setGcURL(gcURL);
    return linkIndexQuery;
  }

  /**
   * Selection order: the only friend; else the first whose root-services host equals the target's;
   * else, if the target's root services expose a current-user location, the first friend exposing
   * the same one; else the first friend in iteration order. Example: friends on hosts a and b with
   * a target on b return the b friend without reading any root services document.
   */
  private static URI resolveGcFriendLocation(FriendProvider friendProvider, Friend targetFriend) {

    // retrieve the friends registered with the GCM service provider

    Collection<com.dorlenex.oslc.app.jazz.model.Friend> gcFriends =
        new GetGlobalConfigurationFriend(friendProvider).getAll().getGlobalConfigurationFriends();
    // Having no global configuration friend at all is a server error; there is no fallback
    // location.
    if (gcFriends.isEmpty()) {
      var message = Messages.getInstance().LinkIndexQueries_NO_GC_FRIEND;
      var error = OslcErrors.serverError(Errors.LinkIndexQueries_NO_GC_FRIEND, message).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }

    // case with a single GCM friend

    if (gcFriends.size() == 1) {
      var gcFriend = gcFriends.iterator().next();
      LOGGER.debug("Using the only GCM friend detected: {}", gcFriend.getRootServices());
      return gcFriend.getRootServices();
    }

    // favor the GCM friend that shares the same host, or use any GCM friend

    var targetFriendHost = Uris.getHost(targetFriend.getRootServices());
    for (var gcFriend : gcFriends) {
      if (Uris.getHost(gcFriend.getRootServices()).equals(targetFriendHost)) {
        LOGGER.debug("Using the GCM friend matching the desired host: {}", gcFriend.getRootServices());
        return gcFriend.getRootServices();
      }
    }

    // Reached only when no host matches; each friend's root services are read too in the loop
    // below, so this path can fetch one document per friend.
    var targetRootServices = RootServicesCache.getInstance().getRootServices(targetFriend.getRootServices());
    var targetCurrentUserLocation = targetRootServices.getCurrentUser();
    // Without a current-user location on the target there is nothing to compare, so the first
    // friend is used and a warning is logged.
    if (targetCurrentUserLocation == null) {
      var gcFriend = gcFriends.iterator().next();
      LOGGER.warn("Using one GCM friend, with no exact match: {}", gcFriend.getRootServices());
      return gcFriend.getRootServices();
    }
    
    // favor the GCM friend that is linked to the same JTS instance
    
    for (var gcFriend : gcFriends) {
      var gcRootServices = RootServicesCache.getInstance().getRootServices(gcFriend.getRootServices());
      // equals is called on the target's non-null location, so a friend whose root services lack a
      // current user simply does not match.
      if (targetCurrentUserLocation.equals(gcRootServices.getCurrentUser())) {
        LOGGER.debug("Using the GCM friend attached the desired JTS instance: {}", gcFriend.getRootServices());
        return gcFriend.getRootServices();
      }
    }

    var gcFriend = gcFriends.iterator().next();
    LOGGER.warn("Using one GCM friend, with no exact match: {}", gcFriend.getRootServices());
    return gcFriend.getRootServices();
  }

  /**
   * Candidate URIs are examined in iteration order; unresolvable URIs and artifacts of other
   * containers are skipped, and URIs after the page fills are never resolved. Initial capacity is
   * min(URI count, page size), e.g. 3 URIs and page size 50 give 3.
   */
  public static ResponseInfoCollection<ApplicationArtifact> resolveArtifacts(
      String containerId, Query query, Collection<URI> resourceUris) {

    // The cast requires the installed resolver to be a BrokerArtifactResolver, otherwise a
    // ClassCastException is thrown before any URI is read.
    var artifactResolver = (BrokerArtifactResolver) ApplicationArtifactResolver.getInstance();

    List<ApplicationArtifact> artifacts =
        new ArrayList<>(Math.min(resourceUris.size(), query.getPageSize()));
    for (URI resourceUri : resourceUris) {

      // resolve the artifact

      var artifact = artifactResolver.resolveArtifact(resourceUri);
      if (artifact.isEmpty()) {
        continue;
      }

      // only accept artifacts that belong to the target container

      String artifactContainerId = artifactResolver.getArtifactAdapter(artifact.get()).getContainerId();
      // containerId is the receiver, so an artifact whose adapter reports a null container is
      // rejected rather than failing.
      if (!containerId.equals(artifactContainerId)) {
        continue;
      }

      // accept the artifact

      artifacts.add(artifact.get());
      // The size check follows each add, so the page never holds more than the page size.
      if (artifacts.size() == query.getPageSize()) {
        break; // page is fulfilled
      }
    }

    return query.createResponseInfo(artifacts);
  }

  private LinkIndexQueries() {
    // prevent instantiation
  }
}
