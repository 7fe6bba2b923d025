package com.dorlenex.oslc.app.jazz.model;

import java.util.List;

/**
 * A set of {@link QueryResult} matching a query.
 */
public interface QueryResultSet {

	/**
	 * Returns the result of the current shard of the query.
	 * 
	 * @return the result of the current shard of the query.
	 */
	List<QueryResult> getResults();

	/**
	 * Returns the total number of results. Not available if query query is wrapped inside a XSLT.
	 * 
	 * @return the total number of results. Not available if query query is wrapped inside a XSLT, in that case,
	 * this method always returns -1.
	 */
	long getTotalResults();

	/**
	 * The starting index of this shard, starting from zero.
	 * 
	 * @return The starting index of this shard, starting from zero.
	 */
	long getStartIndex();

	/**
	 * The page size requested in the query that originated this result. Note that the actual results returned could be less than the one requested (if at
	 * the end of the list).
	 * 
	 * @return The page size requested in the query that originated this result.
	 */
	long getPageSize();

	/**
	 * Returns the first page of this query.
	 * 
	 * @return The first page of this query, or <code>null</code> if already at first page. First page is available
	 * only if query provides total results.
	 */
	Query getFirstPage();

	/**
	 * Returns the last page of this query.
	 * 
	 * @return The last page of this query, or <code>null</code> if already at last page. Last page is available
	 * only if query provides total results.
	 */
	Query getLastPage();

	/**
	 * Returns a query for the page of results immediately following this set of results.
	 * 
	 * @return A query for the next page of results, could return <code>null</code> there aren't any more
	 */
	Query getNextPage();

	/**
	 * Returns a query for the page of results immediately preceding this set of results.
	 * 
	 * @return A query for the previous page of results, could return <code>null</code> there aren't any
	 */
	Query getPreviousPage();
}
