/*
 * Implements the cache contract on top of database rows, so every read and write goes through
 * OslcCacheDbOperation under this cache's name and this class holds no values itself. The expiry
 * in seconds is passed with each lookup and cleanup, and -1 disables it. Database failures are
 * logged and swallowed: reads then return null or an empty key list, and failed writes and
 * deletions show only in the log. put and invalidate call scheduleCleanUp afterwards whether or
 * not the database call succeeded, while cleanUp removes rows older than the expiry.
 */
package com.dorlenex.oslc.app.wc.server.common.cache;

import com.dorlenex.oslc.app.wc.server.common.db.OslcCacheDbOperation;
import com.dorlenex.oslc.core.cache.AbstractCache;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class WindchillSyncCache<V extends Serializable> extends AbstractCache<String, V> {

  /** Logging support. */
  private static final Logger LOGGER = LoggerFactory.getLogger(WindchillSyncCache.class);

  /** Cache name. */
  protected final String cacheName;

  /** Cache max age. */
  private final int expireAfterWrite;

  /** DB operation */
  private final OslcCacheDbOperation dbOperation;

  /**
   * Constructor
   *
   * @param cacheName
   * @param expireAfterWrite
   */
  public WindchillSyncCache(String cacheName, int expireAfterWrite) {
    this.cacheName = cacheName;
    this.expireAfterWrite = expireAfterWrite;
    this.dbOperation = new OslcCacheDbOperation();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ConcurrentMap<String, V> asMap() {
    // Builds a detached snapshot: one query for all keys, then one lookup per key, so a cache of n
    // keys costs n+1 database calls; changes made to the returned map are not written back.
    ConcurrentMap<String, V> result = new ConcurrentHashMap<>();
    List<String> keys = this.getKeys();
    for (String key : keys) {
      V value = this.getIfPresent(key);
      // getKeys also returns expired rows that have not been cleaned up yet; getIfPresent answers
      // null for those, so they are left out here.
      if (value != null) {
        result.put(key, value);
      }
    }
    return result;
  }

  private List<String> getKeys() {
    try {
      return this.dbOperation.getKeys(this.cacheName);
    } catch (WTException e) {
      LOGGER.error("Failed to get keys for cache {}", this.cacheName, e);
    }
    // Reached only after a failure, so callers cannot tell an empty cache from a failed query.
    return Collections.emptyList();
  }

  public void cleanUp() {
    try {
      LOGGER.debug("Cleaning cache {}", this.cacheName);
      // Rows older than expireAfterWrite are deleted; when the expiry is 0 or negative, the
      // database layer returns without deleting anything.
      this.dbOperation.cleanCache(this.cacheName, this.expireAfterWrite);
    } catch (WTException e) {
      LOGGER.error("Failed to clean cache {}", this.cacheName, e);
    }
  }

  @Override
  public V getIfPresent(String key) {
    try {
      Serializable value = this.dbOperation.getValue(this.cacheName, key, this.expireAfterWrite);
      LOGGER.trace("Found value {} for key {} in cache {}", value, key, this.cacheName);
      // null means missing or expired; the cast is unchecked, so a stored value of another type is
      // not caught here but fails where the caller uses it as V.
      return (V) value;
    } catch (WTException e) {
      LOGGER.error("Failed to get value for key {} in cache {}", new Object[] { key, this.cacheName, e });
      return null;
    }
  }

  @Override
  public void invalidate(String key) {
    LOGGER.debug("Invalidating key {} in cache {}", key, this.cacheName);
    try {
      this.dbOperation.delete(this.cacheName, key);
    } catch (WTException e) {
      LOGGER.error("Failed to invalidate for key {} in cache {}", new Object[] { key, this.cacheName, e });
    } finally {
      // In finally, so a cleanup is requested even when the delete failed.
      this.scheduleCleanUp();
    }
  }

  public void invalidateAll() {
    LOGGER.debug("Invalidating all keys in cache {}", this.cacheName);
    try {
      // Removes every row with this cache name at once, expired or not.
      this.dbOperation.deleteAll(this.cacheName);
    } catch (WTException e) {
      LOGGER.error("Failed to invalidate keys in cache {}", this.cacheName, e);
    }
  }

  @Override
  public void put(String key, V value) {
    try {
      LOGGER.trace("Putting value {} for key {} in cache {}", value, key, this.cacheName);
      // Inserts the row or overwrites the value already stored for this key; errors, including
      // exhausted retries, are only logged.
      this.dbOperation.createOrUpdate(this.cacheName, key, value, this.expireAfterWrite);
    } catch (WTPropertyVetoException | WTException e) {
      LOGGER.error("Failed to create cache entry for key {} in cache {}", new Object[] { key, this.cacheName, e });
    } finally {
      this.scheduleCleanUp();
    }
  }

}
