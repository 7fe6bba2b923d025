package com.dorlenex.oslc.app.jira_cloud.broker.process.query;

import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.server.process.query.QueryWhereHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.lyo.core.query.WhereClause;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects the link terms found in the where clause of an OSLC query.
 */
class JiraOslcQuery {

	/**
	 * Per-query accumulator filled by the where handler. forHandler creates a fresh one for every
	 * query, so terms never carry over from one query to another.
	 */
	static class JiraOslcQueryContext {

		private final List<LinkTerm> linkTerms = new ArrayList<>();

		/**
		 * Terms are kept in where-clause order, and a repeated property adds a separate entry.
		 */
		void addLinkTerm(LinkTerm term) {
			linkTerms.add(term);
			LOGGER.trace("[+] Link Term: {}", term);
		}
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(JiraOslcQuery.class);

	/**
	 * Creates a new query to apply on one of the supported {@link ResourceType}.
	 *
	 * @param resourceType
	 * @param whereClause
	 *            The where clause specifying criterias in the query
	 * @return a new query, never {@code null}
	 */
	public static JiraOslcQuery forResource(ResourceType resourceType, WhereClause whereClause) {
		// Resource types without a registered handler get one with no term handlers, so such a
		// query collects no link terms.
		return forHandler(whereClause, WhereHandlers.of(resourceType));
	}

	private static JiraOslcQuery forHandler(WhereClause whereClause, QueryWhereHandler<JiraOslcQueryContext> handler) {
		JiraOslcQueryContext context = new JiraOslcQueryContext();
		handler.handle(whereClause, context);
		return new JiraOslcQuery(context);
	}

	private final List<LinkTerm> linkTerms;

	private JiraOslcQuery(JiraOslcQueryContext context) {
		super();
		// Shares the context's list instead of copying it. The context cannot be reached once
		// forHandler returns.
		this.linkTerms = context.linkTerms;
	}

	List<LinkTerm> getLinkTerms() {
		return Collections.unmodifiableList(linkTerms);
	}

}
