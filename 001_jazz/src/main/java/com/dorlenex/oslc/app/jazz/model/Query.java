package com.dorlenex.oslc.app.jazz.model;

import com.dorlenex.oslc.app.jazz.internal.model.StringQuery;

import java.net.URI;
import java.util.Date;

/**
 * Instances come from QueryBuilder.build(), which returns a StringQuery.
 */
public abstract class Query {

	/**
	 * Returns a builder to create a query from a encoded string content, formatted as defined in SPARQL.
	 * 
	 * @param queryLocation
	 *            The query location.
	 * @param queryContent
	 *            An encoded string formatted as defined in SPARQL.
	 * @return a builder to create a query from a encoded string content.
	 * @throws IllegalArgumentException
	 *             If the supplied location is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If the supplied content is <code>null</code>.
	 */
	public static QueryBuilder forContent(URI queryLocation, String queryContent) {
		// Null arguments raise IllegalArgumentException rather than NullPointerException, as the
		// javadoc states.
		if (queryLocation == null) {
			throw new IllegalArgumentException("URI must not be null");
		}
		if (queryContent == null) {
			throw new IllegalArgumentException("Query content must not be null");
		}
		return new QueryBuilder(queryLocation, queryContent);
	}

	/**
	 * Protected so that implementations such as StringQuery can extend it.
	 */
	protected Query() {
		// intentionally empty
	}
	
	/**
	 * Builds {@link Query} instances from configuration data.
	 */
	public static class QueryBuilder {

		private final URI queryLocation;
		private final String queryContent;
		/**
		 * Boxed so that "never set" stays null. ExecuteQuery then sends no size parameter.
		 */
		private Integer pageSize;
		private Date ifModifiedSince;

		private QueryBuilder(URI queryLocation, String queryContent) {
			this.queryLocation = queryLocation;
			this.queryContent = queryContent;
		}

		/**
		 * Sets the maximum number of results per shard of the query.
		 * 
		 * @param pageSize
		 *            The maximum number of results per shard of the query.
		 * @return this builder.
		 * @throws IllegalArgumentException
		 *             if supplied page size is less than 1.
		 */
		public QueryBuilder pageSize(int pageSize) {
			// Rejects zero and negative values. The previous page size is kept when this throws.
			if (pageSize < 1) {
				throw new IllegalArgumentException("Page size must a positive integer");
			}
			this.pageSize = pageSize;
			return this;
		}

		/**
		 * Requests a query results only if related resources were modified since the supplied date.
		 * 
		 * @param date
		 *            A date, may be null.
		 * @return this builder.
		 */
		public QueryBuilder ifModifiedSince(Date date) {
			// Passing null clears a date set earlier.
			this.ifModifiedSince = date;
			return this;
		}
		
		/**
		 * Builds a new query.
		 * 
		 * @return a non-null instance of {@link Query}.
		 */
		public Query build() {
			// Each call builds a new query from the builder's current state, so the builder can be
			// reused.
			return new StringQuery(queryLocation, queryContent, pageSize, ifModifiedSince);
		}
	}
}
