/*
 * Builds a ClusteredLocalCache from two caches made under the same title: a local one holding
 * values with sync metadata and a cluster one holding ETags. Both get this builder's size and
 * expiry limits, and the cache gets the constructor's threshold.
 */
package com.dorlenex.oslc.core.internal.cache;

import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

public class ClusteredLocalCacheBuilder<V> extends CacheBuilder<String, V> {

  /**
   * The threshold is in milliseconds, because ClusteredLocalCache compares it with a difference of
   * currentTimeMillis values.
   */
  private final long synchronizationThreshold;

  public ClusteredLocalCacheBuilder(long synchronizationThreshold) {
    this.synchronizationThreshold = synchronizationThreshold;
  }

  @Override
  public Cache<String, V> build(String title) {
    Cache<String, ClusteredLocalCache.SyncValue<V>> localCache = build(CacheBuilder.local(), title);
    Cache<String, String> clusterETagCache = build(CacheBuilder.cluster(), title);
    return new ClusteredLocalCache<V>(localCache, clusterETagCache, synchronizationThreshold);
  }

  private <T> Cache<String, T> build(CacheBuilder<String, T> builder, String title) {
    long maximumSize = getMaximumSize();
    // Negative values count as unset, so zero is still applied as a limit.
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
