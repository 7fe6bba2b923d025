/*
 * Base class for persisting Windchill objects of type T. It wraps store, modify, delete and save
 * calls of PersistenceHelper, and after each successful call it logs an info audit line listing
 * the objects' classes and ids. A second family of methods writes rows directly through the
 * persistent object manager or batch specs inside their own Transaction, without the usual
 * Windchill events. executeBatchSpec is the shared commit-or-rollback path for those batch
 * deletes. Static helpers run query specs, either into a full QueryResult or streamed into a
 * ResultProcessor that may stop the query early.
 */
package com.dorlenex.oslc.app.wc.server.wt.db;

import com.ptc.netmarkets.model.NmOid;
import com.dorlenex.oslc.app.wc.server.common.util.function.Operation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.ResultProcessor;
import wt.fc.WTObject;
import wt.fc.batch.BatchSpec;
import wt.fc.batch.DeleteBatchSpec;
import wt.fc.batch.UpdateColumnExpression;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.pds.DBOperationInterruptedException;
import wt.pom.ObjectIsStaleException;
import wt.pom.PersistentObjectManager;
import wt.pom.Transaction;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.ClassTableExpression;
import wt.query.ColumnExpression;
import wt.query.ConstantExpression;
import wt.query.KeywordExpression;
import wt.query.LogicalOperator;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class WindchillDbOperation<T extends WTObject> {

   private static final Logger LOGGER = LoggerFactory.getLogger(WindchillDbOperation.class);
   private static final String LOG_QUERY = "SQL Query to execute: {}";
   private static final String LOG_QUERY_COUNT = "Records returned by query: {}";

   protected WTCollection store(WTCollection data) throws WTException {
      return auditOperation(data, "store", () -> PersistenceHelper.manager.store(data));
   }

   WTCollection modify(WTCollection data) throws WTException {
      return auditOperation(data, "modify", () -> PersistenceHelper.manager.modify(data));
   }

   public WTCollection delete(WTSet data) throws WTException {
      return auditOperation(data, "delete", () -> PersistenceHelper.manager.delete(data));
   }

   public Persistable store(T data) throws WTException {
      return auditOperation(data, "store", () -> PersistenceHelper.manager.store(data));
   }

   protected Persistable lockAndRefresh(T data) throws WTException {
      return auditOperation(data, "lock and refresh", () -> PersistenceHelper.manager.lockAndRefresh(data));
   }

   protected Persistable save(T data) throws WTException {
      return auditOperation(data, "save", () -> PersistenceHelper.manager.save(data));
   }

   /**
    * With no active transaction this falls back to saveWithoutEvents, which opens and commits its
    * own. Inside an active transaction it writes straight through the POM, so the write commits or
    * rolls back with the caller's transaction.
    */
   protected Persistable saveInsideTransaction(T data) throws WTException {
      if (!PersistentObjectManager.getTransactionManager().isTransactionActive()) {
         return saveWithoutEvents(data);
      } else {
         return auditOperation(data, "save inside transaction", () -> {
                                                             // Objects that are already persisted are updated;
                                                             // all others are inserted.
                                                             if (data.getPersistInfo() != null && data.getPersistInfo().isPersisted()) {
                                                                PersistentObjectManager.getPom().update(data, true);
                                                             } else {
                                                                PersistentObjectManager.getPom().insert(data, null, null);
                                                             }
                                                             return data;
                                                          });
      }
   }

   protected Persistable modify(T data) throws WTException {
      return auditOperation(data, "modify", () -> PersistenceHelper.manager.modify(data));
   }

   protected Persistable delete(T data) throws WTException {

      return auditOperation(data, "delete", () -> {
                               try {
                                  return PersistenceHelper.manager.delete(data);
                               } catch (ObjectIsStaleException e) {
                                  // Stale object: lock and refresh it, then retry the delete
                                  Persistable refreshedData = lockAndRefresh(data);
                                  // The retry happens once; a second stale or other exception from
                                  // this delete propagates to the caller and nothing is logged.
                                  return PersistenceHelper.manager.delete(refreshedData);
                               }
                            });
   }

   /**
    * Runs a batch spec, such as a delete, in a new Transaction and returns the number of affected
    * rows.
    */
   public int executeBatchSpec(BatchSpec batchSpec) throws WTException {
      Transaction transaction = new Transaction();
      try {
         transaction.start();

         LOGGER.trace(LOG_QUERY, batchSpec);

         final int rowCount = PersistentObjectManager.getPom().execute(batchSpec, new WTHashSet(), false);

         transaction.commit();
         // Clearing the reference after commit tells the finally block not to roll back. Any
         // exception before this point leaves it set, so the transaction is rolled back and the
         // exception still propagates.
         transaction = null;
         return rowCount;
      } finally {
         if (transaction != null) {
            transaction.rollback();
         }
      }
   }

   /**
    * Find the object with the querySpec and process the result using custom
    * resultProcessor. The querySpec limit is forced to -1 to return all the
    * objects, and the resultProcessor can stop the process on demand.
    *
    * @param querySpec       the querySpec
    * @param resultProcessor to process the resultsFound and to interrupt with a
    *                        {@link DBOperationInterruptedException} when it is
    *                        needed
    * @throws WTException
    */
   public static void consumeQuery(QuerySpec querySpec, ResultProcessor resultProcessor) throws WTException {
      try {
         // The limit of -1 overrides any limit set by the caller, so only the result processor
         // decides when to stop.
         querySpec.setQueryLimit(-1);

         LOGGER.trace(LOG_QUERY, querySpec);

         // Rows reach resultProcessor.addElement one at a time. The flush in finally runs even
         // after an interruption or another failure, so a buffered processor hands on its partial
         // last chunk in every case.
         PersistenceHelper.manager.find(querySpec, resultProcessor);

      } catch (DBOperationInterruptedException e) {
         // An interruption is the normal stop signal of StreamResultProcessor, so it is swallowed
         // and the method returns normally.
         LOGGER.debug("Query has been interrupted.");
      } finally {
         // need to flush the last chunk with a buffered result processor
         if (resultProcessor instanceof BufferedResultProcessor) {
            ((BufferedResultProcessor) resultProcessor).flush();
         }
      }
   }

   /**
    * The objects are collected before the operation runs and the message is built after it, so
    * their persist state at that moment decides how each is shown. If the operation throws,
    * nothing is logged.
    */
   private WTCollection auditOperation(WTCollection data, String event, Operation<WTCollection> operation) throws WTException {
      final Collection<T> persistableCollection = data.persistableCollection();

      final WTCollection result = operation.execute();
      LOGGER.info(getAuditMessage(event, persistableCollection));
      return result;
   }

   private Persistable auditOperation(T item, String event, Operation<Persistable> operation) throws WTException {
      final Persistable result = operation.execute();
      LOGGER.info(getAuditMessage(event, Collections.singleton(item)));
      return result;
   }

   /**
    * A persisted item with an identifier appears as SimpleName:id, and an unpersisted one as
    * SimpleName alone; a persisted item without an identifier is left out. Example: a stored
    * WTPart with id 42 and a new WTPart give "WTPart:42,WTPart,", with a trailing comma.
    */
   private String getAuditMessage(String operationName, Collection<T> items) {
      StringBuilder builder = new StringBuilder();
      for (T item : items) {
         if (item.getPersistInfo() != null && item.getPersistInfo().isPersisted()) {
            if (item.getPersistInfo().getObjectIdentifier() != null) {
               builder.append(item.getClass().getSimpleName()).append(":").append(item.getPersistInfo().getObjectIdentifier().getId())
                      .append(",");
            }
         } else {
            builder.append(item.getClass().getSimpleName()).append(",");
         }
      }
      return String.format("performed successfully %s operation for object(s):%s", operationName, builder.toString());
   }

   /**
    * Parses the obid text into an NmOid and returns the numeric id of its object identifier as
    * decimal text.
    */
   protected String fromObidToDBid(String obid) throws WTException {
      NmOid nmOid = NmOid.newNmOid(obid);

      return Long.toString(nmOid.getOidObject().getId());
   }

   /**
    * Keeps at most upperLimit characters. For example, "abcdef" with a limit of 4 gives "abcd",
    * and shorter strings come back unchanged. toInsert must not be null.
    */
   public String truncateStringValue(String toInsert, int upperLimit) {
      if (toInsert.length() > upperLimit) {
         return toInsert.substring(0, upperLimit);
      }
      return toInsert;
   }

   /**
    * Deletes the given objects from database without triggering any event. This
    * method should be use carefully because it bypass all windchill logic.
    *
    * @param objectType the table of the objects to delete
    * @param data the objects or object references to delete
    * @return the input data
    * @throws WTException
    */
   protected WTCollection deleteWithoutEvents(final Class<T> objectType, final WTSet data) throws WTException {
      return auditOperation(data, "delete without events", () -> {
                               // An empty set returns before any SQL runs, so no delete with an
                               // empty IN list is built.
                               if (data == null || data.isEmpty()) {
                                  LOGGER.debug("null or empty data");
                                  return data;
                               }

                               List<Long> dataIds = new ArrayList<>();
                               // Elements may be persistables or object references, which are
                               // resolved to their object. Elements of any other type add no id.
                               for (Object windchillObject : data) {
                                  Persistable toDelete = null;
                                  if (windchillObject instanceof Persistable) {
                                     toDelete = (Persistable) windchillObject;
                                  } else if (windchillObject instanceof ObjectReference) {
                                     toDelete = ((ObjectReference) windchillObject).getObject();
                                  }

                                  if (toDelete != null) {
                                     dataIds.add(toDelete.getPersistInfo().getObjectIdentifier().getId());
                                  }
                               }

                               try {
                                  final DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
                                  deleteBatchSpec.setTarget(new ClassTableExpression(objectType));

                                  // A single statement deletes every collected id from
                                  // objectType's table, by matching the object-identifier id
                                  // column with IN.
                                  deleteBatchSpec.appendWhere(new SearchCondition(new ClassAttribute(objectType, "thePersistInfo" + "" + ".theObjectIdentifier.id"), SearchCondition.IN,
                                                                                  new ArrayExpression(dataIds.toArray())), LogicalOperator.AND);
                                  // The delete commits in the separate transaction of
                                  // executeBatchSpec.
                                  this.executeBatchSpec(deleteBatchSpec);
                                  return data;
                               } catch (WTPropertyVetoException ex) {
                                  throw new WTException(ex);
                               }
                            });
   }

   /**
    * Deletes the given object from database without triggering any event. This
    * method should be use carefully because it bypass all windchill logic.
    *
    * @param data the object to delete
    * @return the input data
    * @throws WTException
    */
   protected Persistable deleteWithoutEvents(T data) throws WTException {
      return auditOperation(data, "delete without events", () -> {
                               if (data == null) {
                                  LOGGER.debug("null data");
                                  return data;
                               }
                               try {
                                  final DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
                                  // The runtime class of data picks the table, so a subclass
                                  // instance is deleted from its own table rather than from T's.
                                  deleteBatchSpec.setTarget(new ClassTableExpression(data.getClass()));
                                  deleteBatchSpec.appendWhere(new SearchCondition(data.getClass(), "thePersistInfo" + "" + ".theObjectIdentifier.id", SearchCondition.EQUAL,
                                                                                  data.getPersistInfo().getObjectIdentifier().getId()), LogicalOperator.AND);
                                  this.executeBatchSpec(deleteBatchSpec);
                                  return data;
                               } catch (WTPropertyVetoException ex) {
                                  throw new WTException(ex);
                               }
                            });
   }

   /**
    * Inserts or updates the given object in database without triggering any event.
    *
    * @param data the object to save
    * @return the input data
    * @throws WTException
    */
   protected Persistable saveWithoutEvents(T data) throws WTException {
      return auditOperation(data, "save without events", () -> {
                               if (data == null) {
                                  LOGGER.debug("null data");
                                  return data;
                               }

                               // Each call opens a fresh transaction that is committed here or
                               // rolled back in finally, following the same pattern as
                               // executeBatchSpec.
                               Transaction transaction = new Transaction();

                               try {
                                  transaction.start();

                                  // This is the same insert-or-update choice as in
                                  // saveInsideTransaction, made by the persisted flag.
                                  if (data.getPersistInfo() != null && data.getPersistInfo().isPersisted()) {
                                     PersistentObjectManager.getPom().update(data, true);
                                  } else {
                                     PersistentObjectManager.getPom().insert(data, null, null);
                                  }

                                  transaction.commit();
                                  transaction = null;
                                  return data;
                               } finally {
                                  if (transaction != null) {
                                     transaction.rollback();
                                  }
                               }
                            });
   }

   /**
    * Inserts the given objects to database without triggering any event.
    *
    * @param data the objects to insert
    * @throws WTException
    */
   protected void insertWithoutEvents(WTCollection data) throws WTException {
      // The collection returned by the audit wrapper is dropped, because this method returns
      // nothing.
      auditOperation(data, "insert without events", () -> {
                        if (data == null || data.isEmpty()) {
                           LOGGER.debug("null or empty data");
                           return data;
                        }

                        Transaction transaction = new Transaction();

                        try {
                           transaction.start();

                           // The whole collection is inserted in one call, so all rows commit
                           // together or roll back together.
                           PersistentObjectManager.getPom().insert(data, null, null);

                           transaction.commit();
                           transaction = null;
                           return data;
                        } finally {
                           if (transaction != null) {
                              transaction.rollback();
                           }
                        }
                     });
   }

   protected UpdateColumnExpression createUpdateColumnExpression(Class<?> table, String columnName, Object value) throws WTPropertyVetoException, WTException {
      // A null value becomes the SQL NULL keyword, because a constant expression is not used for
      // null.
      if (value == null) {
         return new UpdateColumnExpression(new ClassAttribute(table, columnName),
                                           KeywordExpression.Keyword.NULL.newKeywordExpression(ColumnExpression.class));
      }
      return new UpdateColumnExpression(new ClassAttribute(table, columnName), new ConstantExpression(value));
   }

   /**
    * Unlike consumeQuery, this keeps the spec's own query limit and loads the whole result at
    * once. It trace-logs the spec and then the returned row count, which calls size() on the
    * result.
    */
   public static QueryResult executePersistenceHelper(QuerySpec querySpec) throws WTException {
      LOGGER.trace(LOG_QUERY, querySpec);
      QueryResult queryResult = PersistenceHelper.manager.find(querySpec);
      LOGGER.trace(LOG_QUERY_COUNT, queryResult.size());
      return queryResult;
   }

}
