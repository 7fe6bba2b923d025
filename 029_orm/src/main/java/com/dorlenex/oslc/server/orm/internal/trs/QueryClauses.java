/*
 * Builds JPQL or SQL text fragments from filter strings, dropping empty ones so that callers can
 * pass optional conditions unchanged.
 */
package com.dorlenex.oslc.server.orm.internal.trs;

import com.dorlenex.solstice.core.util.Strings;

import java.util.Arrays;
import java.util.List;

class QueryClauses {
	
	/**
	 * An empty filter yields an empty string, so the result can be concatenated into a query
	 * without a check.
	 */
	static String where(String filter) {
		if (Strings.isEmpty(filter)) {
			return "";
		}
		return "WHERE (" + filter + ") \n";
	}
	
	private QueryClauses() {
		
	}
	
	static String and(String... filters) {
		StringBuilder buffer = new StringBuilder();
		List<String> nonEmptyFilters = retainNonEmptyFilters(filters);
		boolean needsSeparator = false;
		// Parentheses are added only when two or more filters remain: and("a=1", "", "b=2") gives
		// "(a=1) AND (b=2)", and("a=1") gives "a=1", and only empty filters give "".
		boolean needsParenthesis = nonEmptyFilters.size() >= 2;
		for (String filter : nonEmptyFilters) {
			if (needsSeparator) {
				buffer.append(" AND ");
			} else {
				needsSeparator = true;
			}
			if (needsParenthesis) {
				buffer.append('(');
			}
			buffer.append(filter);
			if (needsParenthesis) {
				buffer.append(')');
			}
		}
		return buffer.toString();
	}
	
	private static List<String> retainNonEmptyFilters(String... filters) {
		return Arrays.stream(filters).filter(Strings::nonEmpty).toList();
	}

	
}
