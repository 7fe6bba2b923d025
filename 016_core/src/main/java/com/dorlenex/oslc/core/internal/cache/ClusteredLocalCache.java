package com.dorlenex.oslc.core.internal.cache;

import com.dorlenex.oslc.core.cache.Cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * A local cache used to minimize remote access, kept coherent with the other Java instances of a cluster.
 * <p>
 * Each local entry carries an ETag that is also stored in a cluster cache. When the local ETag no longer matches the cluster ETag, the local
 * entry is considered out-of-sync and is reloaded. The check against the cluster cache is done at most once per synchronization threshold
 * for a given entry.
 */
class ClusteredLocalCache<V> implements Cache<String, V> {

  /**
   * A value paired with the ETag it was loaded or written under. The constructor stamps the sync
   * time, so a new entry is served without a cluster check for one threshold period.
   */
  static class SyncValue<T> {
    private final T value;
    private final String localETag;
    private long syncTimestamp;

    private SyncValue(T value, String localETag) {
      this.value = value;
      this.localETag = localETag;
      resetSyncTimestamp();
    }

    /**
     * The threshold is in milliseconds. Example: with a threshold of 5000 and the last sync at t,
     * a read at t+3000 returns true and a read at t+5000 returns false. A threshold of zero or
     * less always returns false, so every read checks the cluster.
     */
    private boolean isSyncRecentlyVerified(long synchronizationThreshold) {
      // If another OT instance modified the key-value pair in the cluster cache, local cache context may be out-of-sync with the rest of the cluster.
      // To avoid having to call the cluster cache with every cache request (to sync optimistic locks), assume the cache context will be synced with
      // cluster cache every "synchronizationThreshold" milliseconds.
      if (System.currentTimeMillis() - syncTimestamp < synchronizationThreshold) {
        return true;
      }
      return false;
    }

    private void resetSyncTimestamp() {
      syncTimestamp = System.currentTimeMillis();
    }
  }

  private final Cache<String, SyncValue<V>> localCache;
  private final Cache<String, String> clusterETagCache;
  private final long synchronizationThreshold;

  ClusteredLocalCache(Cache<String, SyncValue<V>> localCache, Cache<String, String> clusterETagCache, long synchronizationThreshold) {
    this.localCache = localCache;
    this.clusterETagCache = clusterETagCache;
    this.synchronizationThreshold = synchronizationThreshold;
  }

  @Override
  public V getIfPresent(String key) {
    return getSyncedValue(key, null);
  }

  @Override
  public V get(String key, Function<? super String, ? extends V> loader) {
    return getSyncedValue(key, loader);
  }

  @Override
  public void put(String key, V value) {
    // A fresh ETag makes every other instance's copy mismatch at its next cluster check.
    SyncValue<V> syncValue = new SyncValue<>(value, generateETag());
    localCache.put(key, syncValue);
    clusterETagCache.put(key, syncValue.localETag); // Once the consumer has put a value in the cache, set the new optimistic lock value accordingly
  }

  @Override
  public V compute(String key, BiFunction<String, V, V> remappingFunction) {
    // The ETag is generated outside the lambda so the local entry and the cluster ETag carry the
    // same value.
    String newETag = generateETag();
    SyncValue<V> result = localCache.compute(key, (k, syncValue) -> {
      V oldValue = (syncValue != null) ? syncValue.value : null;
      V newValue = remappingFunction.apply(k, oldValue);
      if (newValue == null) {
        return null;
      }
      return new SyncValue<V>(newValue, newETag);
    });
    if (result != null) {
      clusterETagCache.put(key, newETag);
      return result.value;
    } else {
      // A null result leaves no local entry. The cluster ETag is replaced rather than removed, so
      // other instances drop their copies too.
      invalidateClusterETag(key);
      return null;
    }
  }

  @Override
  public void invalidate(String key) {
    localCache.invalidate(key);
    invalidateClusterETag(key);
  }

  @Override
  public void invalidateAll() {
    localCache.invalidateAll();
    // Iterates over a copy of the keys, since each invalidation writes to the cluster cache.
    for (String key : new HashSet<String>(clusterETagCache.asMap().keySet())) {
      invalidateClusterETag(key);
    }
  }

  /**
   * Writing a new random ETag instead of removing the key forces a mismatch with every local copy
   * in the cluster.
   */
  private void invalidateClusterETag(String key) {
    clusterETagCache.put(key, generateETag());
  }

  @Override
  public Map<String, V> asMap() {
    Map<String, V> result = new HashMap<>();
    // The map is copied first because getSyncedValue may invalidate local entries during the loop.
    // With no loader, out-of-sync entries are left out of the result.
    for (Map.Entry<String, SyncValue<V>> entry : new HashMap<>(localCache.asMap()).entrySet()) {
      String key = entry.getKey();
      V value = getSyncedValue(key, null);
      if (value != null) {
        result.put(key, value);
      }
    }
    return Collections.unmodifiableMap(result);
  }

  @Override
  public void cleanUp() {
    localCache.cleanUp();
    clusterETagCache.cleanUp();
  }

  private V getSyncedValue(String key, Function<? super String, ? extends V> loader) {
    SyncValue<V> syncValue = localCache.getIfPresent(key);
    if (syncValue == null) {
      return reloadSyncedValue(key, loader, clusterETagCache.getIfPresent(key));
    }
    if (syncValue.isSyncRecentlyVerified(synchronizationThreshold)) {
      return syncValue.value;
    }
    String clusterETag = clusterETagCache.getIfPresent(key);
    // A missing cluster ETag (expired or evicted) never equals the local one, so the entry is
    // reloaded.
    if (syncValue.localETag.equals(clusterETag)) {
      syncValue.resetSyncTimestamp();
      return syncValue.value;
    }
    // If local ETag doesn't match the cluster ETag, then local cached value is out-of-sync with another OT instance that has updated the cache value, self-invalidate the local cached value
    localCache.invalidate(key);
    return reloadSyncedValue(key, loader, clusterETag);
  }

  private V reloadSyncedValue(String key, Function<? super String, ? extends V> loader, String clusterETag) {
    // Without a loader, a missing or out-of-sync entry reads as null and nothing is stored.
    if (loader == null) {
      return null;
    }
    V loadedValue = loader.apply(key);
    // Adopting the existing cluster ETag puts this instance in step with the current version. Only
    // when none exists is a new one created and published.
    String localETag = clusterETag;
    if (localETag == null) {
      localETag = generateETag();
      clusterETagCache.put(key, localETag);
    }
    SyncValue<V> syncValue = new SyncValue<>(loadedValue, localETag);
    localCache.put(key, syncValue);
    return syncValue.value;
  }

  private static String generateETag() {
    return UUID.randomUUID().toString();
  }

}
