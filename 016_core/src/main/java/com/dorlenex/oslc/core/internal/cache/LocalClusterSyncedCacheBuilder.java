package com.dorlenex.oslc.core.internal.cache;

import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

public class LocalClusterSyncedCacheBuilder<V> extends CacheBuilder<String, V> {
    
    private final long synchronizationThreshold;
    
    /**
     * Constructor
     * @param synchronizationThreshold a time window (in milliseconds), below which the cluster property governing the validity of a cache entry is not verified
     * This window should be kept to the minimal value while remaining the lowest possible in the context of the data structure it applies to
     */
    public LocalClusterSyncedCacheBuilder(long synchronizationThreshold) {
        super();
        this.synchronizationThreshold = synchronizationThreshold;
    }

    @Override
    public Cache<String, V> build(String title) {
        // The local and cluster caches share the title, maximum size and write expiry set on this
        // builder.
        Cache<String, LocalClusterSyncedCache.SyncValue<V>> localCache = this.build(CacheBuilder.<String, LocalClusterSyncedCache.SyncValue<V>>local(), title);
        Cache<String, String> clusterETagCache = this.build(CacheBuilder.<String>cluster(), title);
        return new LocalClusterSyncedCache<V>(localCache, clusterETagCache, synchronizationThreshold);
    }

    private <T> Cache<String, T> build(CacheBuilder<String, T> builder, String title) {
        long maximumSize =  getMaximumSize();
        // A negative size or expiry leaves that limit unset on the underlying builder. Zero is
        // applied as given.
        if (maximumSize >= 0) {
            builder.maximumSize(maximumSize);
        }
        long expiration = getExpireAfterWriteMillis();
        if (expiration >= 0) {
            builder.expireAfterWrite(expiration, TimeUnit.MILLISECONDS);
        }
        return builder.build(title);
    }
}
