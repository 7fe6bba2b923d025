package com.dorlenex.oslc.core.cache;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * A semi-persistent mapping from keys to values.
 * <p>
 * Cache entries are manually added using {@link #get} or {@link #put(Object, Object)}.
 * <p>
 * Caches are local unless a cluster {@link CacheBuilder} implementation is registered through
 * {@link CacheBuilder#setClusterFactory(java.util.function.Supplier)}. Cluster caches use {@code String} keys and require values
 * to be {@link java.io.Serializable}.
 * <p>
 * Implementations of this interface are expected to be thread-safe and can be safely accessed by multiple concurrent threads.
 */
public interface Cache<K, V> {

   /**
    * Returns the value associated with {@code key}, or {@code null} if there is no value cached for {@code key}.
    *
    * @param key
    *           key whose associated value is to be returned
    *
    * @return the value associated with the key or {@code null} if absent
    */
   public V getIfPresent(K key);

   /**
    * Returns the value associated with {@code key} in this cache, obtaining that value from {@code loader} if it is not cached
    * yet. Once obtained, the value is stored in the cache.
    *
    * @param key
    *           key whose associated value is to be returned
    * @param loader
    *           function to be used to obtain the value of the specified key in case the cache doesn't contain it.
    *
    * @return the value associated with the key or whatever comes back from the function 'loader'.
    */
   public V get(K key, Function<? super K, ? extends V> loader);

   /**
    * Associates {@code value} with {@code key} in this cache. If the cache previously contained a value associated with {@code
    * key}, the old value is replaced by {@code value}.
    *
    * @param key
    *           key with which the specified value is to be associated
    * @param value
    *           value to be associated with the specified key
    */
   public void put(K key, V value);

   /**
    * Computes a new value for {@code key} from its current value ({@code null} if absent) and stores it. If the function returns
    * {@code null}, the entry is removed. The default implementation is not atomic; implementations backed by a concurrent map
    * override it.
    *
    * @param key
    *           key with which the computed value is to be associated
    * @param remappingFunction
    *           function computing the new value from the key and the current value
    *
    * @return the new value associated with the key, or {@code null} if none
    */
   public default V compute(K key, BiFunction<K, V, V> remappingFunction) {
      V newValue = remappingFunction.apply(key, getIfPresent(key));
      if (newValue == null) {
         invalidate(key);
      } else {
         put(key, newValue);
      }
      return newValue;
   }

   /**
    * Discards any cached value for key {@code key}.
    *
    * @param key
    *           the key whose mapping is to be removed from the cache
    */
   public void invalidate(K key);

   /**
    * Discards all entries in the cache.
    */
   public void invalidateAll();

   /**
    * Returns the contents of the cache as a map.
    *
    * @return A map of the cache content.
    */
   public Map<K, V> asMap();

   /**
    * Performs any pending maintenance operations needed by the cache. Exactly which activities are performed -- if any -- is left
    * to the hands of cache implementation.
    */
   public void cleanUp();
}
