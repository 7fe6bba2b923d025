/*
 * Runs a Windchill QuerySpec through PersistenceServerHelper and returns the QueryResult. At trace
 * level it logs the query before running it, and afterwards logs either the result size or that
 * the result was null; all members are static and the constructor is private.
 */
package com.dorlenex.oslc.app.wc.server.core.db;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.util.WTException;

public class PrivilegedDbOperations {
	private static final Logger LOGGER = LoggerFactory.getLogger(PrivilegedDbOperations.class);
	private static final String LOG_QUERY = "SQL Query to execute: {}";
	private static final String LOG_QUERY_COUNT = "Records returned by query: {}";
	
	private PrivilegedDbOperations() {
		
	}

	public static QueryResult executePersistenceServerHelper(QuerySpec qs) throws WTException {
		LOGGER.trace(LOG_QUERY, qs);
		QueryResult queryResult = PersistenceServerHelper.manager.query(qs);
		
        // A null result goes back to the caller unchanged; the branch only keeps the size() call
        // off a null reference when logging.
        if (queryResult == null) {
            LOGGER.trace("QueryResult null returned");
        } else {
            LOGGER.trace(LOG_QUERY_COUNT, queryResult.size());
        }
        
        return queryResult;
	}
}
