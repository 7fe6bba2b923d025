package com.dorlenex.oslc.server.internal.util;

import com.dorlenex.oslc.client.internal.requests.RequestExecutorManager;
import com.dorlenex.oslc.client.internal.requests.RequestTimeout;
import com.dorlenex.oslc.client.requests.cache.PublisherCache;
import com.dorlenex.oslc.client.requests.cache.RootServicesCache;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.solstice.core.util.Throwables;

import java.net.ConnectException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.Publisher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The purpose of this {@link Runnable} is to fetch the icon of a Publisher and assign it on a list of OSLC Resources.
 */
public class FriendIconFetcher<T extends IExtendedResource> implements Runnable {

   private static final Logger LOGGER = LoggerFactory.getLogger(FriendIconFetcher.class);

   private final Collection<T> resources;
   private final Function<T, Optional<URI>> rootServicesProvider;

   /**
    * Constructs an instance of {@link FriendIconFetcher}.
    * @param resources all the resources
    * @param rootServicesProvider provider of the Root Services URI for a resource
    */
   public FriendIconFetcher(Collection<T> resources, Function<T, Optional<URI>> rootServicesProvider) {
      // The collection is copied, so later changes by the caller are not seen.
      this.resources = new ArrayList<>(Objects.requireNonNull(resources, "Resources cannot be null"));
      this.rootServicesProvider = Objects.requireNonNull(rootServicesProvider, "Function cannot be null");
   }

   /**
    * Constructs an instance of {@link FriendIconFetcher}.
    * @param resources all the resources
    * @param rootServicesProvider provider of the Root Services URI for a resource
    */
   public FriendIconFetcher(T[] resources, Function<T, Optional<URI>> rootServicesProvider) {
      // Arrays.asList is a view, so writes to the caller's array stay visible.
      this.resources = Arrays.asList(Objects.requireNonNull(resources, "Resources cannot be null"));
      this.rootServicesProvider = Objects.requireNonNull(rootServicesProvider, "Function cannot be null");
   }

   @Override
   public void run() {
      // An empty input returns before any thread pool is created.
      if (this.resources.isEmpty()) {
         return;
      }

      // First, split the Resources per Root Services
      Map<URI, Collection<T>> friendToResources = new HashMap<>();

      for (var resource : this.resources) {
         // A resource whose provider yields an empty Optional is skipped and never gets an icon.
         var friend = this.rootServicesProvider.apply(resource);

         if (friend.isPresent()) {
            // Resources are grouped by Root Services URI so each document and Publisher is fetched
            // once, however many resources share it.
            var friendResources = friendToResources.get(friend.get());

            if (friendResources == null) {
               friendResources = new ArrayList<>();
               friendToResources.put(friend.get(), friendResources);
            }

            friendResources.add(resource);
         }
      }

      // No pool is created when no resource has a Root Services URI.
      if (friendToResources.isEmpty()) {
         return;
      }

      // Asynchronously send the requests, using at most 5 threads
      // The timeout is managed globally for all the requests
      var threadCount = Math.min(5, friendToResources.size());
      // One thread per Root Services, up to 5: 3 URIs give 3 threads, 12 give 5.
      var manager = RequestExecutorManager.newFixedThreadPool(threadCount);

      // Fetch the Publisher for each Root Services
      for (var friend : friendToResources.keySet()) {
         // The map is fully built before any task starts and tasks only read it.
         manager.getExecutor().execute(() -> run(friend, friendToResources, manager));
      }

      // Wait for all the friends to be processed
      manager.shutdownAndWait(RequestTimeout.FRIEND_ICON);
   }

   private void run(URI friend, Map<URI, Collection<T>> friendToResources, RequestExecutorManager manager) {
      try {
         // Fetch the Root Services document (from the cache)
         var rootServices = RootServicesCache.getInstance().getRootServices(friend);

         if (rootServices.getPublisher() == null) {
            LOGGER.debug("Root Services document does not define a Publisher: {}", friend);
            return;
         }

         // Fetch the Publisher (from the cache)
         var publisher = PublisherCache.getInstance().getPublisher(rootServices.getPublisher());

         if (publisher.getIcon() == null) {
            LOGGER.debug("Publisher does not define an icon: {}", rootServices.getPublisher());
            return;
         }

         // Checked once, before any resource of this friend is written, so a friend whose fetches
         // finish after the timeout leaves its resources unchanged.
         if (manager.getCancellationMonitor().isCanceled()) {
            LOGGER.debug("Timeout reached before assigning the Publisher icon on the resources: {}", rootServices.getPublisher());
            return;
         }

         // Assign the Publisher icon for all resources related to this Root Services
         for (var resource : friendToResources.get(friend)) {
            // Each resource belongs to exactly one Root Services, so concurrent tasks write
            // disjoint sets of resources.
            ResourceProperties.setURI(resource, "http://open-services.net/ns/core#icon", publisher.getIcon());
         }
      } catch (Exception ex) {
         // Exceptions never reach the executor. Unknown-host and refused-connection failures log
         // one line without a stack trace; any other failure logs the full stack.
         var e = Throwables.getCauseInChain(ex, UnknownHostException.class, ConnectException.class);

         if (e.isPresent()) {
            LOGGER.warn("Failed to fetch the Publisher for {}: {}", friend, e.get().toString());
         } else {
            LOGGER.warn("Failed to fetch the Publisher for {}", friend, ex);
         }
      }
   }
}
