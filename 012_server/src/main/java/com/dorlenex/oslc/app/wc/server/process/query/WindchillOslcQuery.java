/*
 * Turns an optional OSLC "WHERE" clause into a Windchill QuerySpec plus a list of link terms. A
 * factory creates a WindchillOslcQueryContext, whose constructor builds a spec for the requested
 * type restricted to the service provider's container. The chosen WhereHandlers handler then walks
 * the clause and calls the context's addCondition and addCollaborationLink methods. The finished
 * query takes both the spec and the link term list from the context; link terms never enter the
 * spec and are left to the caller.
 */
package com.dorlenex.oslc.app.wc.server.process.query;

import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.process.nls.Errors;
import com.dorlenex.oslc.app.wc.server.process.nls.Messages;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.query.QueryWhereHandler;
import com.dorlenex.solstice.core.util.NLS;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.lyo.core.query.WhereClause;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.part.WTPart;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

/**
 * OSLC query applied to Windchill, as result of a search.
 */
@SuppressWarnings("rawtypes")
public class WindchillOslcQuery {
	
	public static final int QUERY_DEFAULT_PAGE_SIZE = 50;
	public static final int QUERY_MAX_PAGE_SIZE = 200;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(WindchillOslcQuery.class);
		
	/**
	 * Initialize the query according to OSLC where clause
	 */
	public static WindchillOslcQuery forChangeManagement(String serviceProviderId, Class<?> type, Optional<WhereClause> whereClause) {
		return forHandler(serviceProviderId, type, whereClause, WhereHandlers.CHANGE_MANAGEMENT);
	}
	
	/**
	 * Initialize the query according to OSLC where clause
	 */
	public static WindchillOslcQuery forArchitectureManagement(String serviceProviderId, Optional<WhereClause> whereClause) {
		return forHandler(serviceProviderId, WTPart.class, whereClause, WhereHandlers.ARCHITECTURE_RESOURCE);
	}
	
	/**
	 * Initialize the query according to OSLC where clause
	 */
	private static WindchillOslcQuery forHandler(String serviceProviderId, Class<?> type, Optional<WhereClause> whereClause, QueryWhereHandler<WindchillOslcQueryContext> handler) {
		WindchillOslcQueryContext context = new WindchillOslcQueryContext(serviceProviderId, type);
		// With no clause the handler is skipped and the query keeps only the container
		// restriction, so it matches every object of the type in that container.
		if (whereClause.isPresent()) {
			handler.handle(whereClause.get(), context);
		}
		return new WindchillOslcQuery(context);
	}

	private final QuerySpec query;
	private final List<LinkTypeTerm> linkTerms;

	/**
	 * Creates the query from the query spec and link terms collected in the given context.
	 *
	 * @param context the context filled by the "WHERE" clause handlers
	 */
	private WindchillOslcQuery(WindchillOslcQueryContext context) {
		this.query = context.getQuery();
		// Takes the context's list itself, not a copy, so the terms the handler added are what
		// getLinkTypeTerms returns.
		this.linkTerms = context.linkTerms;
	}

	public QuerySpec getQuery() {
		return this.query;
	}

	public List<LinkTypeTerm> getLinkTypeTerms() {
		return this.linkTerms;
	}

	
	static class WindchillOslcQueryContext {
		
		private static final String WINDCHILL_TERM = "[+] Windchill Term: {}";
		private static final String FIELD_ERROR = "An error occurred with field {}";
		
		private final String serviceProviderId;
		private final Class<?> type;
		private final List<LinkTypeTerm> linkTerms;
		private QuerySpec query;
		
		/**
		 * Builds the spec right away, so a context either holds a container-restricted query or
		 * construction fails through initQuery's exception.
		 */
		WindchillOslcQueryContext(String serviceProviderId, Class<?> type) {
			this.serviceProviderId = serviceProviderId;
			this.type = type;
			this.linkTerms = new ArrayList<LinkTypeTerm>();
			initQuery();
		}

		private void initQuery() {
			try {
				this.query = new QuerySpec(this.type);
				this.query.setAdvancedQueryEnabled(true);
				WTContainer container = WindchillObjectUtils.getContainer(this.serviceProviderId);
				// The container restriction is the first condition of the spec, and
				// appendSearchCondition relies on it, since it always prepends appendAnd.
				this.query.appendWhere(WTContainerHelper.getWhereContainerIs(container), new int[] { 0 });
			} catch (WTException e) {
				// A WTException here becomes an OSLC server error built from the bound message and
				// error id. The thrown exception ends construction of the context, so no query
				// object is created.
				String message = NLS.bind(Messages.WindchillOslcQuery_INIT_ERROR, new Object[] { this.serviceProviderId });
				OslcError error = OslcErrors.serverError(Errors.WindchillOslcQuery_INIT_ERROR, message).build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}
		}
		
		public QuerySpec getQuery() {
			return query;
		}

		public Class<?> getType() {
			return this.type;
		}
		
	    private void appendSearchCondition(SearchCondition searchCondition) throws QueryException {
	    	// Always joining with AND works only because initQuery already placed the container
	    	// condition, so every added condition has a preceding term.
	    	this.query.appendAnd();
	    	this.query.appendWhere(searchCondition, new int[] { 0 });
	    }

		void addCondition(String field, String operator, String operand) {
			try {
				appendSearchCondition(new SearchCondition(this.type, field, operator, operand, false));
				LOGGER.trace(WINDCHILL_TERM, field);
			} catch (QueryException e) {
				// A condition that cannot be built is logged and fails the query, so it never runs
				// with one restriction fewer.
				LOGGER.error(FIELD_ERROR, field, e);
				throw new IllegalArgumentException("Cannot build condition for field " + field, e);
			}
		}
		
		void addCondition(String field, String operator, ArrayExpression operand) {
			try {
				appendSearchCondition(new SearchCondition(new ClassAttribute(this.type, field), operator, operand));
				LOGGER.trace(WINDCHILL_TERM, field);
			} catch (QueryException e) {
				LOGGER.error(FIELD_ERROR, field, e);
				throw new IllegalArgumentException("Cannot build condition for field " + field, e);
			}
		}
		
		void addCondition(String field, String operator, Timestamp operand) {
			try {
				appendSearchCondition(new SearchCondition(this.type, field, operator, operand));
				LOGGER.trace(WINDCHILL_TERM, field);
			} catch (QueryException e) {
				LOGGER.error(FIELD_ERROR, field, e);
				throw new IllegalArgumentException("Cannot build condition for field " + field, e);
			}
		}
		
		void addCondition(String field, String operator, Boolean operand) {
			String searchCondition;
			// Unboxing a null operand throws NullPointerException. Otherwise the flag and operator
			// fold into one literal: true with "=" gives TRUE, and true with any other operator
			// gives FALSE. False flips both cases, so false with "!=" gives TRUE.
			if (operand) {
				searchCondition = operator.equals("=") ? "TRUE" : "FALSE";
			} else {
				searchCondition = operator.equals("=") ? "FALSE" : "TRUE";
			}
			try {
				appendSearchCondition(new SearchCondition(this.type, field, searchCondition));
				LOGGER.trace(WINDCHILL_TERM, field);
			} catch (QueryException e) {
				LOGGER.error(FIELD_ERROR, field, e);
				throw new IllegalArgumentException("Cannot build condition for field " + field, e);
			}
		}
		
		/**
		 * Only records the term; nothing is added to the QuerySpec, so link filtering stays with
		 * whoever reads getLinkTypeTerms.
		 */
		void addCollaborationLink(LinkTypeTerm link) {
			linkTerms.add(link);
			LOGGER.trace("[+] Link Term: {}", link);
		}
	}
}
