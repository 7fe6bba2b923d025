/*
 * Builds String-keyed caches whose entries live in the database through WindchillSyncCache, and
 * hands each one the configured expiry converted from milliseconds to whole seconds.
 */
package com.dorlenex.oslc.app.wc.server.common.cache;

import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.cache.CacheBuilder;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class WindchillCacheBuilder<V extends Serializable> extends CacheBuilder<String, V> {

  private int getExpireAfterWrite() {
    long expireAfterWrite = super.getExpireAfterWriteMillis();
    // -1 passes through unchanged, so further down it still means no expiry; other values are
    // truncated, e.g. 1500 ms becomes 1 second.
    if (expireAfterWrite != -1L) {
      expireAfterWrite = TimeUnit.MILLISECONDS.toSeconds(expireAfterWrite);
    }
    return (int) expireAfterWrite;
  }

  @Override
  public Cache<String, V> build(final String cacheName) {
    return new WindchillSyncCache<>(cacheName, this.getExpireAfterWrite());
  }

}
