/*
 * Reads and writes OslcCacheEntry rows, one per cache name and key, for WindchillSyncCache. Every
 * public method except delete(WTSet) turns off access enforcement for its duration and restores
 * the previous setting in finally, so cache rows are handled regardless of the calling user's
 * permissions. Inserts and updates run in a transaction that is retried when another thread
 * changed or created the same row, while deletes run as batch statements built from cacheName and
 * cacheKey conditions. Expiry is based on each row's modification timestamp: getValue hides rows
 * older than the maximum age, and cleanCache removes them.
 */
package com.dorlenex.oslc.app.wc.server.common.db;

import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.QueryResult;
import wt.fc.batch.DeleteBatchSpec;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.pom.ObjectIsPersistentException;
import wt.pom.ObjectIsStaleException;
import wt.pom.ObjectNotPersistentException;
import wt.pom.PersistentObjectManager;
import wt.pom.Transaction;
import wt.pom.UniquenessException;
import wt.query.ClassTableExpression;
import wt.query.CompositeWhereExpression;
import wt.query.LogicalOperator;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.WhereExpression;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Database operation to be used by WindchillSyncCache
 */
public class OslcCacheDbOperation extends WindchillDbOperation<OslcCacheEntry> {

  /** Logging support. */
  private static final Logger LOGGER = LoggerFactory.getLogger(OslcCacheDbOperation.class);

  /**
   * Upper bound on attempts in applyOperation, counting the first one; the failure of the last
   * attempt is rethrown.
   */
  private static final int RETRIES = 10;

  /**
   * Pause in milliseconds between attempts; 10 attempts mean at most 9 pauses, about 1.8 seconds
   * of waiting.
   */
  private static final long DELAY = 200;

  /**
   * Create the entry for a given cache name and cache key or update it if it exists.
   *
   * @param cacheName
   *          Name of the cache
   * @param cacheKey
   *          Key of the cache
   * @param value
   *          Value to insert
   * @param cacheMaxAgeSeconds
   *          The corresponding cache max age in seconds
   * @throws WTPropertyVetoException
   *           Exception for bad data
   * @throws WTException
   *           For persistence operation failing
   */
  public void createOrUpdate(final String cacheName, final String cacheKey, final Serializable value, final int cacheMaxAgeSeconds)
      throws WTPropertyVetoException, WTException {

    LOGGER.debug("Executing createOrUpdate for key {} in cache {}", cacheKey, cacheName);
    // Returns the previous setting, which the outer finally restores, so a caller that had
    // enforcement on gets it back.
    boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
    try {
      LOGGER.debug("Starting create/update for key {} in cache {}", cacheKey, cacheName);
      try {
        ThrowingConsumer dbOperation = () -> {

          // The lookup sits inside the retried operation so each attempt sees the current state:
          // if another thread inserted the same key and this insert failed on the
          // cacheName+cacheKey uniqueness, the next attempt finds that row and updates it.
          OslcCacheEntry refreshedCacheEntry = this.getOslcCacheEntry(cacheName, cacheKey);
          if (refreshedCacheEntry == null) {
            LOGGER.debug("NO refreshed entry for key {} in cache {} creating new.", cacheKey, cacheName);
            refreshedCacheEntry = this.newOslcCacheEntry(cacheName, cacheKey, value);
            PersistentObjectManager.getPom().insert(refreshedCacheEntry, null, null);
          } else {
            LOGGER.debug("Found refreshed entry for key {} in cache {}", cacheKey, cacheName);
            refreshedCacheEntry.setCacheValue(value);
            PersistentObjectManager.getPom().update(refreshedCacheEntry, true);
          }
        };

        // Up to RETRIES attempts, each in its own transaction.
        this.applyOperation(dbOperation);

      } catch (WTException | WTPropertyVetoException e) {
        // Swallowed here, so these exceptions never reach the caller from this block and a lost
        // write shows only in the log.
        LOGGER.error("Could not persist new cache entry for key {} in cache {}", new Object[] { cacheKey, cacheName, e });
      }
      LOGGER.debug("Finished create/update for key {} in cache {}", cacheKey, cacheName);
    } finally {
      SessionServerHelper.manager.setAccessEnforced(enforce);
    }
  }

  /**
   * Builds an unsaved entry; the caller inserts it inside the transaction.
   */
  private OslcCacheEntry newOslcCacheEntry(final String cacheName, final String cacheKey, final Serializable value) throws WTPropertyVetoException {
    OslcCacheEntry oslcCacheEntry = new OslcCacheEntry();
    oslcCacheEntry.setCacheKey(cacheKey);
    oslcCacheEntry.setCacheName(cacheName);
    oslcCacheEntry.setCacheValue(value);
    return oslcCacheEntry;
  }

  public void delete(final String cacheName, final String cacheKey) throws WTException {

    boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
    try {
      LOGGER.debug("Deleting cache Entry for key {} in cache {}", cacheKey, cacheName);
      DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
      deleteBatchSpec.setTarget(new ClassTableExpression(OslcCacheEntry.class));
      // Both conditions must match, so only this key's row in this cache is removed; a key with
      // the same text in another cache is untouched.
      CompositeWhereExpression where = new CompositeWhereExpression(LogicalOperator.AND);
      final String cacheNameColumn = "cacheName";
      where.append(new SearchCondition(OslcCacheEntry.class, cacheNameColumn, SearchCondition.EQUAL, cacheName));
      final String cacheKeyColumn = "cacheKey";
      where.append(new SearchCondition(OslcCacheEntry.class, cacheKeyColumn, SearchCondition.EQUAL, cacheKey));
      deleteBatchSpec.appendWhere(where, LogicalOperator.AND);
      this.executeBatchSpec(deleteBatchSpec);
    } catch (WTPropertyVetoException e) {
      // Setter vetoes while building the statement are rethrown as WTException, so callers handle
      // a single checked type.
      throw new WTException(e);
    } finally {
      SessionServerHelper.manager.setAccessEnforced(enforce);
    }
  }

  public void deleteAll(final String cacheName) throws WTException {

    boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
    try {
      LOGGER.debug("Deleting all keys in cache {}", cacheName);
      DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
      deleteBatchSpec.setTarget(new ClassTableExpression(OslcCacheEntry.class));
      // Only the name condition is used, so every key of this cache is removed, expired or not.
      deleteBatchSpec.appendWhere(new SearchCondition(OslcCacheEntry.class, "cacheName", SearchCondition.EQUAL, cacheName), LogicalOperator.AND);
      this.executeBatchSpec(deleteBatchSpec);
    } catch (WTPropertyVetoException e) {
      throw new WTException(e);
    } finally {
      SessionServerHelper.manager.setAccessEnforced(enforce);
    }
  }

  private OslcCacheEntry getOslcCacheEntry(final String cacheName, final String cacheKey) throws WTException {

    QuerySpec qs = new QuerySpec(OslcCacheEntry.class);
    CompositeWhereExpression whereExpression = new CompositeWhereExpression(LogicalOperator.AND);
    final String cacheNameColumn = "cacheName";
    whereExpression.append(new SearchCondition(OslcCacheEntry.class, cacheNameColumn, SearchCondition.EQUAL, cacheName));
    final String cacheKeyColumn = "cacheKey";
    whereExpression.append(new SearchCondition(OslcCacheEntry.class, cacheKeyColumn, SearchCondition.EQUAL, cacheKey));
    qs.appendWhere(whereExpression, new int[0]);
    QueryResult queryResult = this.executePersistenceHelper(qs);
    // A null result and an empty result both mean no entry.
    if ((queryResult == null) || (queryResult.size() == 0)) {
      LOGGER.debug("No entry found for key {} in cache {}", cacheKey, cacheName);
      return null;
    }
    LOGGER.debug("Found entry for key {} in cache {}", cacheKey, cacheName);
    // Takes the first row; the composite unique constraint on cacheName and cacheKey keeps the
    // result to at most one.
    return (OslcCacheEntry) queryResult.nextElement();
  }

  /**
   * Age is now minus the row's modification time: with a maximum of 60 seconds, an entry modified
   * 61000 ms ago is expired (61000 > 60000), while one modified exactly 60000 ms ago is not. -1
   * turns expiry off, but 0 does not, so with 0 any entry older than 0 ms counts as expired.
   */
  private boolean isExpired(final OslcCacheEntry cacheEntry, final int cacheMaxAgeSeconds) {
    // determine cache entry age
    long currentDate = System.currentTimeMillis();
    long cacheEntryDate = cacheEntry.getModifyTimestamp().getTime();
    long cacheEntryAge = currentDate - cacheEntryDate;
    // determine if found entry is to be used based on their configured max age
    if ((cacheMaxAgeSeconds != -1) && (cacheEntryAge > (cacheMaxAgeSeconds * 1000L))) {
      return true;
    }
    return false;
  }

  public List<String> getKeys(final String cacheName) throws WTException {
    boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
    try {
      QuerySpec qs = new QuerySpec(OslcCacheEntry.class);
      WhereExpression whereExpression = new SearchCondition(OslcCacheEntry.class, "cacheName", SearchCondition.EQUAL, cacheName);
      qs.appendWhere(whereExpression, new int[0]);
      QueryResult queryResult = this.executePersistenceHelper(qs);
      // Stays empty when nothing matches, so callers never get null; expired rows not yet cleaned
      // up are included.
      List<String> result = new ArrayList<>();
      if ((queryResult == null) || (queryResult.size() == 0)) {
        LOGGER.debug("No keys found for cache {}", cacheName);
      } else {
        while (queryResult.hasMoreElements()) {
          OslcCacheEntry cacheEntry = (OslcCacheEntry) queryResult.nextElement();
          result.add(cacheEntry.getCacheKey());
        }
      }
      return result;
    } finally {
      SessionServerHelper.manager.setAccessEnforced(enforce);
    }
  }

  public void cleanCache(final String cacheName, final int cacheMaxAgeSeconds) throws WTException {

    boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
    try {
      // Zero or negative disables cleanup, including -1, which matches getValue treating -1 as no
      // expiry.
      if (cacheMaxAgeSeconds <= 0) {
        LOGGER.debug("Aborting cache {} cleanup, expiration deactivated", cacheName);
        return;
      }
      QuerySpec qs = new QuerySpec(OslcCacheEntry.class);

      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date());
      // The cutoff is now minus the maximum age: with 3600 seconds, rows last modified 3600
      // seconds ago or earlier match the <= condition below.
      calendar.add(Calendar.SECOND, -cacheMaxAgeSeconds);
      Timestamp ts = new Timestamp(calendar.getTime().getTime());

      CompositeWhereExpression whereExpression = new CompositeWhereExpression(LogicalOperator.AND);
      final String cacheNameColumn = "cacheName";
      whereExpression.append(new SearchCondition(OslcCacheEntry.class, cacheNameColumn, SearchCondition.EQUAL, cacheName));
      // Filters on the persisted modification stamp, the same timestamp isExpired reads.
      SearchCondition searchCondition = new SearchCondition(OslcCacheEntry.class, "thePersistInfo.modifyStamp", SearchCondition.LESS_THAN_OR_EQUAL, ts);
      whereExpression.append(searchCondition);

      qs.appendWhere(whereExpression, new int[0]);
      QueryResult result = this.executePersistenceHelper(qs);

      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Removing {} entries from cache {}", result.size(), cacheName);
      }

      if ((result == null) || (result.size() == 0)) {
        return;
      }

      try {
        // The rows found are deleted as one set through the delete(WTSet) override.
        this.delete(new WTHashSet(result));
      } catch (WTException e) {
        // A failed delete is logged and not rethrown; the rows stay until the next cleanup.
        LOGGER.warn("Could not delete entry(ies) {} from cache {}", result.getEnumeration(), cacheName);
      }
    } finally {
      SessionServerHelper.manager.setAccessEnforced(enforce);
    }
  }

  @Override
  public WTCollection delete(WTSet data) throws WTException {
    // Delegates to the base class's deleteWithoutEvents for OslcCacheEntry; cleanCache calls it
    // with the expired rows.
    return super.deleteWithoutEvents(OslcCacheEntry.class, data);
  }

  /**
   * Gets the {@link Serializable} cache value as stored in the database. Returns null if the entry is missing or has expired.
   *
   * @param cacheName
   *          the name of the cache
   * @param cacheKey
   *          the key of the entry to look for
   * @param cacheMaxAgeSeconds
   *          the corresponding cache entries max age in seconds
   * @return the cached object
   * @throws WTException
   *           this exceptions can be thrown if a database error is triggered
   */
  public Serializable getValue(final String cacheName, final String cacheKey, final int cacheMaxAgeSeconds) throws WTException {
    LOGGER.debug("Getting value for key {} for cache {}", cacheKey, cacheName);
    boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
    try {
      OslcCacheEntry cacheEntry = this.getOslcCacheEntry(cacheName, cacheKey);
      // Expired rows are hidden but not deleted here; removing them is left to cleanCache.
      if ((cacheEntry == null) || this.isExpired(cacheEntry, cacheMaxAgeSeconds)) {
        return null;
      }
      return cacheEntry.getCacheValue();
    } finally {
      LOGGER.debug("AccessEnforced restored: {}", enforce);
      SessionServerHelper.manager.setAccessEnforced(enforce);
    }
  }

  /**
   * Lets createOrUpdate pass a lambda that throws the checked WTException and
   * WTPropertyVetoException, which the standard functional interfaces cannot declare.
   */
  @FunctionalInterface
  private static interface ThrowingConsumer {

    void execute() throws WTException, WTPropertyVetoException;
  }

  private void tryApplyOperation(final ThrowingConsumer operation) throws WTException, WTPropertyVetoException {
    // runs the operation in a transaction, rolled back if it does not commit
    Transaction transaction = new Transaction();
    try {
      transaction.start();
      LOGGER.debug("Transaction started.");
      operation.execute();
      transaction.commit();
      // Cleared after a successful commit, so the finally block rolls back only when start,
      // execute or commit threw.
      transaction = null;
      LOGGER.debug("Transaction successfully commited.");
    } finally {
      if (transaction != null) {
        transaction.rollback();
      }
    }
  }

  private void applyOperation(final ThrowingConsumer operation) throws WTException, WTPropertyVetoException {

    // On success the loop returns at once; the four concurrency exceptions below are retried, and
    // any other exception propagates on its first throw.
    for (int i = 0; i < RETRIES; ++i) {
      try {
        this.tryApplyOperation(operation);
        return;
      } catch (UniquenessException | ObjectIsStaleException | ObjectIsPersistentException | ObjectNotPersistentException e) {
        // On the last attempt the exception is rethrown to createOrUpdate.
        if (i == (RETRIES - 1)) {
          throw e;
        }
        LOGGER.debug("Object has been modified by another thread. Retrying in {} ms ({}/{})", new Object[] { DELAY, i + 1, RETRIES });
        try {
          Thread.sleep(DELAY);
        } catch (InterruptedException e1) {
          LOGGER.warn("Interrupted!", e1);
          // Restore interrupted state...
          Thread.currentThread().interrupt();
        }
      }
    }
  }

}
