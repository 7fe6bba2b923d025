package com.dorlenex.oslc.app.wc.server.process.query;

import com.dorlenex.oslc.core.process.model.LinkType;

import java.net.URI;
import java.util.Arrays;
import java.util.Optional;

import org.eclipse.lyo.core.query.ComparisonTerm.Operator;

/**
 * A composed term matching all resources which match a specific LinkType.
 */
public class LinkTypeTerm {

	/**
	 * Empty means the term applies to every link type, not to no link type.
	 */
	private final Optional<LinkType> linkType;
	private final Operator operator;
	private final URI[] linkTargets;

	public LinkTypeTerm(Optional<LinkType> linkType, Operator operator, URI[] linkTargets) {
		this.linkType = linkType;
		this.operator = operator;
		this.linkTargets = linkTargets;
	}

	/**
	 * The link type, or empty if all link types are applied
	 */
	public Optional<LinkType> getLinkType() {
		return linkType;
	}

	/**
	 * All resources with a link of the type specified in
	 * {@link #getLinkType() this link type term} and with any of the
	 * {@link #getLinkTargets() link targets} should match (if positive
	 * operator) or not match (if negative operator) this condition.
	 * <p>
	 * "wildcard equals" operator is equivalent to "any of the link targets". "wildcard not equals" operator is equivalent to "none of the link targets".
	 */
	public Operator getOperator() {
		return operator;
	}

	/**
	 * The resources this term applies to. A positive {@link #getOperator() operator}
	 * means that a resource should link to at least one of these resources to match the term. A negative
	 * {@link #getOperator() operator} means that a resource should not link to any of these
	 * resources to match the term.
	 */
	public URI[] getLinkTargets() {
		// The constructor stores the caller's array and this returns that same array, so a change
		// made through either one is seen by this term.
		return linkTargets;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// An empty link type prints as '*'. An empty type with EQUALS and targets [a] prints "*
		// IN [a]". The double space comes from the two appends below.
		sb.append(this.linkType.isPresent() ? this.linkType.get().getPropertyDefinition() : '*');
		// Only NOT_EQUALS adds NOT. Every other operator prints as a plain IN.
		if (this.operator == Operator.NOT_EQUALS) {
			sb.append(" NOT");
		}
		sb.append(" ").append(" IN ");
		sb.append(Arrays.toString(this.linkTargets));
		return sb.toString();
	}
}
