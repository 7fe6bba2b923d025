package com.dorlenex.oslc.core.internal.cache;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.cache.CacheBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Builder of Caffeine local caches.
 */
public class CaffeineCacheBuilder<K, V> extends CacheBuilder<K, V> {

   /**
    * Raw Object types because Caffeine types the cache only at build(). Referencing Caffeine here
    * makes the constructor fail with NoClassDefFoundError when the library is missing, which
    * {@link CacheBuilder#local()} relies on to fall back to Guava.
    */
   private final Caffeine<Object, Object> builder;

   public CaffeineCacheBuilder() {
      builder = Caffeine.newBuilder();
   }

   @Override
   public Cache<K, V> build(String title) {
      final Caffeine<Object, Object> builder = Caffeine.newBuilder();
      final long maximumSize = getMaximumSize();
      // Applied only when set; an unset value (-1) leaves the cache unbounded.
      if (maximumSize >= 0) {
         builder.maximumSize(maximumSize);
      }

      final long expiration = getExpireAfterWriteMillis();
      if (expiration >= 0) {
         builder.expireAfterWrite(expiration, TimeUnit.MILLISECONDS);
      }

      return new CaffeineCache<>(builder.build());
   }

   private static class CaffeineCache<K, V> implements Cache<K, V> {

      final com.github.benmanes.caffeine.cache.Cache<K, V> delegate;

      private CaffeineCache(com.github.benmanes.caffeine.cache.Cache<K, V> delegate) {
         this.delegate = delegate;
      }

      @Override
      public V getIfPresent(K key) {
         return delegate.getIfPresent(key);
      }

      @Override
      public V get(K key, Function<? super K, ? extends V> loader) {
         // A key is loaded once while concurrent callers for that key wait; exceptions thrown by
         // the loader reach the caller unchanged.
         return delegate.get(key, loader);
      }

      @Override
      public void put(K key, V value) {
         delegate.put(key, value);
      }

      @Override
      public V compute(K key, BiFunction<K, V, V> remappingFunction) {
         return delegate.asMap().compute(key, remappingFunction);
      }

      @Override
      public void invalidate(K key) {
         delegate.invalidate(key);
      }

      @Override
      public void invalidateAll() {
         delegate.invalidateAll();
      }

      @Override
      public Map<K, V> asMap() {
         // A read-only view that still reflects later puts and invalidations.
         return Collections.unmodifiableMap(delegate.asMap());
      }

      @Override
      public void cleanUp() {
         delegate.cleanUp();
      }

      @Override
      public String toString() {
         return delegate.toString();
      }
   }
}
