/*
 * Holds one link criterion parsed from an OSLC where clause, namely the link type, the comparison
 * operator and the URI operands, which query code reads back through the getters.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.process.query;

import com.dorlenex.oslc.core.process.model.LinkType;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.eclipse.lyo.core.query.ComparisonTerm;

class LinkTerm {

    private final LinkType linkType;
    private final ComparisonTerm.Operator operator;
    private final URI[] operands;

    LinkTerm(LinkType linkType, ComparisonTerm.Operator operator, URI[] operands) {
        super();
        this.linkType = linkType;
        this.operator = operator;
        this.operands = operands;
    }

	LinkType getLinkType() {
		return linkType;
	}

	ComparisonTerm.Operator getOperator() {
		return operator;
	}

	List<URI> getOperands() {
		// Arrays.asList returns a fixed-size list backed by the operands array, so writes to its
		// elements reach this term.
		return Arrays.asList(operands);
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(linkType);
        // Only NOT_EQUALS prints as NOT IN; any other operator prints as IN, e.g. NOT_EQUALS with
        // two URIs gives the link type, then NOT IN [a, b].
        if (operator == ComparisonTerm.Operator.NOT_EQUALS) {
        	buffer.append(" NOT");
        }
        buffer.append(" IN ");
		buffer.append(Arrays.toString(operands));
        return buffer.toString();
	}

}
