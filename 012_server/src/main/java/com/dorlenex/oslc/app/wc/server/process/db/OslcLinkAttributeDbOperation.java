/*
 * Reads, inserts and bulk-deletes OslcLinkAttribute records through the shared Windchill DB helper
 * methods it inherits. Reads return every record sorted by attributeOrder, and delete clears the
 * whole table.
 */
package com.dorlenex.oslc.app.wc.server.process.db;

import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;

import java.util.ArrayList;
import java.util.List;

import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.batch.DeleteBatchSpec;
import wt.query.ClassAttribute;
import wt.query.ClassTableExpression;
import wt.query.OrderBy;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class OslcLinkAttributeDbOperation extends WindchillDbOperation<OslcLinkAttribute> {

	/**
	 * Get all link attributes
	 */
    @SuppressWarnings("unchecked")
    public List<OslcLinkAttribute> getAll() throws WTException {
        List<OslcLinkAttribute> results = new ArrayList<>();
        QuerySpec qs = new QuerySpec(OslcLinkAttribute.class);
        ClassAttribute attrOrder = new ClassAttribute(OslcLinkAttribute.class, "attributeOrder");
		// A false descending flag gives ascending attributeOrder. Index 0 points to the query's
		// only class, OslcLinkAttribute.
		qs.appendOrderBy(new OrderBy(attrOrder, false), new int[] { 0 });
		QueryResult queryResult = executePersistenceHelper(qs);
        // A null result gives an empty list rather than an exception.
        while (queryResult != null && queryResult.hasMoreElements()) {
            results.add((OslcLinkAttribute) queryResult.nextElement());
        }
        return results;
    }
    
    /**
     * Insert the New Link attribute
     */
	public Persistable create(OslcLinkAttribute oslcLinkAttribute) throws WTException {
		return store(oslcLinkAttribute);
	}
	
	/**
	 * Delete all link attributes.
	 */
	public void delete() throws WTException {
	    try {
           // The batch delete has no where condition, so every OslcLinkAttribute row is removed. A
           // property veto is rethrown as WTException.
           DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
           deleteBatchSpec.setTarget(new ClassTableExpression(OslcLinkAttribute.class));
           executeBatchSpec(deleteBatchSpec);
	    } catch (WTPropertyVetoException e) {
	        throw new WTException(e);
	    }
	}
}
