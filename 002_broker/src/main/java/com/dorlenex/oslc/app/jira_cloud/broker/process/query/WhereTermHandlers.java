/*
 * Supplies term handlers that turn a where-clause comparison on a link property into a LinkTerm
 * stored in the query context.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.process.query;

import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.server.process.query.QueryWhereTermHandler;

import java.net.URI;

import org.eclipse.lyo.core.query.ComparisonTerm;

class WhereTermHandlers {

	private static class LinkTypeTermHandler extends QueryWhereTermHandler<URI[], JiraOslcQuery.JiraOslcQueryContext> {

		private final LinkType linkType;

		LinkTypeTermHandler(LinkType linkType) {
			// Matches terms on the link type's property definition URI and asks for the compared
			// values as a URI array.
			super(linkType.getPropertyDefinition().toString(), URI[].class);
			this.linkType = linkType;
		}

		@Override
		protected void handle(String property, ComparisonTerm.Operator operator, URI[] values, JiraOslcQuery.JiraOslcQueryContext context) {
			// Each matching comparison appends one term, so repeated criteria on the same property
			// yield several terms.
			context.addLinkTerm(new LinkTerm(linkType, operator, values));
		}

	}

	static QueryWhereTermHandler<URI[], JiraOslcQuery.JiraOslcQueryContext> linkType(LinkType linkType) {
		return new LinkTypeTermHandler(linkType);
	}

	private WhereTermHandlers() {
		// no instantiation
	}

}
