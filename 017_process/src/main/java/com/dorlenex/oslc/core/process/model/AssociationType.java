/*
 * Lists the kinds of association between OSLC resources, each with a source and target Domain, a
 * hyphenated identifier, a message key suffix for its title and a Direction. A static block pairs
 * every constant with its inverse once all constants exist, and ProcessScope.Builder relies on
 * that pairing to add both ends of an association to a scope. forDomains and supportedValues
 * return only types that the current ProcessScope instance accepts, while forIdentifier searches
 * every constant regardless of scope.
 */
package com.dorlenex.oslc.core.process.model;

import com.dorlenex.oslc.core.process.internal.nls.Messages;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Represents types of association that can exist between two OSLC Resources defined according to the OSLC process model.
 * Each association goes from a source {@link Domain} to a target {@link Domain}.
 */
public enum AssociationType {

	/**
	 * Inverse pairs share one title suffix, so TESTED_BY and TESTS both use "DEFECTS". In each
	 * pair one side is PROVIDES and the other USES, and the self-inverse types are PROVIDES.
	 */
	TESTED_BY(Domain.CHANGE_MANAGEMENT, Domain.QUALITY_MANAGEMENT, "tested-by", "DEFECTS", Direction.PROVIDES), //$NON-NLS-1$ //$NON-NLS-2$
	TESTS(Domain.QUALITY_MANAGEMENT, Domain.CHANGE_MANAGEMENT, "tests", "DEFECTS", Direction.USES), //$NON-NLS-1$ //$NON-NLS-2$
	TRACKS(Domain.CHANGE_MANAGEMENT, Domain.QUALITY_MANAGEMENT, "tracks", "QM_TASKS", Direction.PROVIDES), //$NON-NLS-1$ //$NON-NLS-2$
	TRACKED_BY(Domain.QUALITY_MANAGEMENT, Domain.CHANGE_MANAGEMENT, "tracked-by", "QM_TASKS", Direction.USES), //$NON-NLS-1$ //$NON-NLS-2$
	VALIDATES(Domain.QUALITY_MANAGEMENT, Domain.REQUIREMENT_MANAGEMENT, "validates", "REQUIREMENTS", Direction.USES), //$NON-NLS-1$ //$NON-NLS-2$
	VALIDATED_BY(Domain.REQUIREMENT_MANAGEMENT, Domain.QUALITY_MANAGEMENT, "validated-by", "REQUIREMENTS", Direction.PROVIDES), //$NON-NLS-1$ //$NON-NLS-2$
	VALIDATES_ARCHITECTURE_ELEMENTS(Domain.QUALITY_MANAGEMENT, Domain.ARCHITECTURE_MANAGEMENT, "validates-architecture-elements", "ARCHITECTURE_ELEMENTS", Direction.USES), //$NON-NLS-1$ //$NON-NLS-2$
	VALIDATED_BY_ARCHITECTURE_ELEMENTS(Domain.ARCHITECTURE_MANAGEMENT, Domain.QUALITY_MANAGEMENT, "validated-by-architecture-elements", "ARCHITECTURE_ELEMENTS", Direction.PROVIDES), //$NON-NLS-1$ //$NON-NLS-2$
	IMPLEMENTS(Domain.CHANGE_MANAGEMENT, Domain.REQUIREMENT_MANAGEMENT, "implements", "IMPLEMENTATION_REQUESTS", Direction.PROVIDES), //$NON-NLS-1$ //$NON-NLS-2$
	IMPLEMENTED_BY(Domain.REQUIREMENT_MANAGEMENT, Domain.CHANGE_MANAGEMENT, "implemented-by", "IMPLEMENTATION_REQUESTS", Direction.USES), //$NON-NLS-1$ //$NON-NLS-2$
	TRACKS_RM(Domain.CHANGE_MANAGEMENT, Domain.REQUIREMENT_MANAGEMENT, "tracks-rm", "REQUIREMENTS_CHANGE_REQUESTS", Direction.PROVIDES), //$NON-NLS-1$ //$NON-NLS-2$
	TRACKED_BY_CM(Domain.REQUIREMENT_MANAGEMENT, Domain.CHANGE_MANAGEMENT, "tracked-by-cm", "REQUIREMENTS_CHANGE_REQUESTS", Direction.USES), //$NON-NLS-1$ //$NON-NLS-2$
	RELATED_TO(Domain.CHANGE_MANAGEMENT, Domain.CHANGE_MANAGEMENT, "related-to", "RELATED_CHANGE_REQUESTS", Direction.PROVIDES), //$NON-NLS-1$ //$NON-NLS-2$
	RELATED_TO_AM(Domain.ARCHITECTURE_MANAGEMENT, Domain.ARCHITECTURE_MANAGEMENT, "related-to-am", "RELATED_ARCHITECTURE_ARTIFACTS", Direction.PROVIDES), //$NON-NLS-1$ //$NON-NLS-2$
	ARCHITECTED_BY(Domain.CHANGE_MANAGEMENT, Domain.ARCHITECTURE_MANAGEMENT, "architected-by", "CHANGE_REQUESTS", Direction.PROVIDES), //$NON-NLS-1$ //$NON-NLS-2$
	ARCHITECTS(Domain.ARCHITECTURE_MANAGEMENT, Domain.CHANGE_MANAGEMENT, "architects", "CHANGE_REQUESTS", Direction.USES), //$NON-NLS-1$ //$NON-NLS-2$
	ELABORATES(Domain.ARCHITECTURE_MANAGEMENT, Domain.REQUIREMENT_MANAGEMENT, "elaborates", "REQUIREMENTS", Direction.USES), //$NON-NLS-1$ //$NON-NLS-2$
	ELABORATED_BY(Domain.REQUIREMENT_MANAGEMENT, Domain.ARCHITECTURE_MANAGEMENT, "elaborated-by", "REQUIREMENTS", Direction.PROVIDES), //$NON-NLS-1$ //$NON-NLS-2$
	RELATED_TO_RM(Domain.REQUIREMENT_MANAGEMENT, Domain.REQUIREMENT_MANAGEMENT, "related-to-rm", "RELATED_REQUIREMENTS", Direction.PROVIDES), //$NON-NLS-1$ //$NON-NLS-2$

	;

	static {
		// Back associations are set here rather than in the constructor because a constant cannot
		// refer to one declared after it, as TESTED_BY would to TESTS, which is also why
		// backAssociation is not final. After this block every constant has a non-null back
		// association, and ProcessScope.Builder reads it without a null check.
		AssociationType.TESTED_BY.backAssociation = AssociationType.TESTS;
		AssociationType.TESTS.backAssociation = AssociationType.TESTED_BY;

		AssociationType.TRACKS.backAssociation = AssociationType.TRACKED_BY;
		AssociationType.TRACKED_BY.backAssociation = AssociationType.TRACKS;

		AssociationType.VALIDATED_BY.backAssociation = AssociationType.VALIDATES;
		AssociationType.VALIDATES.backAssociation = AssociationType.VALIDATED_BY;

		AssociationType.VALIDATED_BY_ARCHITECTURE_ELEMENTS.backAssociation = AssociationType.VALIDATES_ARCHITECTURE_ELEMENTS;
		AssociationType.VALIDATES_ARCHITECTURE_ELEMENTS.backAssociation = AssociationType.VALIDATED_BY_ARCHITECTURE_ELEMENTS;

		AssociationType.IMPLEMENTS.backAssociation = AssociationType.IMPLEMENTED_BY;
		AssociationType.IMPLEMENTED_BY.backAssociation = AssociationType.IMPLEMENTS;

		AssociationType.TRACKS_RM.backAssociation = AssociationType.TRACKED_BY_CM;
		AssociationType.TRACKED_BY_CM.backAssociation = AssociationType.TRACKS_RM;

		// RELATED_TO, RELATED_TO_AM and RELATED_TO_RM are their own inverse, so adding one of them
		// to a scope adds a single type.
		AssociationType.RELATED_TO.backAssociation = AssociationType.RELATED_TO;
		AssociationType.RELATED_TO_AM.backAssociation = AssociationType.RELATED_TO_AM;

		AssociationType.ARCHITECTED_BY.backAssociation = AssociationType.ARCHITECTS;
		AssociationType.ARCHITECTS.backAssociation = AssociationType.ARCHITECTED_BY;

		AssociationType.ELABORATES.backAssociation = AssociationType.ELABORATED_BY;
		AssociationType.ELABORATED_BY.backAssociation = AssociationType.ELABORATES;

		AssociationType.RELATED_TO_RM.backAssociation = AssociationType.RELATED_TO_RM;
	}

	/**
	 * Tells whether the association is seen from the providing or the using side. toString yields
	 * the lowercase word, not the constant name.
	 */
	public static enum Direction {
		PROVIDES("provides"), USES("uses"); //$NON-NLS-1$ //$NON-NLS-2$

		private final String value;

		Direction(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * Filters all constants through the ProcessScope instance current at call time and keeps
	 * declaration order, so results narrow if setInstance installs a smaller scope.
	 */
	public static Collection<AssociationType> supportedValues() {
		return Arrays.asList(AssociationType.values()).stream().filter(ProcessScope.getInstance()).collect(Collectors.toList());
	}

	/**
	 * Keeps in-scope types whose source URI equals localDomain and whose target URI equals
	 * friendDomain. For example, CM as local and QM as friend yields TESTED_BY and TRACKS when
	 * both are in scope. An unknown or null URI gives an empty list, not an error.
	 */
	public static Collection<AssociationType> forDomains(URI localDomain, URI friendDomain) {
		List<AssociationType> result = new ArrayList<AssociationType>();
		for (AssociationType associationType : supportedValues()) {
			if (associationType.getSourceDomain().equals(localDomain) && associationType.getTargetDomain().equals(friendDomain)) {
				result.add(associationType);
			}
		}
		return result;
	}

	/**
	 * Matches identifiers such as "tested-by" against every constant, ignoring ProcessScope, and
	 * throws IllegalArgumentException when none match, null included.
	 */
	public static AssociationType forIdentifier(String identifier) {
		for (AssociationType associationType : AssociationType.values()) {
			if (associationType.getIdentifier().equals(identifier)) {
				return associationType;
			}

		}
		throw new IllegalArgumentException("Association type " + identifier + " is not supported"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private final String identifier;
	private final Domain sourceDomain;
	private final Domain targetDomain;
	private final String title; // pattern "AssociationType_SOMETHING"

	private final Direction direction;

	private AssociationType backAssociation;

	AssociationType(Domain sourceDomain, Domain targetDomain, String identifier, String title, Direction direction) {
		this.identifier = identifier;
		this.sourceDomain = sourceDomain;
		this.targetDomain = targetDomain;
		// Builds the full message key from the suffix, so "DEFECTS" becomes
		// "AssociationType_DEFECTS".
		this.title = "AssociationType_" + title; //$NON-NLS-1$
		this.direction = direction;
	}

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Passes the enum class and the prefixed key to Messages.getEnumTitle, so types sharing a
	 * suffix get the same text.
	 */
	public String getTitle(List<Locale> locales) {
		return Messages.getEnumTitle(AssociationType.class, title, locales);
	}

	public Direction getDirection() {
		return direction;
	}

	/**
	 * Returns the Domain's URI rather than the Domain, and forDomains compares against this.
	 */
	public URI getSourceDomain() {
		return sourceDomain.getURI();
	}

	public URI getTargetDomain() {
		return targetDomain.getURI();
	}

	/**
	 * Returns the inverse set in the static block. Self-inverse types return themselves.
	 */
	public AssociationType getBackAssociation() {
		return backAssociation;
	}

}
