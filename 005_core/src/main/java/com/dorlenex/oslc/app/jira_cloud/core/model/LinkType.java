/*
 * Defines the set of OSLC link kinds, each fixing a source ResourceType, a target ResourceType, a
 * property-definition URI and a display title. Callers resolve a constant from three kinds of
 * input: an exact URI string, a constant name or alias, or a human-readable label that is
 * normalised and then passed to the alias lookup. toQName splits a constant's URI into namespace
 * and local name for XML use. All fields are final and set once when the enum initialises.
 */
package com.dorlenex.oslc.app.jira_cloud.core.model;

import java.net.URI;
import java.util.Locale;

import javax.xml.namespace.QName;

/**
 * Most constants come in pairs that describe one relationship from each end, with source and
 * target types swapped. Declaration order matters because fromPropertyDefinitionUri returns the
 * first match.
 */
public enum LinkType {

	/**
	 * Arguments are source type, target type, property URI string and title, in that order; the
	 * title need not match the constant name, as TESTS_CHANGE_REQUEST with the title Test
	 * Development Item shows.
	 */
	TESTED_BY_TEST_CASE(ResourceType.CHANGE_REQUEST, ResourceType.TEST_CASE, "http://open-services.net/ns/cm#testedByTestCase", "Tested By Test Case"),
	TESTS_CHANGE_REQUEST(ResourceType.TEST_CASE, ResourceType.CHANGE_REQUEST, "http://open-services.net/ns/qm#testsChangeRequest", "Test Development Item"),

	BLOCKS_TEST_EXECUTION_RECORD(ResourceType.CHANGE_REQUEST, ResourceType.TEST_EXECUTION_RECORD, "http://open-services.net/ns/cm#blocksTestExecutionRecord", "Blocks Test Execution"),
	BLOCKED_BY_CHANGE_REQUEST(ResourceType.TEST_EXECUTION_RECORD, ResourceType.CHANGE_REQUEST, "http://open-services.net/ns/qm#blockedByChangeRequest", "Blocking Defect"),

	AFFECTS_TEST_RESULT(ResourceType.CHANGE_REQUEST, ResourceType.TEST_RESULT, "http://open-services.net/ns/cm#affectsTestResult", "Affects Test Case Result"),
	AFFECTED_BY_CHANGE_REQUEST(ResourceType.TEST_RESULT, ResourceType.CHANGE_REQUEST, "http://open-services.net/ns/qm#affectedByChangeRequest", "Related Defect"),

	RELATED_TEST_PLAN(ResourceType.CHANGE_REQUEST, ResourceType.TEST_PLAN, "http://open-services.net/ns/cm#relatedTestPlan", "Related Test Plan"),
	/**
	 * Four constants share the qm#relatedChangeRequest URI and differ only in source type, so a
	 * URI lookup resolves all four to this first one, RELATED_CHANGE_REQUEST_TEST_PLAN.
	 */
	RELATED_CHANGE_REQUEST_TEST_PLAN(ResourceType.TEST_PLAN, ResourceType.CHANGE_REQUEST, "http://open-services.net/ns/qm#relatedChangeRequest", "Related Change Request"),

	RELATED_TEST_CASE(ResourceType.CHANGE_REQUEST, ResourceType.TEST_CASE, "http://open-services.net/ns/cm#relatedTestCase", "Related Test Case"),
	RELATED_CHANGE_REQUEST_TEST_CASE(ResourceType.TEST_CASE, ResourceType.CHANGE_REQUEST, "http://open-services.net/ns/qm#relatedChangeRequest", "Related Change Request"),

	RELATED_TEST_EXECUTION_RECORD(ResourceType.CHANGE_REQUEST, ResourceType.TEST_EXECUTION_RECORD, "http://open-services.net/ns/cm#relatedTestExecutionRecord", "Related Test Execution"),
	RELATED_CHANGE_REQUEST_TEST_EXECUTION_RECORD(ResourceType.TEST_EXECUTION_RECORD, ResourceType.CHANGE_REQUEST, "http://open-services.net/ns/qm#relatedChangeRequest", "Related Change Request"),

	RELATED_TEST_SCRIPT(ResourceType.CHANGE_REQUEST, ResourceType.TEST_SCRIPT, "http://open-services.net/ns/cm#relatedTestScript", "Related Test Script"),
	RELATED_CHANGE_REQUEST_TEST_SCRIPT(ResourceType.TEST_SCRIPT, ResourceType.CHANGE_REQUEST, "http://open-services.net/ns/qm#relatedChangeRequest", "Related Change Request"),

	VALIDATES_REQUIREMENT_TEST_CASE(ResourceType.TEST_CASE, ResourceType.REQUIREMENT, "http://open-services.net/ns/qm#validatesRequirement", "Validates Requirement"),
	/**
	 * VALIDATED_BY_TEST_CASE and VALIDATED_BY_TEST_PLAN share rm#validatedBy, so a URI lookup for
	 * that string returns VALIDATED_BY_TEST_CASE, which is declared first.
	 */
	VALIDATED_BY_TEST_CASE(ResourceType.REQUIREMENT, ResourceType.TEST_CASE, "http://open-services.net/ns/rm#validatedBy", "Validated By"),

	VALIDATES_REQUIREMENT_COLLECTION(ResourceType.TEST_PLAN, ResourceType.REQUIREMENT_COLLECTION, "http://open-services.net/ns/qm#validatesRequirementCollection", "Validates Requirement Set"),
	VALIDATED_BY_TEST_PLAN(ResourceType.REQUIREMENT_COLLECTION, ResourceType.TEST_PLAN, "http://open-services.net/ns/rm#validatedBy", "Validated By"),

	VALIDATES_ARCHITECTURE_ELEMENT(ResourceType.TEST_CASE, ResourceType.ARCHITECTURE_RESOURCE, "http://jazz.net/ns/qm/rqm#validatesArchitectureElement", "Validates Architecture Element"),
	VALIDATED_BY(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.TEST_CASE, "http://open-services.net/ns/am#validatedBy", "Validated By"),

	IMPLEMENTS_REQUIREMENT(ResourceType.CHANGE_REQUEST, ResourceType.REQUIREMENT, "http://open-services.net/ns/cm#implementsRequirement", "Implements Requirement"),
	IMPLEMENTED_BY(ResourceType.REQUIREMENT, ResourceType.CHANGE_REQUEST, "http://open-services.net/ns/rm#implementedBy", "Implemented By"),

	AFFECTS_REQUIREMENT(ResourceType.CHANGE_REQUEST, ResourceType.REQUIREMENT, "http://open-services.net/ns/cm#affectsRequirement", "Affects Requirement"),
	AFFECTED_BY(ResourceType.REQUIREMENT, ResourceType.CHANGE_REQUEST, "http://open-services.net/ns/rm#affectedBy", "Affected By"),

	TRACKS_REQUIREMENT(ResourceType.CHANGE_REQUEST, ResourceType.REQUIREMENT, "http://open-services.net/ns/cm#tracksRequirement", "Tracks Requirement"),
	TRACKED_BY(ResourceType.REQUIREMENT, ResourceType.CHANGE_REQUEST, "http://open-services.net/ns/rm#trackedBy", "Tracked By"),

	TRACKS_CHANGE_SET(ResourceType.CHANGE_REQUEST, ResourceType.CHANGE_SET, "http://open-services.net/ns/cm#tracksChangeSet", "Tracks Change Set"),
	/**
	 * In this group both ends are change requests, so source and target type cannot tell these
	 * constants apart; only the URI and title do.
	 */
	RELATED_CHANGE_REQUEST(ResourceType.CHANGE_REQUEST, ResourceType.CHANGE_REQUEST, "http://open-services.net/ns/cm#relatedChangeRequest", "Related Change Request"),
	AFFECTS_PLAN_ITEM(ResourceType.CHANGE_REQUEST, ResourceType.CHANGE_REQUEST, "http://open-services.net/ns/cm#affectsPlanItem", "Affects Plan Item"),
	AFFECTED_BY_DEFECT(ResourceType.CHANGE_REQUEST, ResourceType.CHANGE_REQUEST, "http://open-services.net/ns/cm#affectedByDefect", "Affected By Defect"),
	/**
	 * Titles here differ from the constant names: TRACKED_WORK_ITEM shows as Contributes To, and
	 * that label still resolves to it through the CONTRIBUTES_TO alias in fromLegacyName.
	 */
	TRACKED_WORK_ITEM(ResourceType.CHANGE_REQUEST, ResourceType.CHANGE_REQUEST, "http://open-services.net/ns/cm#trackedWorkItem", "Contributes To"),
	TRACKS_WORK_ITEM(ResourceType.CHANGE_REQUEST, ResourceType.CHANGE_REQUEST, "http://open-services.net/ns/cm#tracksWorkItem", "Tracks"),

	ELABORATED_BY_ARCHITECTURE_ELEMENT(ResourceType.CHANGE_REQUEST, ResourceType.ARCHITECTURE_RESOURCE, "http://open-services.net/ns/cm#relatedArchitectureElement", "Elaborated By Architecture Element"),

	ELABORATES(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.CHANGE_REQUEST, "http://jazz.net/ns/dm#elaborates", "Elaborates"),
	DERIVES(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.REQUIREMENT, "http://jazz.net/ns/dm#derives", "Derives"),
	REFINE(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.REQUIREMENT, "http://jazz.net/ns/dm#refine", "Refines"),
	SATISFY(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.REQUIREMENT, "http://jazz.net/ns/dm#satisfy", "Satisfies"),
	TRACE(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.REQUIREMENT, "http://jazz.net/ns/dm#trace", "Traces"),

	DERIVES_FROM_ARCHITECTURE_ELEMENT(ResourceType.REQUIREMENT, ResourceType.ARCHITECTURE_RESOURCE, "http://do-not-store/derivedBy", "Derives From Architecture Element"),
	REFINED_BY_ARCHITECTURE_ELEMENT(ResourceType.REQUIREMENT, ResourceType.ARCHITECTURE_RESOURCE, "http://do-not-store/refinedBy", "Refined By Architecture Element"),
	SATISFIED_BY_ARCHITECTURE_ELEMENT(ResourceType.REQUIREMENT, ResourceType.ARCHITECTURE_RESOURCE, "http://do-not-store/satisfiedBy", "Satisfied By Architecture Element"),
	TRACED_BY_ARCHITECTURE_ELEMENT(ResourceType.REQUIREMENT, ResourceType.ARCHITECTURE_RESOURCE, "http://do-not-store/tracedBy", "Traced By Architecture Element"),

	TRACKS_AM(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.ARCHITECTURE_RESOURCE, "http://jazz.net/ns/dm#tracksAM", "Tracks Architecture Element"),
	ALLOCATES(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.ARCHITECTURE_RESOURCE, "http://jazz.net/ns/dm#allocates", "Allocates"),
	REALIZES(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.ARCHITECTURE_RESOURCE, "http://jazz.net/ns/dm#realizes", "Realizes"),
	TRACKED_BY_AM(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.ARCHITECTURE_RESOURCE, "http://do-not-store/trackedBy", "Tracked By Architecture Element"),
	ALLOCATED_BY(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.ARCHITECTURE_RESOURCE, "http://do-not-store/allocatedBy", "Allocated By"),
	REALIZED_BY(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.ARCHITECTURE_RESOURCE, "http://do-not-store/realizedBy", "Realized By"),

	CONSTRAINS(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, "http://open-services.net/ns/rm#constrains", "Constrains"),
	CONSTRAINED_BY(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, "http://open-services.net/ns/rm#constrainedBy", "Constrained By"),

	DECOMPOSES(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, "http://open-services.net/ns/rm#decomposes", "Decomposes"),
	DECOMPOSED_BY(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, "http://open-services.net/ns/rm#decomposedBy", "Decomposed By"),

	SPECIFIES(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, "http://open-services.net/ns/rm#specifies", "Specifies"),
	SPECIFIED_BY(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, "http://open-services.net/ns/rm#specifiedBy", "Specified By"),

	SATISFIES_RM(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, "http://open-services.net/ns/rm#satisfies", "Satisfies"),
	SATISFIED_BY(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, "http://open-services.net/ns/rm#satisfiedBy", "Satisfied By"),

	ELABORATES_RM(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, "http://open-services.net/ns/rm#elaborates", "Elaborates"),
	ELABORATED_BY(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, "http://open-services.net/ns/rm#elaboratedBy", "Elaborated By"),

	/**
	 * This is the only constant whose URI lies outside the open-services.net and jazz.net
	 * namespaces; it uses a Dublin Core terms property.
	 */
	REFERENCES(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, "http://purl.org/dc/terms/references", "References");

	private final ResourceType sourceType;
	private final ResourceType targetType;
	/**
	 * Parsed once in the constructor. Both URI lookup and toQName work on its string form rather
	 * than parsing again.
	 */
	private final URI propertyDefinition;
	private final String title;

	LinkType(final ResourceType sourceType, final ResourceType targetType, final String propertyDefinition, final String title) {
		this.sourceType = sourceType;
		this.targetType = targetType;
		// URI.create throws IllegalArgumentException on a malformed string. Inside an enum
		// constructor that aborts class initialisation and leaves the whole enum unusable, so
		// every new constant needs a well-formed URI string.
		this.propertyDefinition = URI.create(propertyDefinition);
		this.title = title;
	}

	public URI getPropertyDefinition() {
		return propertyDefinition;
	}

	public ResourceType getSourceType() {
		return sourceType;
	}

	public ResourceType getTargetType() {
		return targetType;
	}

	public String getTitle() {
		return title;
	}

	public QName toQName() {
		String full = propertyDefinition.toString();
		int sep = full.lastIndexOf('#') >= 0 ? full.lastIndexOf('#') : full.lastIndexOf('/');
		// The separator stays in the namespace because the first substring ends at sep + 1. If
		// neither character occurred, sep would be -1, leaving an empty namespace and the whole
		// string as the local part.
		return new QName(full.substring(0, sep + 1), full.substring(sep + 1));
	}

	/** Returns the LinkType whose propertyDefinition URI matches exactly. */
	public static LinkType fromPropertyDefinitionUri(final String uri) {
		// Linear scan over all constants that compares string forms exactly, with no trimming or
		// case folding. Where URIs are duplicated, the earliest declared constant wins.
		for (LinkType lt : values()) {
			if (lt.propertyDefinition.toString().equals(uri)) {
				return lt;
			}
		}
		// A null argument never equals a URI string, so null also ends here, with a message that
		// ends in null.
		throw new IllegalArgumentException("Unknown property definition URI: " + uri);
	}

	/** Maps legacy names to their LinkType, falling back to the constant name. */
	public static LinkType fromLegacyName(final String legacyName) {
		// A switch on a null String throws NullPointerException before any case is tried.
		return switch (legacyName) {
			// Aliases are checked before constant names, so an alias would shadow a constant of
			// the same name; none of these eight aliases is a constant name.
			case "CONTRIBUTES_TO"                      -> TRACKED_WORK_ITEM;
			case "TRACKS"                              -> TRACKS_WORK_ITEM;
			case "VALIDATES_REQUIREMENT"               -> VALIDATES_REQUIREMENT_TEST_CASE;
			case "RELATED_TEST_PLAN_CHANGE"            -> RELATED_CHANGE_REQUEST_TEST_PLAN;
			case "RELATED_TEST_CASE_CHANGE"            -> RELATED_CHANGE_REQUEST_TEST_CASE;
			case "RELATED_TEST_EXECUTION_RECORD_CHANGE"-> RELATED_CHANGE_REQUEST_TEST_EXECUTION_RECORD;
			case "RELATED_TEST_SCRIPT_CHANGE"          -> RELATED_CHANGE_REQUEST_TEST_SCRIPT;
			case "RELATED_ARCHITECTURE_ELEMENT"        -> ELABORATED_BY_ARCHITECTURE_ELEMENT;
			// valueOf is case-sensitive and throws IllegalArgumentException for any name that is
			// neither a listed alias nor an exact constant name.
			default                                    -> LinkType.valueOf(legacyName);
		};
	}

	/** Maps a human-readable relationship label to its LinkType, also accepting legacy names. */
	public static LinkType fromRelationshipLabel(final String relationship) {
		// Rejects null, empty and whitespace-only labels up front, so this path never passes null
		// to fromLegacyName.
		if (relationship == null || relationship.isBlank()) {
			throw new IllegalArgumentException("Relationship label must not be blank");
		}
		// Trims outer whitespace, turns each single space into an underscore and upper-cases with
		// Locale.ROOT so the result does not depend on the default locale. For example, "
		// Contributes To " becomes CONTRIBUTES_TO and resolves to TRACKED_WORK_ITEM. Inner tabs
		// and hyphens are kept as they are, and two adjacent spaces yield two underscores.
		String normalised = relationship.trim().replace(' ', '_').toUpperCase(Locale.ROOT);
		return fromLegacyName(normalised);
	}
}
