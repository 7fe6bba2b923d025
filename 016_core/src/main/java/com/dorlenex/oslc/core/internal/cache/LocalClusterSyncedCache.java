/*
 * Keeps values in a node-local cache, while a shared cluster cache holds only a random tag per
 * key. A local entry is served only while its tag matches the cluster's tag. Writes store the
 * value locally and publish a fresh tag. Invalidation publishes a new tag instead of removing the
 * key, so entries held by other nodes stop matching. Reads skip the cluster check for a time
 * window after the last verification, then compare tags and reload through the loader on a
 * mismatch.
 */
package com.dorlenex.oslc.core.internal.cache;

import com.dorlenex.oslc.core.cache.Cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

class LocalClusterSyncedCache<V> implements Cache<String, V> {
    
    /**
     * Pairs a value with the tag it was stored under and the time its tag was last confirmed;
     * syncTimestamp is not final because a successful cluster check refreshes it.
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
         * True while fewer than threshold milliseconds have passed since the last check; with
         * threshold 500 and a check at t=1000, a read at t=1400 skips the cluster but one at
         * t=1500 does not.
         */
        private boolean isSyncRecentlyVerified(long synchronizationThreshold) {
            if (System.currentTimeMillis() - this.syncTimestamp < synchronizationThreshold) {
                return true;
            }
            return false;
        }
        
        private void resetSyncTimestamp() {
            this.syncTimestamp = System.currentTimeMillis();
        }
    }
    
    private final Cache<String, String> clusterETagCache;
    private final Cache<String, SyncValue<V>> localCache;
    
    private final long synchronizationThreshold;
    
    LocalClusterSyncedCache(Cache<String, SyncValue<V>> localCache, Cache<String, String> clusterETagCache, long synchronizationThreshold) {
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
        // Each put gets a fresh random tag, even for an equal value, so every other node holding
        // the key reloads on its next cluster check.
        SyncValue<V> syncValue = new SyncValue<V>(value, generateETag());
        localCache.put(key, syncValue);
        clusterETagCache.put(key, syncValue.localETag);
    }

    @Override
    public void invalidate(String key) {
        localCache.invalidate(key);
        // A new tag is written instead of removing the key, so a node with no local copy later
        // adopts that tag rather than generating its own.
        invalidateClusterETag(key);
    }

    @Override
    public void invalidateAll() {
        localCache.invalidateAll();
        // The key set is copied because invalidateClusterETag writes into the cache being
        // iterated.
        for (String key : new HashSet<String>(clusterETagCache.asMap().keySet())) {
            invalidateClusterETag(key);
        }
    }
    
    private void invalidateClusterETag(String key) {
        clusterETagCache.put(key, generateETag());
    }

    @Override
    public Map<String, V> asMap() {
        // resolve all keys->values
        Map<String, V> result = new HashMap<>();
        // A copy is iterated because getSyncedValue may remove local entries during the loop;
        // stale keys yield null here and are left out.
        for (Map.Entry<String, SyncValue<V>> entry : new HashMap<>(localCache.asMap()).entrySet()) {
            String key = entry.getKey();
            V value = getSyncedValue(key, null); // will trigger for oudated values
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
            // value not in local cache, SyncValue must be reloaded either from source (loader) or cache (in case value has been loaded from another node)
            return reloadSyncedValue(key, loader, clusterETagCache.getIfPresent(key));
        }
        if (syncValue.isSyncRecentlyVerified(synchronizationThreshold)) {
            // no verification required within a "short" window of time
            return syncValue.value;
        }
        // check ETag synchronization with cluster
        String clusterETag = clusterETagCache.getIfPresent(key);
        // clusterETag is null when the cluster entry has expired or been evicted; equals then
        // returns false and the entry is reloaded.
        if (syncValue.localETag.equals(clusterETag)) {
            // same cache value in cluster, no need to re-register the result
            syncValue.resetSyncTimestamp();
            return syncValue.value;
        } else {
            // different ETag in cluster, result must be invalidated and re-loaded
            localCache.invalidate(key);
            // For getIfPresent the loader is null, so this returns null after the local entry has
            // already been dropped.
            return reloadSyncedValue(key, loader, clusterETag);
        }
    }
    
    private V reloadSyncedValue(String key, Function<? super String, ? extends V> loader, String clusterETag) {
        if (loader == null) {
            return null;
        }
        // value loaded from another node or newly loaded from original source
        V loadedValue = loader.apply(key);
        // An existing cluster tag is adopted so this entry matches it without disturbing other
        // nodes; a new tag is created and published only when none exists.
        String localETag = clusterETag;
        if (localETag == null) {
            // value is new to the cluster, register it
            localETag = generateETag();
            clusterETagCache.put(key, localETag);
        }
        SyncValue<V> syncValue = new SyncValue<V>(loadedValue, localETag);
        localCache.put(key, syncValue);
        return syncValue.value;
    }
    
    private static String generateETag() {
        return UUID.randomUUID().toString();
    }
}
