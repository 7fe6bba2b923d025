/*
 * Stores and manages staged resource events of one persistent type, fixed by the class passed to
 * the constructor, in a single database table. Subclasses translate between that type and
 * ResourceEvent through toResourceEvent and convertResourceEvent, while this base class builds the
 * batch deletes, the batch update and the query against the type's table. Rows are collected while
 * their stageId is null and their creation stamp is older than a cutoff. Rows carrying a given
 * stageId can be deleted or reset to null, and rows can also be deleted by object id in chunks.
 * The typeClass field is the only instance state and every spec here targets it.
 */
package com.dorlenex.oslc.app.wc.server.trs.db.operation;

import com.google.common.collect.Lists;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.core.db.PrivilegedDbOperations;
import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;

import java.sql.Timestamp;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.batch.DeleteBatchSpec;
import wt.fc.batch.UpdateBatchSpec;
import wt.fc.batch.UpdateColumnExpression;
import wt.fc.collections.WTCollection;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.pds.PartialResultException;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.ClassTableExpression;
import wt.query.ColumnExpression;
import wt.query.CompositeWhereExpression;
import wt.query.KeywordExpression;
import wt.query.LogicalOperator;
import wt.query.OrderBy;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public abstract class AbstractOslcTrsStageChangeEventDbOperation <T extends WTObject> extends WindchillDbOperation<T> {

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractOslcTrsStageChangeEventDbOperation.class);
	
	/**
	 * Persistent class whose table every spec targets; it also resolves the attribute paths
	 * stageId and thePersistInfo.* used in the conditions.
	 */
	private final Class<T> typeClass;
	/**
	 * Upper bound on ids in one IN list; for example, 2500 ids become three deletes of 1000, 1000
	 * and 500.
	 */
	private static final int DELETE_BY_ID_BATCH_SIZE = 1000;

	protected AbstractOslcTrsStageChangeEventDbOperation(Class<T> typeClass) {
		this.typeClass = typeClass;
	}
	
	public abstract ResourceEvent toResourceEvent(T item);
	
	public abstract T convertResourceEvent(String stage, ResourceEvent event);
		
	/**
	 * Deletes every row of the table with no where clause, whether it is staged or not.
	 */
	public void removeAll() throws WTException, WTPropertyVetoException {

		DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
		deleteBatchSpec.setTarget(new ClassTableExpression(typeClass));
		executeBatchSpec(deleteBatchSpec);
	}
	
	/**
	 * Returns the sum of the row counts of the chunked deletes; a null or empty list returns 0
	 * without touching the database.
	 */
	public int removeStagedResourceEventsByIds(List<Long> ids) throws WTException, WTPropertyVetoException {
		int totalDeleted = 0;
		
		if (ids != null && !ids.isEmpty()) {

			// Handle list by partitions of specified size
	        List<List<Long>> idPartitions = Lists.partition(ids, AbstractOslcTrsStageChangeEventDbOperation.DELETE_BY_ID_BATCH_SIZE);
	        for (List<Long> idPartition : idPartitions) {
	        	
	    		DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
	    		deleteBatchSpec.setTarget(new ClassTableExpression(typeClass));
	    		// Matches on the persisted object identifier, the same id that
	    		// collectStagedResourceEvents hands to its consumer, so ids collected there can be
	    		// removed here.
	    		deleteBatchSpec.appendWhere(new SearchCondition(new ClassAttribute(typeClass, "thePersistInfo.theObjectIdentifier.id"), "IN", new ArrayExpression(idPartition.toArray())), LogicalOperator.AND);
	    		totalDeleted += executeBatchSpec(deleteBatchSpec);

	        }
			
		}
		
		return totalDeleted;
	}
	
	/**
	 * Deletes only rows whose stageId equals the given value and returns the count reported by
	 * executeBatchSpec.
	 */
	public int removeStagedResourceEvents(String stageId) throws WTException, WTPropertyVetoException {

		DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
		deleteBatchSpec.setTarget(new ClassTableExpression(typeClass));
		
		CompositeWhereExpression where = new CompositeWhereExpression(LogicalOperator.AND);
		where.append(new SearchCondition(typeClass, "stageId", "=", stageId));
		deleteBatchSpec.appendWhere(where, (int[]) null);
		
		return executeBatchSpec(deleteBatchSpec);
	}
	
	/**
	 * Hands the whole collection to the inherited insertWithoutEvents in one call.
	 */
	public void writeResourceEvents(WTCollection resourceEvents) throws WTException {
		insertWithoutEvents(resourceEvents);
	}
	
	/**
	 * An empty projectAreaId leaves the container unset; a failure while setting it is logged and
	 * swallowed, so the caller still gets the resource back, just without a container.
	 */
	protected void setContainer(Optional<String> projectAreaId, WTContained resource) {
		if (projectAreaId.isPresent()) {
			WTContainer container = WindchillObjectUtils.getContainer(projectAreaId.get());
			try {
				resource.setContainer(container);
			} catch (WTException | WTPropertyVetoException e) {
				LOGGER.error("Unable to get product for id {}", projectAreaId.get(), e);
			}
		}
	}
	
	/**
	 * Passes the id and resource event of each unstaged event created before the cutoff to the consumer.
	 */
	public void collectStagedResourceEvents(Timestamp cutoff,
			int limit, BiConsumer<Long, ResourceEvent> consumer) throws WTException {

		QuerySpec querySpec = new QuerySpec(this.typeClass);
		
		ClassAttribute eventDate = new ClassAttribute(this.typeClass, "thePersistInfo.createStamp");
		// The false flag requests ascending order, so the oldest events come first.
		querySpec.appendOrderBy(new OrderBy(eventDate, false), new int[] { 0 });
		
		querySpec.appendWhere(getStageAndDateConditions(cutoff), new int[] { });
		// Together with the ascending order, a limit of 100 yields the 100 oldest matching events.
		querySpec.setQueryLimit(limit);
		QueryResult queryResult = null;
		
		try {
			queryResult = PrivilegedDbOperations.executePersistenceServerHelper(querySpec);
		} catch (PartialResultException e) {
			// The rows carried by a partial-result exception are consumed instead of aborting the
			// whole collection.
			queryResult = e.getQueryResult();
		}
		
		// Guards against a null result from either path.
		while ((queryResult != null) && queryResult.hasMoreElements()) {
			T row = (T) queryResult.nextElement();
			// Each row yields its database id, which removeStagedResourceEventsByIds accepts, and
			// its converted event.
			consumer.accept(row.getPersistInfo().getObjectIdentifier().getId(), toResourceEvent(row));
		}
	}
	
	/**
	 * Matches rows with a null stageId that were created strictly before the cutoff; an event
	 * stamped exactly at the cutoff is excluded.
	 */
	private CompositeWhereExpression getStageAndDateConditions(Timestamp cutoff) throws QueryException {
		CompositeWhereExpression where = new CompositeWhereExpression(LogicalOperator.AND);

		ClassAttribute classAttrResourceType = new ClassAttribute(this.typeClass, "stageId");
		where.append(new SearchCondition(classAttrResourceType, "IS NULL"));
		where.append(new SearchCondition(this.typeClass, "thePersistInfo.createStamp", "<", cutoff));
		
		return where;
	}
	
	/**
	 * Sets stageId back to null on rows carrying the given value, returning them to the pool that
	 * collectStagedResourceEvents reads; the result is the number of updated rows.
	 */
	public int clearStageId(String stageId) throws WTException, WTPropertyVetoException {
		
		UpdateBatchSpec updateSpec = new UpdateBatchSpec();
		updateSpec.setTarget(new ClassTableExpression(this.typeClass));
		
		CompositeWhereExpression where = new CompositeWhereExpression();
		where.append(new SearchCondition(typeClass, "stageId", "=", stageId));
		updateSpec.appendWhere(where, (int[]) null);
		
		UpdateColumnExpression[] updateColumns = {
			new UpdateColumnExpression(
				new ClassAttribute(typeClass, "stageId"), 
				KeywordExpression.Keyword.NULL.newKeywordExpression(ColumnExpression.class))
		};
		updateSpec.setUpdateColumns(updateColumns);
		return executeBatchSpec(updateSpec);
	}
}
