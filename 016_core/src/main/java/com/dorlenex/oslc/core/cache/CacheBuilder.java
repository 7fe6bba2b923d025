package com.dorlenex.oslc.core.cache;

import com.dorlenex.oslc.core.internal.cache.CaffeineCacheBuilder;
import com.dorlenex.oslc.core.internal.cache.ClusteredLocalCacheBuilder;
import com.dorlenex.oslc.core.internal.cache.GuavaCacheBuilder;
import com.dorlenex.oslc.core.internal.cache.LocalClusterSyncedCacheBuilder;

import java.io.Serializable;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a local {@link Cache}, or if there is a cluster builder implementation available, a cluster cache.
 */
public abstract class CacheBuilder<K, V> {

   private static final Logger LOGGER = LoggerFactory.getLogger(CacheBuilder.class);
   /**
    * Marks a setting as never set. Both setters reject negative values, so -1 can never be a real
    * setting.
    */
   private static final int UNSET_INT = -1;
   /**
    * Shared by all builders. While it is null, cluster() and localClusterSync() fall back to local
    * caches.
    */
   private static Supplier<CacheBuilder<String, ? extends Serializable>> clusterBuilderFactory;

   /**
    * Passing null removes the cluster implementation; each call replaces the previous factory.
    * Only caches built afterwards are affected.
    */
   public static void setClusterFactory(Supplier<CacheBuilder<String, ? extends Serializable>> builderFactory) {
      clusterBuilderFactory = builderFactory;
      final String builderClassName = builderFactory == null ? "null" : builderFactory.getClass().getName();
      LOGGER.debug("Setting cluster CacheBuilder implementation to {}", builderClassName);
   }

   /**
    * The NoClassDefFoundError is raised when a builder whose library is missing from the classpath
    * is constructed. Each call returns a new builder.
    */
   public static <K, V> CacheBuilder<K, V> local() {
      // the prioritized local implementation is Caffeine, we fall back to Guava if Caffeine is not available

      try {
         CacheBuilder<K, V> builder = new CaffeineCacheBuilder<>();
         LOGGER.trace("Using Caffeine as Cache implementation");
         return builder;
      } catch (NoClassDefFoundError caffeineError) {
         // Caffeine is missing
         try {
            CacheBuilder<K, V> builder = new GuavaCacheBuilder<>();
            LOGGER.trace("Using Guava as Cache implementation");
            return builder;
         } catch (NoClassDefFoundError guavaError) {
            // Caffeine and Guava are missing
            final String message = "Cache is not available, both Guava and Caffeine libraries are missing";
            throw new UnsupportedOperationException(message);
         }
      }
   }

   /**
    * The threshold is only used when a cluster factory is registered; otherwise a plain local
    * builder is returned and the threshold is ignored.
    */
   public static <V> CacheBuilder<String, V> localClusterSync(long synchronizationThreshold) {
      if (clusterBuilderFactory != null) {
         return new LocalClusterSyncedCacheBuilder<>(synchronizationThreshold);
      }
      return local();
   }

   /**
    * Local cache kept coherent with the other instances of a cluster through ETags stored in a cluster cache. Without a cluster
    * factory, a plain local builder is returned and the threshold is ignored.
    */
   public static <V> CacheBuilder<String, V> clusteredLocal(long synchronizationThreshold) {
      if (clusterBuilderFactory != null) {
         return new ClusteredLocalCacheBuilder<>(synchronizationThreshold);
      }
      return local();
   }

   public static <V extends Serializable> CacheBuilder<String, V> cluster() {
      if (clusterBuilderFactory != null) {
         // Unchecked cast: the factory only promises some Serializable value type, so the caller's
         // V is taken on trust.
         CacheBuilder<String, V> builder = (CacheBuilder<String, V>) clusterBuilderFactory.get();
         // A supplier returning null fails here rather than when the cache is built.
         Objects.requireNonNull(builder, "Supplier of CacheBuilder returned null");
         return builder;
      }
      return local();
   }

   /**
    * Both stay at -1 until set; subclasses test for >= 0 to decide whether to apply them.
    */
   private long expireAfterWriteMillis = UNSET_INT;
   private long maximumSize = UNSET_INT;

   /**
    * Sets a duration after an entry is created or the most recent replacement of its value, when an entry should be automatically
    * removed according to a fixed duration since its insertion.
    *
    * @param duration
    *           the length of time after an entry is created that it should be automatically removed
    * @param unit
    *           the unit that {@code duration} is expressed in
    *
    * @return this {@code CacheBuilder} instance (for chaining)
    *
    * @throws IllegalArgumentException
    *            if {@code duration} is negative
    * @throws IllegalStateException
    *            if it was already set
    */
   public CacheBuilder<K, V> expireAfterWrite(long duration, TimeUnit unit) {
      Objects.requireNonNull(unit, "TimeUnit must not be null");
      if (duration < 0) {
         throw new IllegalArgumentException("duration cannot be negative: " + duration + " " + unit);
      }
      // Each setting may be set only once; a second call throws even when it passes the same
      // value.
      if (this.expireAfterWriteMillis != UNSET_INT) {
         throw new IllegalStateException("expireAfterWrite was already set to " + this.expireAfterWriteMillis + " ms");
      }
      // TimeUnit.toMillis truncates, so 999 MICROSECONDS gives 0, and it saturates at
      // Long.MAX_VALUE on overflow. Example: 2 MINUTES is stored as 120000.
      this.expireAfterWriteMillis = unit.toMillis(duration);
      return this;
   }

   /**
    * Same as {@link #expireAfterWrite(long, TimeUnit)}, unless the system property {@code property} holds a duration in
    * milliseconds, which then overrides the given duration. A value that is not a number is logged and ignored.
    *
    * @param property
    *           name of the system property overriding the duration
    * @param duration
    *           the default length of time after an entry is created that it should be automatically removed
    * @param unit
    *           the unit that {@code duration} is expressed in
    *
    * @return this {@code CacheBuilder} instance (for chaining)
    */
   public CacheBuilder<K, V> expireAfterWrite(String property, long duration, TimeUnit unit) {
      String value = (property == null) ? null : System.getProperty(property);
      if ((value != null) && !value.isEmpty()) {
         try {
            long millis = Long.parseLong(value.trim());
            LOGGER.trace("Using overridden duration for {}: {}", property, millis);
            return expireAfterWrite(millis, TimeUnit.MILLISECONDS);
         } catch (NumberFormatException e) {
            LOGGER.warn("Invalid overridden duration for {}: {}", property, value);
         }
      }
      return expireAfterWrite(duration, unit);
   }

   /**
    * Specifies the maximum number of entries the cache may contain.
    *
    * @param maximumSize
    *           the maximum size of the cache
    *
    * @return this {@code CacheBuilder} instance (for chaining)
    *
    * @throws IllegalArgumentException
    *            if {@code maximumSize} is negative
    * @throws IllegalStateException
    *            if it was already set
    */
   public CacheBuilder<K, V> maximumSize(long maximumSize) {
      if (maximumSize < 0) {
         throw new IllegalArgumentException("maximum size cannot be negative");
      }

      if (this.maximumSize != UNSET_INT) {
         throw new IllegalStateException("maximum size was already set to " + this.maximumSize);
      }

      this.maximumSize = maximumSize;
      return this;
   }

   /**
    * Builds a cache with the specified name.
    */
   public abstract Cache<K, V> build(String title);

   protected long getExpireAfterWriteMillis() {
      return expireAfterWriteMillis;
   }

   protected long getMaximumSize() {
      return maximumSize;
   }
}
