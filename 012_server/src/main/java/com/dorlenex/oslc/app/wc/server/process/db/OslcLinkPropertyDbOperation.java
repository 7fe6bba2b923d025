/*
 * Reads, adds and clears OslcLinkProperty rows, each pairing a numeric attributeId with a property
 * string, through the inherited persistence helpers. getAll and getOslcLinkProperty copy query
 * results into lists, the latter filtered on one attributeId. delete empties the whole table in
 * one batch.
 */
package com.dorlenex.oslc.app.wc.server.process.db;

import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import wt.fc.QueryResult;
import wt.fc.batch.DeleteBatchSpec;
import wt.query.ClassTableExpression;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class OslcLinkPropertyDbOperation extends WindchillDbOperation<OslcLinkProperty> {
	/**
	 * Returns every property row with no filter; a null result gives an empty list.
	 */
	public List<OslcLinkProperty> getAll() throws WTException {

		List<OslcLinkProperty> results = new ArrayList<>();
		// create the query spec
		QuerySpec qs = new QuerySpec(OslcLinkProperty.class);

		QueryResult queryResult = executePersistenceHelper(qs);
		while (queryResult != null && queryResult.hasMoreElements()) {
			results.add((OslcLinkProperty) queryResult.nextElement());
		}

		return results;
	}

	/**
	 * Stores one property. attributeId and property are marked required, and a WTException reaches
	 * the caller.
	 */
	public void create(OslcLinkProperty oslcLinkProperty) throws WTException {
		store(oslcLinkProperty);
	}

	/**
	 * identifier must parse as a long: "7" matches attributeId 7, while "x7" throws
	 * NumberFormatException, which is not a WTException.
	 */
	public Collection<OslcLinkProperty> getOslcLinkProperty(String identifier) throws WTException {

		List<OslcLinkProperty> results = new ArrayList<>();
		// create the query spec
		QuerySpec qs = new QuerySpec(OslcLinkProperty.class);
		// attributeId is a Long column, so the identifier is matched as the number it holds.
		qs.appendWhere(new SearchCondition(OslcLinkProperty.class, "attributeId", "=", Long.parseLong(identifier)), new int[1]);

		QueryResult queryResult = executePersistenceHelper(qs);
		while (queryResult != null && queryResult.hasMoreElements()) {
			results.add((OslcLinkProperty) queryResult.nextElement());
		}

		return results;
	}
	
	/**
	 * The batch names only the target class and no condition, so it removes every property row; a
	 * veto from setTarget is rethrown wrapped in a WTException.
	 */
	public void delete() throws WTException {
		try {
			DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
			deleteBatchSpec.setTarget(new ClassTableExpression(OslcLinkProperty.class));
			executeBatchSpec(deleteBatchSpec);
			

		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
	}

}
