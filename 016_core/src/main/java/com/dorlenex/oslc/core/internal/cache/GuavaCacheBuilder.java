/*
 * Adapts Guava's local cache to the Cache interface. build reads the expiration and size limits
 * stored in the base CacheBuilder and applies each only when it was set. It then wraps the Guava
 * cache in GuavaCache, which forwards every operation to that cache. When a loader fails,
 * GuavaCache turns Guava's wrapped failures back into unchecked exceptions.
 */
package com.dorlenex.oslc.core.internal.cache;

import com.google.common.util.concurrent.UncheckedExecutionException;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.cache.CacheBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Builder of Guava local caches.
 */
@SuppressWarnings("deprecation")
public class GuavaCacheBuilder<K, V> extends CacheBuilder<K, V> {

   /**
    * Raw Object types because Guava types the cache only at build(). Each build() uses a fresh Guava
    * builder, which receives its settings at build time.
    */
   private final com.google.common.cache.CacheBuilder<Object, Object> builder;

   public GuavaCacheBuilder() {
      builder = com.google.common.cache.CacheBuilder.newBuilder();
   }

   @Override
   public Cache<K, V> build(String title) {
      // A new Guava builder is created on each build, so the settings of one build never carry
      // over to another.
      final com.google.common.cache.CacheBuilder<Object, Object> builder =
            com.google.common.cache.CacheBuilder.newBuilder();
      final long maximumSize = getMaximumSize();
      // The base builder uses -1 for unset, so a limit of 0 is still applied here, while an unset
      // limit leaves the Guava cache unbounded.
      if (maximumSize >= 0) {
         builder.maximumSize(maximumSize);
      }

      final long expiration = getExpireAfterWriteMillis();
      // Expiration follows the same rule: 0 is applied, and an unset value means entries never
      // expire by time.
      if (expiration >= 0) {
         builder.expireAfterWrite(expiration, TimeUnit.MILLISECONDS);
      }

      return new GuavaCache<>(builder.build());
   }

   private static class GuavaCache<K, V> implements Cache<K, V> {

      final com.google.common.cache.Cache<K, V> delegate;

      private GuavaCache(com.google.common.cache.Cache<K, V> delegate) {
         this.delegate = delegate;
      }

      private RuntimeException createRuntimeException(UncheckedExecutionException e) {
         final Throwable cause = e.getCause();
         // When a loader throws a RuntimeException, Guava wraps it in UncheckedExecutionException.
         // This method unwraps it so the caller sees the original exception; any other cause keeps
         // the wrapper.
         return (cause instanceof RuntimeException) ? (RuntimeException) cause : e;
      }

      private CompletionException createCompletionException(ExecutionException e) {
         if (e.getCause() == null) {
            throw new CompletionException(e);
         } else {
            throw new CompletionException(e.getMessage(), e.getCause());
         }
      }

      @Override
      public V getIfPresent(K key) {
         return delegate.getIfPresent(key);
      }

      @Override
      public V get(K key, Function<? super K, ? extends V> loader) {
         try {
            // Guava runs the Callable only when the key is absent, and concurrent callers for the
            // same key wait for that single load.
            return delegate.get(key, () -> loader.apply(key));
         } catch (UncheckedExecutionException e) {
            throw createRuntimeException(e);
         } catch (ExecutionException e) {
            throw createCompletionException(e);
         }
      }

      @Override
      public void put(K key, V value) {
         delegate.put(key, value);
      }

      @Override
      public V compute(K key, BiFunction<K, V, V> remappingFunction) {
         // Atomic for the key, through the concurrent map view.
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
         // The returned read-only map is a view, so later changes to the cache remain visible
         // through it.
         return Collections.unmodifiableMap(delegate.asMap());
      }

      @Override
      public void cleanUp() {
         // Runs Guava's pending maintenance, such as evicting expired entries, on the calling
         // thread.
         delegate.cleanUp();
      }

      @Override
      public String toString() {
         return delegate.toString();
      }
   }
}
