package com.dorlenex.oslc.app.wc.server.admin.db;

import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.batch.DeleteBatchSpec;
import wt.fc.batch.UpdateBatchSpec;
import wt.fc.batch.UpdateColumnExpression;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerHelper;
import wt.query.ClassAttribute;
import wt.query.ClassTableExpression;
import wt.query.CompositeWhereExpression;
import wt.query.ConstantExpression;
import wt.query.LogicalOperator;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * A setting is identified by its name and its container. An absent container identifier always
 * means the exchange container.
 */
public class OslcServerSettingDbOperation extends WindchillDbOperation<OslcServerSetting> {

   private static final Logger LOGGER = LoggerFactory.getLogger(OslcServerSettingDbOperation.class);

   /**
    * Get a server setting value.
    *
    * @param name
    *           key of the value to get
    * @return the value of the setting as object String or null if the value was not found.
    * @throws WTException
    *            if a problem occurs when trying to get the value
    */
   public String getValue(String name) throws WTException {
      return getValue(name, Optional.empty());
   }

   /**
    * Get a server setting value.
    *
    * @param name
    *           key of the value to get
    * @param containerIdentifier
    *           identifier of the container the setting applies to, if it applies to a single container.
    * @return the value of the setting as object String or null if the value was not found.
    * @throws WTException
    *            if a problem occurs when trying to get the value
    */
   public String getValue(String name, Optional<String> containerIdentifier) throws WTException {
      String result = null;
      OslcServerSetting serverSetting = getServerSetting(name, containerIdentifier);
      if (serverSetting != null) {
         result = serverSetting.getValue();
      }
      return result;
   }

   /**
    * Get the value of a setting as object Boolean.
    *
    * @param name
    *           key of the value to get
    * @return the value of the setting as object Boolean or false if the value was not found or is not well formatted.
    */
   public Boolean getBoolean(String name) {
      return getBoolean(name, Optional.empty());
   }

   /**
    * Get the value of a setting as object Boolean.
    *
    * @param name
    *           key of the value to get
    * @param containerIdentifier
    *           identifier of the container the setting applies to, if it applies to a single container.
    * @return the value of the setting as object Boolean or false if the value was not found or is not well formatted.
    */
   public Boolean getBoolean(String name, Optional<String> containerIdentifier) {
      try {
         // A missing setting gives Boolean.valueOf(null), which is false. Any text other than
         // "true", in any letter case, is also false. Only a WTException is caught and logged.
         return Boolean.valueOf(getValue(name, containerIdentifier));
      } catch (WTException e) {
         if (containerIdentifier.isPresent()) {
            LOGGER.error("Failed to get server setting {} for project {}, using default value {}", name, containerIdentifier.get(), false, e);
         } else {
            LOGGER.error("Failed to get server setting {}, using default value {}", name, false, e);
         }
         return false;
      }
   }

   /**
    * Save a value for a setting, replacing if it already exists.
    *
    * @param name
    *           key of the setting to save
    * @param value
    *           value of the setting to save
    * @throws WTException
    *            if the value cannot be saved
    */
   public void save(String name, String value) throws WTException {
      save(name, value, Optional.empty());
   }

   /**
    * Save a value for a setting, replacing if it already exists.
    *
    * @param name
    *           key of the setting to save
    * @param value
    *           value of the setting to save
    * @param containerIdentifier
    *           identifier of the container the setting applies to, if it applies to a single container.
    * @throws WTException
    *            if the value cannot be saved
    */
   public void save(String name, String value, Optional<String> containerIdentifier) throws WTException {
      // Access checks are switched off so the setting can be written whatever the session user's
      // rights. The previous state is restored in finally, so an enclosing caller's setting is
      // preserved even on failure.
      boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
      try {
         OslcServerSetting setting = new OslcServerSetting(name, value);
         try {
            if (containerIdentifier.isPresent()) {
               setting.setContainer(WindchillObjectUtils.getContainer(containerIdentifier.get()));
            } else {
               setting.setContainer(WTContainerHelper.getExchangeRef().getReferencedContainer());
            }
         } catch (WTPropertyVetoException e) {
            throw new WTException(e);
         }
         // Update first, and insert only when no row with this name and container was changed.
         // This keeps the unique name-and-container rule from rejecting a second save of the same
         // key.
         int updateCount = update(setting);
         if (updateCount < 1) {
            store(setting);
         }
      } finally {
         SessionServerHelper.manager.setAccessEnforced(enforce);
      }
   }

   /**
    * Delete a value for a setting, if it exists.
    *
    * @param name
    *           key of the setting to delete
    * @throws WTException
    *            if the value cannot be deleted
    */
   public void delete(String name) throws WTException {
      delete(name, Optional.empty());
   }

   /**
    * Delete a value for a setting, if it exists.
    *
    * @param name
    *           key of the setting to delete
    * @param containerIdentifier
    *           identifier of the container the setting applies to, if it applies to a single container.
    * @throws WTException
    *            if the value cannot be deleted
    */
   public void delete(String name, Optional<String> containerIdentifier) throws WTException {
      // Deleting a name that has no row in the given scope is not an error. The batch simply
      // matches nothing.
      boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
      try {
         DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
         deleteBatchSpec.setTarget(new ClassTableExpression(OslcServerSetting.class));
         CompositeWhereExpression where = new CompositeWhereExpression(LogicalOperator.AND);
         where.append(new SearchCondition(OslcServerSetting.class, OslcServerSetting.NAME, SearchCondition.EQUAL, name));
         if (containerIdentifier.isPresent()) {
            where.append(WTContainerHelper.getWhereContainerIs(WindchillObjectUtils.getContainer(containerIdentifier.get())), new int[1]);
         } else {
            where.append(WTContainerHelper.getWhereContainerIs(WTContainerHelper.getExchangeRef()), new int[1]);
         }
         deleteBatchSpec.appendWhere(where, null);
         // The name and container conditions are combined with AND, so only the row in the
         // requested scope is removed and the same name in other containers stays.
         executeBatchSpec(deleteBatchSpec);
      } catch (WTPropertyVetoException e) {
         throw new WTException(e);
      } finally {
         SessionServerHelper.manager.setAccessEnforced(enforce);
      }
   }

   private QueryResult queryDatabase(String name, Optional<String> containerIdentifier) throws WTException {
      QuerySpec qs = new QuerySpec(OslcServerSetting.class);
      CompositeWhereExpression where = new CompositeWhereExpression(LogicalOperator.AND);
      where.append(new SearchCondition(OslcServerSetting.class, OslcServerSetting.NAME, SearchCondition.EQUAL, name));
      if (containerIdentifier.isPresent()) {
         where.append(WTContainerHelper.getWhereContainerIs(WindchillObjectUtils.getContainer(containerIdentifier.get())), new int[1]);
      } else {
         where.append(WTContainerHelper.getWhereContainerIs(WTContainerHelper.getExchangeRef()), new int[1]);
      }
      qs.appendWhere(where, null);
      return executePersistenceHelper(qs);
   }

   /**
    * Access checks are off for the read as well, so a setting is found even when the session user
    * could not see its container.
    */
   private OslcServerSetting getServerSetting(String name, Optional<String> containerIdentifier) throws WTException {
      boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
      try {
         QueryResult queryResult = queryDatabase(name, containerIdentifier);
         // Only the first row is used. The unique index on name and container allows at most one
         // match.
         return queryResult.hasMoreElements() ? (OslcServerSetting) queryResult.nextElement() : null;
      } finally {
         SessionServerHelper.manager.setAccessEnforced(enforce);
      }
   }

   /**
    * Changes only the value column of the row matching the setting's name and container, and
    * returns the number of rows changed, which is 0 when none exists yet.
    */
   private int update(OslcServerSetting setting) throws WTException {
      try {
         UpdateBatchSpec updateSpec = new UpdateBatchSpec();
         updateSpec.setTarget(new ClassTableExpression(OslcServerSetting.class));
         CompositeWhereExpression where = new CompositeWhereExpression(LogicalOperator.AND);
         where.append(new SearchCondition(OslcServerSetting.class, OslcServerSetting.NAME, SearchCondition.EQUAL, setting.getName()));
         where.append(WTContainerHelper.getWhereContainerIs(setting.getContainer()), new int[1]);
         updateSpec.appendWhere(where, null);
         UpdateColumnExpression[] updateColumns = { new UpdateColumnExpression(new ClassAttribute(OslcServerSetting.class, OslcServerSetting.VALUE), new ConstantExpression(setting.getValue())) };
         updateSpec.setUpdateColumns(updateColumns);
         return executeBatchSpec(updateSpec);
      } catch (WTPropertyVetoException e) {
         throw new WTException(e);
      }
   }

   @Override
   public Persistable save(OslcServerSetting data) throws WTException {
      boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
       try {
           // Settings without a container default to the exchange container
           if (data.getContainer() == null) {
               try {
                   data.setContainer(WTContainerHelper.getExchangeRef().getReferencedContainer());
               } catch (WTPropertyVetoException e) {
                   throw new WTException(e);
               }
           }
           return super.saveWithoutEvents(data);
       } finally {
           SessionServerHelper.manager.setAccessEnforced(enforce);
       }
   }

   /**
    * Gets the old server settings that still need to be migrated. These old server settings can be identified as those
    * where the container is null.
    *
    * @return The query results containing the old server settings that need to be migrated.
    *
    * @throws WTException
    *            If there was a problem executing the DB query.
    */
   public QueryResult getServerSettingsToMigrate() throws WTException {
       QuerySpec qs = new QuerySpec(OslcServerSetting.class);
       CompositeWhereExpression where = new CompositeWhereExpression(LogicalOperator.AND);
       where.append(new SearchCondition(WTContained.class, WTContained.CONTAINER_ID, "IS NULL", 0L));
       qs.appendWhere(where, null);
       return executePersistenceHelper(qs);
   }
}
