/*
 * Reads, adds and clears OslcLinkDecorator rows through the inherited persistence helpers. getAll
 * and getOslcLinkDecorators copy query results into lists, the latter filtered on one attributeId.
 * delete empties the whole table in one batch, so no method here removes a single attribute's
 * decorators.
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

public class OslcLinkDecoratorDbOperation extends WindchillDbOperation<OslcLinkDecorator> {

	/**
	 * Returns every decorator row with no filter; a null result gives an empty list.
	 */
	public List<OslcLinkDecorator> getAll() throws WTException {

		List<OslcLinkDecorator> results = new ArrayList<>();
		// create the query spec
		QuerySpec qs = new QuerySpec(OslcLinkDecorator.class);

		QueryResult queryResult = executePersistenceHelper(qs);
		while (queryResult != null && queryResult.hasMoreElements()) {
			results.add((OslcLinkDecorator) queryResult.nextElement());
		}

		return results;
	}

	/**
	 * identifier must parse as a long: "42" matches attributeId 42, while "abc" throws
	 * NumberFormatException, which is not a WTException.
	 */
	public Collection<OslcLinkDecorator> getOslcLinkDecorators(String identifier) throws WTException {

		List<OslcLinkDecorator> results = new ArrayList<>();
		// create the query spec
		QuerySpec qs = new QuerySpec(OslcLinkDecorator.class);
		// attributeId is a Long column, so the identifier is matched as the number it holds.
		qs.appendWhere(new SearchCondition(OslcLinkDecorator.class, "attributeId", "=", Long.parseLong(identifier)), new int[1]);

		QueryResult queryResult = executePersistenceHelper(qs);
		while (queryResult != null && queryResult.hasMoreElements()) {
			results.add((OslcLinkDecorator) queryResult.nextElement());
		}

		return results;
	}
	
	/**
	 * Stores one decorator. The annotation marks attributeId, identifier, decoratorType and source
	 * as required, and a WTException reaches the caller.
	 */
	public void create(OslcLinkDecorator oslcLinkDecorator) throws WTException {
		store(oslcLinkDecorator);
	}
	
	/**
	 * The batch has a target class but no condition, so it removes every decorator row; a veto
	 * from setTarget is rethrown wrapped in a WTException.
	 */
	public void delete() throws WTException {
		try {
			
			DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
			deleteBatchSpec.setTarget(new ClassTableExpression(OslcLinkDecorator.class));
			executeBatchSpec(deleteBatchSpec);
			

		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
	}
}
