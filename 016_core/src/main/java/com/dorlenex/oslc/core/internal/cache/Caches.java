/*
 * Builds every named cache the application uses with its default expiration and, for local caches,
 * a maximum entry count. Each factory method passes a system property name, a default duration and
 * a size to one of three helpers. These helpers pick a cluster, local, or locally cached
 * cluster-synchronized builder from CacheBuilder and then call configure. configure resolves the
 * expiration through getExpiration, so setting the named property to a number of milliseconds
 * replaces the default duration. Each call configures a fresh builder and returns the result of
 * its build.
 */
package com.dorlenex.oslc.core.internal.cache;

import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.cache.CacheBuilder;
import com.dorlenex.solstice.core.util.Strings;

import java.io.Serializable;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory of data caches specific to our usage.
 * <p>
 * Each cache has a default expiration, which can be overridden (in milliseconds) by setting a system property.
 * <p>
 * This class includes the default policies for all caches, whatever their size or location, either local or in the cluster.
 */
@SuppressWarnings("deprecation")
public class Caches {

   private static final Logger LOGGER = LoggerFactory.getLogger(Caches.class);

   /**
    * Defaults to 30 minutes.
    */
   public static <V extends Serializable> Cache<String, V> oauthVerifier(String cacheName) {
      // With no property set, entries expire 1,800,000 ms after being written. When no cluster
      // factory is registered, CacheBuilder.cluster falls back to a local builder, and that
      // builder has no maximum size.
      return clusterCache(cacheName, "com.dorlenex.oslc.client.oauth.verifier.cache", 30, TimeUnit.MINUTES);
   }

   public static <K, V> Cache<K, V> publisher() {
      // With no property set, entries expire after 86,400,000 ms and at most 100 entries are kept.
      return localCache("com.dorlenex.oslc.client.requests.publisher.cache", 1L, TimeUnit.DAYS, 100);
   }

   public static <K, V> Cache<K, V> rootServices() {
      return localCache("com.dorlenex.oslc.client.requests.root-services.cache", 1L, TimeUnit.DAYS, 100);
   }

   /**
    * Used to cache failures.
    */
   public static <K, V> Cache<K, V> rootServicesFailure() {
      return localCache("com.dorlenex.oslc.client.requests.root-services-failure.cache", 10L, TimeUnit.MINUTES, 100);
   }

   /**
    * Expiration, in milliseconds, of the cache that stores failure.
    */
   public static long rootServicesFailureExpiration() {
      // Uses the same property and default as rootServicesFailure, so the result matches that
      // cache's expiration: 600,000 ms unless the property overrides it.
      return getExpiration("com.dorlenex.oslc.client.requests.root-services-failure.cache", 10L, TimeUnit.MINUTES);
   }

   public static <K, V> Cache<K, V> serviceProviderGcAwareModifiable() {
      // A modifiable entry expires after 180,000 ms by default, while the non-modifiable cache
      // below keeps an entry for a day.
      return localCache("com.dorlenex.oslc.client.requests.service-provider.gc-aware-modifiable.cache", 3L, TimeUnit.MINUTES,
                        1000);
   }

   public static <K, V> Cache<K, V> serviceProviderGcAwareNonModifiable() {
      return localCache("com.dorlenex.oslc.client.requests.service-provider.gc-aware-non-modifiable.cache", 1L, TimeUnit.DAYS,
                        1000);
   }

   public static <K, V> Cache<K, V> serviceProviderPublisher() {
      return localCache("com.dorlenex.oslc.client.requests.service-provider.publisher.cache", 1L, TimeUnit.DAYS, 1000);
   }

   public static <K, V> Cache<K, V> scrLinkQuery() {
      return localCache("com.dorlenex.oslc.core.process.requests.link-index-query.cache", 1L, TimeUnit.DAYS, 100);
   }

   public static <K, V> Cache<K, V> resourceModel() {
      return localCache("com.dorlenex.oslc.core.process.requests.resource-model.cache", 10L, TimeUnit.MINUTES, 200);
   }

   public static <K, V> Cache<K, V> resourceShape() {
      return localCache("com.dorlenex.oslc.core.process.requests.resource-shape.cache", 1L, TimeUnit.HOURS, 200);
   }

   /**
    * Short-lived cache.
    */
   public static <K, V> Cache<K, V> resourceDescriptor() {
      // With no property set, entries last 3,000 ms.
      return localCache("com.dorlenex.oslc.core.process.requests.resource-descriptor.cache", 3L, TimeUnit.SECONDS, 200);
   }

   public static <V extends Serializable> Cache<String, V> resourceLinks(String cacheName) {
      // Cluster caches get no maximum size here; only the expiration, 600,000 ms by default, is
      // configured.
      return clusterCache(cacheName, "com.dorlenex.oslc.core.process.requests.resource-links.cache", 10, TimeUnit.MINUTES);
   }

   public static <K, V> Cache<K, V> gcContributionGlobal() {
      return localCache("com.dorlenex.oslc.server.config.requests.gc-contribution-global.cache", 10L, TimeUnit.SECONDS, 200);
   }

   public static <K, V> Cache<K, V> gcContributionLocal() {
      return localCache("com.dorlenex.oslc.server.config.requests.gc-contribution-local.cache", 10L, TimeUnit.SECONDS, 200);
   }

   public static <K, V> Cache<K, V> gcSelectionDialog() {
      return localCache("com.dorlenex.oslc.app.jazz.requests.gc-selection-dialog.cache", 1L, TimeUnit.DAYS, 100);
   }

   public static <V> Cache<String, V> license(String cacheName) {
      // Entries expire after 3,600,000 ms, and at most 10 are kept. The 30,000 ms threshold is
      // passed to CacheBuilder.localClusterSync, which ignores it and returns a plain local
      // builder when no cluster factory is registered.
      return localClusterSyncedCache(cacheName, "com.dorlenex.oslc.server.security.services.license.cache", 1L, TimeUnit.HOURS, 10,
                                     TimeUnit.SECONDS.toMillis(30));
   }

   public static <V> Cache<String, V> securityFilter(String cacheName) {
      return localClusterSyncedCache(cacheName, "com.dorlenex.oslc.server.security.services.filter.cache", 1L, TimeUnit.HOURS, 10,
                                     TimeUnit.SECONDS.toMillis(30));
   }

   public static <V extends Serializable> Cache<String, V> oauthStore(String cacheName) {
      return clusterCache(cacheName, "com.dorlenex.oslc.client.oauth.store.cache", 30, TimeUnit.MINUTES);
   }

   public static <V extends Serializable> Cache<String, V> oauthTokens(String cacheName) {
      // The property name has no `.cache` suffix, but it is read the same way: a value in
      // milliseconds replaces the default of 7,200,000 ms.
      return clusterCache(cacheName, "com.dorlenex.oslc.server.oauth.tokenCacheDuration", 120L, TimeUnit.MINUTES);
   }

   public static <K, V> Cache<K, V> trsStoreReadyForEvents() {
      // With no property set, entries last 1,000 ms.
      return localCache("com.dorlenex.oslc.server.trs.store-ready.cache", 1L, TimeUnit.SECONDS, 100);
   }

   public static <V> Cache<String, V> trsProcessFeed(String cacheName) {
      return localClusterSyncedCache(cacheName, "com.dorlenex.oslc.server.trs.process-feed.cache", 1L, TimeUnit.HOURS, 10,
                                     TimeUnit.SECONDS.toMillis(30));
   }

   public static <K, V> Cache<K, V> projectGcAssociations() {
      return localCache("com.dorlenex.oslc.server.process.project.gc.associations.cache", 5L, TimeUnit.MINUTES, 1000);
   }

   public static <K, V> Cache<K, V> linkAppearanceEnabled() {
      return localCache("com.dorlenex.oslc.server.process.project.link.appearance.cache", 10L, TimeUnit.SECONDS, 1000);
   }

   public static <K, V> Cache<K, V> linkCompactOnDemand() {
      return localCache("com.dorlenex.oslc.server.process.project.link.compact.cache", 10L, TimeUnit.SECONDS, 1000);
   }

   public static <V extends Serializable> Cache<String, V> jobScheduler(String cacheName) {
      return clusterCache(cacheName, "com.dorlenex.oslc.server.core.jobs.scheduler", 30L, TimeUnit.MINUTES);
   }

   public static <V extends Serializable> Cache<String, V> trsRunningProcess(String cacheName) {
      return clusterCache(cacheName, "com.dorlenex.oslc.server.trs.process.running", 15L, TimeUnit.MINUTES);
   }

   public static <V extends Serializable> Cache<String, V> trsCompletedProcess(String cacheName) {
      return clusterCache(cacheName, "com.dorlenex.oslc.server.trs.process.completed", 60L, TimeUnit.MINUTES);
   }

   /**
    * Project areas in which each domain is enabled, kept in sync across the cluster.
    */
   public static <V> Cache<String, V> domainProjectAreas(String cacheName) {
      // Has the same synchronization threshold as the other cluster-synchronized caches, but keeps
      // up to 100 entries.
      return localClusterSyncedCache(cacheName, "com.dorlenex.oslc.server.process.domain-project-areas.cache", 1L, TimeUnit.HOURS, 100,
                                     TimeUnit.SECONDS.toMillis(30));
   }

   public static <V> Cache<String, V> consumers(String cacheName) {
      return localClusterSyncedCache(cacheName, "com.dorlenex.oslc.server.oauth.consumers.cache", 1L, TimeUnit.DAYS, 200,
                                     TimeUnit.SECONDS.toMillis(30));
   }

   public static <V> Cache<String, V> friends(String cacheName) {
      return localClusterSyncedCache(cacheName, "com.dorlenex.oslc.server.oauth.friends.cache", 1L, TimeUnit.DAYS, 200,
                                     TimeUnit.SECONDS.toMillis(30));
   }

   // internal

   private Caches() {
   }

   private static <V extends Serializable> Cache<String, V> clusterCache(String cacheName, String propertyName, long duration,
                                                                         TimeUnit timeUnit) {
      // The builder returned by the registered cluster factory is used as is; only the expiration
      // is applied to it.
      final CacheBuilder<String, V> builder = CacheBuilder.cluster();
      configure(builder, propertyName, duration, timeUnit, Optional.empty());
      return builder.build(cacheName);
   }

   private static <K, V> Cache<K, V> localCache(String propertyName, long duration, TimeUnit timeUnit, int maximumSize) {
      final CacheBuilder<K, V> builder = CacheBuilder.local();
      configure(builder, propertyName, duration, timeUnit, Optional.of(maximumSize));
      // Local caches take no meaningful name, so a fixed placeholder title is passed to build.
      return builder.build("unused-local-cache-name");
   }

   private static <V> Cache<String, V> localClusterSyncedCache(String cacheName, String propertyName, long duration,
                                                               TimeUnit timeUnit, int maximumSize, long synchronizationThreshold) {
      // The builder is chosen by whether a cluster factory is registered at the moment of this
      // call.
      final CacheBuilder<String, V> builder = CacheBuilder.localClusterSync(synchronizationThreshold);
      configure(builder, propertyName, duration, timeUnit, Optional.of(maximumSize));
      return builder.build(cacheName);
   }

   private static <K, V> CacheBuilder<K, V> configure(CacheBuilder<K, V> builder, String propertyName, long duration,
                                                      TimeUnit timeUnit, Optional<Integer> maximumSize) {
      // The expiration is always converted to milliseconds before being passed on. An overridden
      // negative value therefore reaches expireAfterWrite, which throws IllegalArgumentException.
      final long durationMillis = getExpiration(propertyName, duration, timeUnit);
      builder.expireAfterWrite(durationMillis, TimeUnit.MILLISECONDS);
      // Maximum size is applied only when present, which is never the case for clusterCache.
      if (maximumSize.isPresent()) {
         builder.maximumSize(maximumSize.get());
      }
      return builder;
   }

   /**
    * Get overridden duration (in milliseconds), or the provided default duration in case the property is not defined or wrongly
    * set.
    */
   private static long getExpiration(String propertyName, long duration, TimeUnit timeUnit) {
      final String stringValue = System.getProperty(propertyName);
      // Long.parseLong does not trim the value, so a value such as " 5000" is reported as invalid
      // and the default is used instead.
      if (Strings.nonEmpty(stringValue)) {
         try {
            long value = Long.parseLong(stringValue);
            LOGGER.trace("Using overridden duration for {}: {}", propertyName, value);
            // The overridden value is returned as is, in milliseconds. For example, a property of
            // "5000" gives 5,000 whatever the default unit is.
            return value;
         } catch (NumberFormatException e) {
            LOGGER.warn("Invalid overridden duration for {}: {}", propertyName, stringValue);
         }
      }

      LOGGER.trace("Using default duration for {}: {} {}", propertyName, duration, timeUnit);
      // The default is converted to milliseconds. For example, 10 MINUTES gives 600,000.
      return TimeUnit.MILLISECONDS.convert(duration, timeUnit);
   }
}
