package com.dorlenex.oslc.server.process.query;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.solstice.core.util.NLS;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.lyo.core.query.ComparisonTerm;
import org.eclipse.lyo.core.query.InTerm;
import org.eclipse.lyo.core.query.PName;
import org.eclipse.lyo.core.query.SimpleTerm;
import org.eclipse.lyo.core.query.WhereClause;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler for the oslc.where clause that maps each where term to a service implementation.
 * @param <C> where condition clause context
 */
public class QueryWhereHandler<C> {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(QueryWhereHandler.class);

	private final Map<String, QueryWhereTermHandler<?, C>> handlers;
	
	public QueryWhereHandler(Collection<QueryWhereTermHandler<?, C>> handlers) {
		// Keys are a full property URI, a namespace, or "*". Collectors.toMap throws
		// IllegalStateException when two handlers share a property definition.
		this.handlers = handlers.stream().collect(Collectors.toMap(QueryWhereTermHandler::getPropertyDefinition, Function.identity()));
	}

	/**
	 * Terms are handled in order, and the first unsupported term or property ends the request with
	 * 400. Terms already handled have by then been applied to the condition.
	 */
	public void handle(WhereClause whereClause, C condition) {
		for (SimpleTerm term : whereClause.children()) {
			if (term instanceof ComparisonTerm comparisonTerm) {
				handle(comparisonTerm, condition);
			} else if (term instanceof InTerm inTerm) {
				handle(inTerm, condition);
			} else {
				String message = NLS.bind("This term is not supported in oslc.where expression: {0}", term);
				OslcError error = OslcErrors.badRequest(Errors.QueryWhereHandler_UNSUPPORTED_TERM_TYPE, message).build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}
		}
	}
	
	private void handle(ComparisonTerm term, C context) {
		PName property = term.property();
		QueryWhereTermHandler<?, C> entry = getHandler(property);
		entry.handleComparison(getOslcProperty(property), term.operator(), term.operand(), context);
	}
	
	private void handle(InTerm term, C context) {
		PName property = term.property();
		QueryWhereTermHandler<?, C> entry = getHandler(property);
		entry.handleIn(getOslcProperty(property), term.values(), context);
	}
	
	private static boolean isWildcard(PName property) {
		return "*".equals(property.local);
	}
	
	/**
	 * Get the OSLC property identifier from the oslc.where property local information.
	 * @param property oslc.where property local information
	 * @return the property's URI
	 */
	private String getOslcProperty(PName property) {
		if (isWildcard(property)) {
			return "*";
		} else {
			// Example: namespace "ns#" and local "title" give "ns#title", the same key form the
			// handlers map is searched with.
			return property.namespace + property.local;
		}
	}
	
	/**
	 * Lookup order is "*" for a wildcard term, then the full property, then its namespace. A
	 * wildcard with no "*" handler still falls through to the namespace handler.
	 */
	private QueryWhereTermHandler<?, C> getHandler(PName property) {
		QueryWhereTermHandler<?, C> handler = null;
		if (isWildcard(property)) {
			handler = handlers.get("*");
			if (handler != null) {
				// we have an handler for wildcard where term
				return handler;
			}
		}
		handler = handlers.get(property.namespace + property.local);
		if (handler != null) {
			// we have an handler for the property
			return handler;
		}
		handler = handlers.get(property.namespace);
		if (handler != null) {
			// we have an handler for the namespace
			return handler;
		}
		// no handler found: throw error	
		String message = NLS.bind("This property is not supported in oslc.where expression: {0}", property);
		OslcError error = OslcErrors.badRequest(Errors.QueryWhereHandler_UNSUPPORTED_PROPERTY, message).build();
		throw OslcResponses.of(error, LOGGER).buildException();
	}
}
