/*
 * Catalogs the OSLC link kinds that the process model knows about. Each constant fixes a source
 * and target resource type, a direction, one or more association types, a property definition URI,
 * a title message key and, for some links, a deliverable type. During class initialization the
 * constants are built first, then the two lookup sets, then the static block that pairs each
 * constant with its opposite. Static finders match one attribute, scanning either the
 * scope-filtered supportedValues() or all values(). The usage parsers turn oslc:usage strings into
 * property definitions or link types.
 */
package com.dorlenex.oslc.core.process.model;

import com.dorlenex.oslc.app.jazz.ccm.model.DeliverableType;
import com.dorlenex.oslc.core.model.Namespace;
import com.dorlenex.oslc.core.process.internal.nls.Messages;
import com.dorlenex.oslc.core.process.query.OslcNamespaces;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * OSLC Link Types.
 */
public enum LinkType {

  // RQM <-> CCM
  TESTED_BY_TEST_CASE(ResourceType.CHANGE_REQUEST, ResourceType.TEST_CASE, Direction.OUTGOING, AssociationType.TESTED_BY,
      "http://open-services.net/ns/cm#testedByTestCase", "TESTED_BY_TEST_CASE", DeliverableType.PLANNED_FOR),
  TESTS_CHANGE_REQUEST(ResourceType.TEST_CASE, ResourceType.CHANGE_REQUEST, Direction.INCOMING, AssociationType.TESTS,
      "http://open-services.net/ns/qm#testsChangeRequest", "TESTS_CHANGE_REQUEST"),
  BLOCKS_TEST_EXECUTION_RECORD(ResourceType.CHANGE_REQUEST, ResourceType.TEST_EXECUTION_RECORD, Direction.OUTGOING, AssociationType.TESTED_BY,
      "http://open-services.net/ns/cm#blocksTestExecutionRecord", "BLOCKS_TEST_EXECUTION_RECORD", DeliverableType.FOUND_IN),
  BLOCKED_BY_CHANGE_REQUEST(ResourceType.TEST_EXECUTION_RECORD, ResourceType.CHANGE_REQUEST, Direction.INCOMING, AssociationType.TESTS,
      "http://open-services.net/ns/qm#blockedByChangeRequest", "BLOCKED_BY_CHANGE_REQUEST"),
  AFFECTS_TEST_RESULT(ResourceType.CHANGE_REQUEST, ResourceType.TEST_RESULT, Direction.OUTGOING, AssociationType.TESTED_BY,
      "http://open-services.net/ns/cm#affectsTestResult", "AFFECTS_TEST_RESULT", DeliverableType.FOUND_IN),
  AFFECTED_BY_CHANGE_REQUEST(ResourceType.TEST_RESULT, ResourceType.CHANGE_REQUEST, Direction.INCOMING, AssociationType.TESTS,
      "http://open-services.net/ns/qm#affectedByChangeRequest", "AFFECTED_BY_CHANGE_REQUEST"),
  RELATED_TEST_PLAN(ResourceType.CHANGE_REQUEST, ResourceType.TEST_PLAN, Direction.OUTGOING, AssociationType.TRACKS,
      "http://open-services.net/ns/cm#relatedTestPlan", "RELATED_TEST_PLAN", DeliverableType.FOUND_IN),
  /**
   * This entry and the three other RELATED_CHANGE_REQUEST_* test entries below share one property
   * definition and one title key. A lookup by property definition therefore returns all four, and
   * getFirstLinkType resolves that URI to this entry because it is declared first.
   */
  RELATED_CHANGE_REQUEST_TEST_PLAN(ResourceType.TEST_PLAN, ResourceType.CHANGE_REQUEST, Direction.INCOMING, AssociationType.TRACKED_BY,
      "http://open-services.net/ns/qm#relatedChangeRequest", "RELATED_CHANGE_REQUEST"),
  RELATED_TEST_CASE(ResourceType.CHANGE_REQUEST, ResourceType.TEST_CASE, Direction.OUTGOING, AssociationType.TRACKS,
      "http://open-services.net/ns/cm#relatedTestCase", "RELATED_TEST_CASE", DeliverableType.FOUND_IN),
  RELATED_CHANGE_REQUEST_TEST_CASE(ResourceType.TEST_CASE, ResourceType.CHANGE_REQUEST, Direction.INCOMING, AssociationType.TRACKED_BY,
      "http://open-services.net/ns/qm#relatedChangeRequest", "RELATED_CHANGE_REQUEST"),
  RELATED_TEST_EXECUTION_RECORD(ResourceType.CHANGE_REQUEST, ResourceType.TEST_EXECUTION_RECORD, Direction.OUTGOING, AssociationType.TRACKS,
      "http://open-services.net/ns/cm#relatedTestExecutionRecord", "RELATED_TEST_EXECUTION_RECORD", DeliverableType.FOUND_IN),
  RELATED_CHANGE_REQUEST_TEST_EXECUTION_RECORD(ResourceType.TEST_EXECUTION_RECORD, ResourceType.CHANGE_REQUEST, Direction.INCOMING,
      AssociationType.TRACKED_BY, "http://open-services.net/ns/qm#relatedChangeRequest", "RELATED_CHANGE_REQUEST"),
  RELATED_TEST_SCRIPT(ResourceType.CHANGE_REQUEST, ResourceType.TEST_SCRIPT, Direction.OUTGOING, AssociationType.TRACKS,
      "http://open-services.net/ns/cm#relatedTestScript", "RELATED_TEST_SCRIPT", DeliverableType.FOUND_IN),
  RELATED_CHANGE_REQUEST_TEST_SCRIPT(ResourceType.TEST_SCRIPT, ResourceType.CHANGE_REQUEST, Direction.INCOMING, AssociationType.TRACKED_BY,
      "http://open-services.net/ns/qm#relatedChangeRequest", "RELATED_CHANGE_REQUEST"),

  // RQM <-> RM
  VALIDATES_REQUIREMENT_TEST_CASE(ResourceType.TEST_CASE, ResourceType.REQUIREMENT, Direction.OUTGOING, AssociationType.VALIDATES,
      "http://open-services.net/ns/qm#validatesRequirement", "VALIDATES_REQUIREMENT"),
  /**
   * Shares its property definition and title key with VALIDATED_BY_TEST_PLAN, so getFirstLinkType
   * picks this entry for that URI since it comes first.
   */
  VALIDATED_BY_TEST_CASE(ResourceType.REQUIREMENT, ResourceType.TEST_CASE, Direction.INCOMING, AssociationType.VALIDATED_BY,
      "http://open-services.net/ns/rm#validatedBy", "VALIDATED_BY"),
  VALIDATES_REQUIREMENT_COLLECTION(ResourceType.TEST_PLAN, ResourceType.REQUIREMENT_COLLECTION, Direction.OUTGOING, AssociationType.VALIDATES,
      "http://open-services.net/ns/qm#validatesRequirementCollection", "VALIDATES_REQUIREMENT_COLLECTION"),
  VALIDATED_BY_TEST_PLAN(ResourceType.REQUIREMENT_COLLECTION, ResourceType.TEST_PLAN, Direction.INCOMING, AssociationType.VALIDATED_BY,
      "http://open-services.net/ns/rm#validatedBy", "VALIDATED_BY"),

  VALIDATES_ARCHITECTURE_ELEMENT(ResourceType.TEST_CASE, ResourceType.ARCHITECTURE_RESOURCE, Direction.OUTGOING, AssociationType.VALIDATES_ARCHITECTURE_ELEMENTS,
      "http://jazz.net/ns/qm/rqm#validatesArchitectureElement", "VALIDATES_ARCHITECTURE_ELEMENT"),
  VALIDATED_BY(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.TEST_CASE, Direction.INCOMING, AssociationType.VALIDATED_BY_ARCHITECTURE_ELEMENTS,
      "http://open-services.net/ns/am#validatedBy", "VALIDATED_BY"),

  // CCM <-> RM
  IMPLEMENTS_REQUIREMENT(ResourceType.CHANGE_REQUEST, ResourceType.REQUIREMENT, Direction.OUTGOING, AssociationType.IMPLEMENTS,
      "http://open-services.net/ns/cm#implementsRequirement", "IMPLEMENTS_REQUIREMENT", DeliverableType.PLANNED_FOR),
  IMPLEMENTED_BY(ResourceType.REQUIREMENT, ResourceType.CHANGE_REQUEST, Direction.INCOMING, AssociationType.IMPLEMENTED_BY,
      "http://open-services.net/ns/rm#implementedBy", "IMPLEMENTED_BY"),
  AFFECTS_REQUIREMENT(ResourceType.CHANGE_REQUEST, ResourceType.REQUIREMENT, Direction.OUTGOING, AssociationType.IMPLEMENTS,
      "http://open-services.net/ns/cm#affectsRequirement", "AFFECTS_REQUIREMENT", DeliverableType.FOUND_IN),
  AFFECTED_BY(ResourceType.REQUIREMENT, ResourceType.CHANGE_REQUEST, Direction.INCOMING, AssociationType.IMPLEMENTED_BY,
      "http://open-services.net/ns/rm#affectedBy", "AFFECTED_BY"),
  TRACKS_REQUIREMENT(ResourceType.CHANGE_REQUEST, ResourceType.REQUIREMENT, Direction.OUTGOING, AssociationType.TRACKS_RM,
      "http://open-services.net/ns/cm#tracksRequirement", "TRACKS_REQUIREMENT", DeliverableType.PLANNED_FOR),
  TRACKED_BY(ResourceType.REQUIREMENT, ResourceType.CHANGE_REQUEST, Direction.INCOMING, AssociationType.TRACKED_BY_CM,
      "http://open-services.net/ns/rm#trackedBy", "TRACKED_BY"),

  /**
   * The only constant built from an explicit list of association types, so forAssociationType
   * finds it under both TRACKS_RM and RELATED_TO. It is also the only member of
   * NON_SELECTABLE_LINK_TYPES, and it is never passed to setBacklinks, so getBacklink returns
   * empty for it.
   */
  TRACKS_CHANGE_SET(ResourceType.CHANGE_REQUEST, ResourceType.CHANGE_SET, Direction.OUTGOING, //
      Arrays.asList(AssociationType.TRACKS_RM, AssociationType.RELATED_TO), //
      "http://open-services.net/ns/cm#tracksChangeSet", "TRACKS_CHANGE_SET"),

  // CCM <-> CCM
  RELATED_CHANGE_REQUEST(ResourceType.CHANGE_REQUEST, ResourceType.CHANGE_REQUEST, Direction.NONE,
      AssociationType.RELATED_TO, "http://open-services.net/ns/cm#relatedChangeRequest", "RELATED_CHANGE_REQUEST"),
  /**
   * These change-request-to-change-request entries share source, target and association type and
   * differ only in direction and property definition. RELATED_CHANGE_REQUEST above is the only
   * constant with Direction.NONE, and the static block pairs it with itself.
   */
  AFFECTS_PLAN_ITEM(ResourceType.CHANGE_REQUEST, ResourceType.CHANGE_REQUEST, Direction.OUTGOING, AssociationType.RELATED_TO,
      "http://open-services.net/ns/cm#affectsPlanItem", "AFFECTS_PLAN_ITEM"),
  AFFECTED_BY_DEFECT(ResourceType.CHANGE_REQUEST, ResourceType.CHANGE_REQUEST, Direction.INCOMING, AssociationType.RELATED_TO,
      "http://open-services.net/ns/cm#affectedByDefect", "AFFECTED_BY_DEFECT"),
  TRACKED_WORK_ITEM(ResourceType.CHANGE_REQUEST, ResourceType.CHANGE_REQUEST, Direction.INCOMING, AssociationType.RELATED_TO,
      "http://open-services.net/ns/cm#trackedWorkItem", "TRACKED_WORK_ITEM"),
  TRACKS_WORK_ITEM(ResourceType.CHANGE_REQUEST, ResourceType.CHANGE_REQUEST, Direction.OUTGOING, AssociationType.RELATED_TO,
      "http://open-services.net/ns/cm#tracksWorkItem", "TRACKS_WORK_ITEM"),

  // CCM <-> AM
  ELABORATED_BY_ARCHITECTURE_ELEMENT(ResourceType.CHANGE_REQUEST, ResourceType.ARCHITECTURE_RESOURCE, Direction.OUTGOING, AssociationType.ARCHITECTED_BY,
      "http://open-services.net/ns/cm#relatedArchitectureElement", "ELABORATED_BY_ARCHITECTURE_ELEMENT", DeliverableType.FOUND_IN),
  ELABORATES(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.CHANGE_REQUEST, Direction.INCOMING, AssociationType.ARCHITECTS,
      "http://jazz.net/ns/dm/linktypes#elaborates", "ELABORATES"),

  // AM <-> RM
  DERIVES(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.REQUIREMENT, Direction.OUTGOING, AssociationType.ELABORATES,
      "http://jazz.net/ns/dm/linktypes#derives", "DERIVES"),
  REFINE(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.REQUIREMENT, Direction.OUTGOING, AssociationType.ELABORATES,
      "http://jazz.net/ns/dm/linktypes#refine", "REFINE"),
  SATISFY(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.REQUIREMENT, Direction.OUTGOING, AssociationType.ELABORATES,
      "http://jazz.net/ns/dm/linktypes#satisfy", "SATISFY"),
  TRACE(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.REQUIREMENT, Direction.OUTGOING, AssociationType.ELABORATES,
      "http://jazz.net/ns/dm/linktypes#trace", "TRACE"),

  /**
   * These four incoming entries, together with TRACKED_BY_AM, ALLOCATED_BY and REALIZED_BY below,
   * are the seven whose property definitions fill NON_STORABLE_BACKLINK_TYPES. isNonStorableLink
   * is true for their URIs, while the outgoing partners they are paired with stay storable.
   */
  DERIVES_FROM_ARCHITECTURE_ELEMENT(ResourceType.REQUIREMENT, ResourceType.ARCHITECTURE_RESOURCE, Direction.INCOMING,
      AssociationType.ELABORATED_BY, "http://do-not-store/derivedBy", "DERIVES_FROM_ARCHITECTURE_ELEMENT"),
  REFINED_BY_ARCHITECTURE_ELEMENT(ResourceType.REQUIREMENT, ResourceType.ARCHITECTURE_RESOURCE, Direction.INCOMING,
      AssociationType.ELABORATED_BY, "http://do-not-store/refinedBy", "REFINED_BY_ARCHITECTURE_ELEMENT"),
  SATISFIED_BY_ARCHITECTURE_ELEMENT(ResourceType.REQUIREMENT, ResourceType.ARCHITECTURE_RESOURCE, Direction.INCOMING,
      AssociationType.ELABORATED_BY, "http://do-not-store/satisfiedBy", "SATISFIED_BY_ARCHITECTURE_ELEMENT"),
  TRACED_BY_ARCHITECTURE_ELEMENT(ResourceType.REQUIREMENT, ResourceType.ARCHITECTURE_RESOURCE, Direction.INCOMING,
      AssociationType.ELABORATED_BY, "http://do-not-store/tracedBy", "TRACED_BY_ARCHITECTURE_ELEMENT"),

  // AM <-> AM
  TRACKS_AM(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.ARCHITECTURE_RESOURCE, Direction.OUTGOING, AssociationType.RELATED_TO_AM,
      "http://jazz.net/ns/dm/linktypes#tracksArchitectureElement", "TRACKS_AM"),
  ALLOCATES(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.ARCHITECTURE_RESOURCE, Direction.OUTGOING, AssociationType.RELATED_TO_AM,
      "http://jazz.net/ns/dm/linktypes#allocatesArchitectureElement", "ALLOCATES"),
  REALIZES(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.ARCHITECTURE_RESOURCE, Direction.OUTGOING, AssociationType.RELATED_TO_AM,
      "http://jazz.net/ns/dm/linktypes#realizesArchitectureElement", "REALIZES"),

  TRACKED_BY_AM(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.ARCHITECTURE_RESOURCE, Direction.INCOMING, AssociationType.RELATED_TO_AM,
      "http://do-not-store/trackedBy", "TRACKED_BY_AM"),
  ALLOCATED_BY(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.ARCHITECTURE_RESOURCE, Direction.INCOMING, AssociationType.RELATED_TO_AM,
      "http://do-not-store/allocatedBy", "ALLOCATED_BY"),
  REALIZED_BY(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.ARCHITECTURE_RESOURCE, Direction.INCOMING, AssociationType.RELATED_TO_AM,
      "http://do-not-store/realizedBy", "REALIZED_BY"),

  // RM <-> RM
  CONSTRAINS(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, Direction.OUTGOING, AssociationType.RELATED_TO_RM,
      "http://open-services.net/ns/rm#constrains", "CONSTRAINS"),
  CONSTRAINED_BY(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, Direction.INCOMING, AssociationType.RELATED_TO_RM,
      "http://open-services.net/ns/rm#constrainedBy", "CONSTRAINED_BY"),
  DECOMPOSES(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, Direction.OUTGOING, AssociationType.RELATED_TO_RM,
      "http://open-services.net/ns/rm#decomposes", "DECOMPOSES"),
  DECOMPOSED_BY(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, Direction.INCOMING, AssociationType.RELATED_TO_RM,
      "http://open-services.net/ns/rm#decomposedBy", "DECOMPOSED_BY"),
  SPECIFIES(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, Direction.OUTGOING, AssociationType.RELATED_TO_RM,
      "http://open-services.net/ns/rm#specifies", "SPECIFIES"),
  SPECIFIED_BY(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, Direction.INCOMING, AssociationType.RELATED_TO_RM,
      "http://open-services.net/ns/rm#specifiedBy", "SPECIFIED_BY"),
  /**
   * The title key becomes LinkType_SATISFY, the same key as the SATISFY entry, so both resolve to
   * the same label. ELABORATES_RM likewise shares LinkType_ELABORATES with ELABORATES.
   */
  SATISFIES_RM(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, Direction.OUTGOING, AssociationType.RELATED_TO_RM, //
      "http://open-services.net/ns/rm#satisfies", "SATISFY"),
  SATISFIED_BY(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, Direction.INCOMING, AssociationType.RELATED_TO_RM,
      "http://open-services.net/ns/rm#satisfiedBy", "SATISFIED_BY"),
  ELABORATES_RM(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, Direction.OUTGOING, AssociationType.RELATED_TO_RM,
      "http://open-services.net/ns/rm#elaborates", "ELABORATES"),
  ELABORATED_BY(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, Direction.INCOMING, AssociationType.RELATED_TO_RM,
      "http://open-services.net/ns/rm#elaboratedBy", "ELABORATED_BY"),

  /**
   * Never passed to setBacklinks, so getBacklink returns empty for it.
   */
  REFERENCES(ResourceType.REQUIREMENT, ResourceType.REQUIREMENT, Direction.OUTGOING, AssociationType.RELATED_TO_RM,
      "http://purl.org/dc/terms/references", "REFERENCES");

  /**
   * toString yields a lower-case word rather than the constant name, so INCOMING prints as
   * incoming wherever the value is concatenated or formatted, while name() still gives INCOMING.
   */
  public enum Direction {
    
    /**
     * NONE is used by RELATED_CHANGE_REQUEST alone; every other constant is OUTGOING or INCOMING.
     */
    OUTGOING("outgoing"), INCOMING("incoming"), NONE("none");
    
    private Direction(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      return this.value;
    }

    private final String value;
  }
  /**
   * Link types for which isUserSelectable reports false. The constants already exist when this
   * initializer runs, because enum constants are initialized before any other static field.
   */
  private static final Set<LinkType> NON_SELECTABLE_LINK_TYPES = new HashSet<>(Arrays.asList( //
      LinkType.TRACKS_CHANGE_SET //
  ));

  /**
   * Holds URIs rather than constants, so isNonStorableLink can answer for a raw property
   * definition. Set.of throws on duplicate or null elements, so adding an entry whose property
   * definition repeats one here, or is null, would make class initialization fail.
   */
  private static final Set<URI> NON_STORABLE_BACKLINK_TYPES = Set.of( //
      LinkType.DERIVES_FROM_ARCHITECTURE_ELEMENT.getPropertyDefinition(), //
      LinkType.REFINED_BY_ARCHITECTURE_ELEMENT.getPropertyDefinition(), //
      LinkType.SATISFIED_BY_ARCHITECTURE_ELEMENT.getPropertyDefinition(), //
      LinkType.TRACED_BY_ARCHITECTURE_ELEMENT.getPropertyDefinition(), //
      LinkType.REALIZED_BY.getPropertyDefinition(), //
      LinkType.ALLOCATED_BY.getPropertyDefinition(), //
      LinkType.TRACKED_BY_AM.getPropertyDefinition() //
  );

  // pair each link type with its opposite link type
  static {
    // Runs after both sets above and after every constant is built; until it finishes, the
    // backlink field of every constant is null. Each call sets both sides, so a pair is listed
    // once.
    setBacklinks(TESTED_BY_TEST_CASE, TESTS_CHANGE_REQUEST);
    setBacklinks(BLOCKS_TEST_EXECUTION_RECORD, BLOCKED_BY_CHANGE_REQUEST);
    setBacklinks(AFFECTS_TEST_RESULT, AFFECTED_BY_CHANGE_REQUEST);
    setBacklinks(RELATED_TEST_PLAN, RELATED_CHANGE_REQUEST_TEST_PLAN);
    setBacklinks(RELATED_TEST_CASE, RELATED_CHANGE_REQUEST_TEST_CASE);
    setBacklinks(RELATED_TEST_EXECUTION_RECORD, RELATED_CHANGE_REQUEST_TEST_EXECUTION_RECORD);
    setBacklinks(RELATED_TEST_SCRIPT, RELATED_CHANGE_REQUEST_TEST_SCRIPT);
    setBacklinks(VALIDATES_REQUIREMENT_TEST_CASE, VALIDATED_BY_TEST_CASE);
    setBacklinks(VALIDATES_REQUIREMENT_COLLECTION, VALIDATED_BY_TEST_PLAN);
    setBacklinks(VALIDATES_ARCHITECTURE_ELEMENT, VALIDATED_BY);
    setBacklinks(IMPLEMENTS_REQUIREMENT, IMPLEMENTED_BY);
    setBacklinks(AFFECTS_REQUIREMENT, AFFECTED_BY);
    setBacklinks(TRACKS_REQUIREMENT, TRACKED_BY);
    // A symmetric link: pairing the constant with itself makes it its own backlink.
    setBacklinks(RELATED_CHANGE_REQUEST, RELATED_CHANGE_REQUEST);
    setBacklinks(AFFECTS_PLAN_ITEM, AFFECTED_BY_DEFECT);
    setBacklinks(TRACKS_WORK_ITEM, TRACKED_WORK_ITEM);
    setBacklinks(ELABORATED_BY_ARCHITECTURE_ELEMENT, ELABORATES);
    setBacklinks(DERIVES, DERIVES_FROM_ARCHITECTURE_ELEMENT);
    setBacklinks(REFINE, REFINED_BY_ARCHITECTURE_ELEMENT);
    setBacklinks(SATISFY, SATISFIED_BY_ARCHITECTURE_ELEMENT);
    setBacklinks(TRACE, TRACED_BY_ARCHITECTURE_ELEMENT);
    setBacklinks(TRACKS_AM, TRACKED_BY_AM);
    setBacklinks(REALIZES, REALIZED_BY);
    setBacklinks(ALLOCATES, ALLOCATED_BY);
    setBacklinks(CONSTRAINS, CONSTRAINED_BY);
    setBacklinks(DECOMPOSES, DECOMPOSED_BY);
    setBacklinks(SPECIFIES, SPECIFIED_BY);
    setBacklinks(SATISFIES_RM, SATISFIED_BY);
    setBacklinks(ELABORATES_RM, ELABORATED_BY);
  }

  /**
   * Overwrites whatever either side held. If a constant appeared in two calls, the later call
   * would win for that side, while the earlier partner would still point back to it.
   */
  private static void setBacklinks(LinkType link, LinkType backlink) {
    link.backlink = backlink;
    backlink.backlink = link;
  }

  /**
   * @return the supported LinkType values.
   */
  public static Collection<LinkType> supportedValues() {
    // The ProcessScope instance serves as the stream filter and decides, per constant, which ones
    // count as supported. The result keeps declaration order and, coming from Stream.toList,
    // cannot be modified. Every for* finder below scans this filtered list, whereas
    // getFirstLinkType and getUsagePropertyDefinition scan all values().
    return Arrays.stream(values())
            .filter(ProcessScope.getInstance())
            .toList();
  }

  /**
   * @param associationType an AssociationType value
   * @return the LinkType list for the specified AssociationType value.
   * Note that an AssociationType value may be associated with several LinkType values.
   */
  public static Collection<LinkType> forAssociationType(AssociationType associationType) {
    // Checks membership in each constant's association type collection rather than the deprecated
    // single value, so TRACKS_CHANGE_SET is found under both TRACKS_RM and RELATED_TO. Returns a
    // new list, empty when nothing matches.
    List<LinkType> result = new ArrayList<>();
    for (LinkType linkType : LinkType.supportedValues()) {
      if (linkType.getAssociationTypes().contains(associationType)) {
        result.add(linkType);
      }
    }
    return result;
  }

  /**
   *
   * Get the LinkTypes that correspond to a given source ResourceType
   *
   * @param resourceType The filtered ResourceType.
   * @return
   *  The LinkTypes having as source Range the resource type.
   */
  public static Collection<LinkType> forSourceType(ResourceType resourceType) {
    // A null resourceType fails here with a NullPointerException before any matching happens.
    return forSourceRange(resourceType.getURI());
  }

  /**
   *
   * Get the LinkTypes that correspond to a given source range URI
   *
   * @param range The sourceRange URI.
   * @return
   *  The LinkTypes having as source Range the filtered URI.
   */
  public static Collection<LinkType> forSourceRange(URI range) {
    List<LinkType> result = new ArrayList<>();
    for (LinkType linkType : LinkType.supportedValues()) {
      // Matches with equals on the URI of each constant's source type and keeps declaration order.
      if (linkType.getSourceRange().equals(range)) {
        result.add(linkType);
      }
    }
    return result;
  }

  /**
   * @param propertyDefinition
   * @return the LinkType list for the specified propertyDefinition.
   * Note that a propertyDefinition may be associated with several LinkType values.
   */
  public static Collection<LinkType> forPropertyDefinition(URI propertyDefinition) {
    List<LinkType> result = new ArrayList<>();
    for (LinkType linkType : LinkType.supportedValues()) {
      // Skips any constant without a property definition; the constructor stores null when given
      // null, although every constant here passes one. The result can hold several constants, for
      // example the four RELATED_CHANGE_REQUEST_* test entries for their shared URI.
      if (linkType.getPropertyDefinition() != null) {
        if (linkType.getPropertyDefinition().equals(propertyDefinition)) {
          result.add(linkType);
        }
      }
    }
    return result;
  }
  
  /**
   * Returns the supported constants whose deliverable type is the argument. Constants without one
   * are skipped, so a null argument yields an empty list. Eleven constants carry a deliverable
   * type, and all of them are outgoing links from a change request.
   */
  public static Collection<LinkType> forDeliverableType(DeliverableType deliverableType) {
    List<LinkType> result = new ArrayList<>();
    for (LinkType linkType : LinkType.supportedValues()) { 
      Optional<DeliverableType> actualDeliverableType = linkType.getDeliverableType();
      if (actualDeliverableType.isPresent()) {
        if (actualDeliverableType.get() == deliverableType) {
          result.add(linkType);
        }
      }
    }
    return result;
    
  }
  
  /**
   * Scans all values() rather than supportedValues(), so the static getters below also work for
   * link types that the process scope filters out. When several constants share a property
   * definition, the earliest declared one wins. An unknown or null URI ends in
   * IllegalArgumentException.
   */
  private static LinkType getFirstLinkType(URI propertyDefinition) {
    for (LinkType linkType : values()) {
      if (linkType.getPropertyDefinition() != null) {
        if (linkType.getPropertyDefinition().equals(propertyDefinition)) {
          return linkType;
        }
      }
    }
    throw new IllegalArgumentException("Link type " + propertyDefinition + " is not supported");
  }
  
  /**
   * For a shared URI this reports the direction of the first declared constant; the four
   * RELATED_CHANGE_REQUEST_* test entries are all INCOMING anyway.
   */
  public static Direction getDirection(URI propertyDefinition) {
    return getFirstLinkType(propertyDefinition).getDirection();
  }
  
  /**
   * Same first-match rule. For the URI shared by the four RELATED_CHANGE_REQUEST_* test entries it
   * returns empty, since none of them carries a deliverable type.
   */
  public static Optional<DeliverableType> getDeliverableType(URI propertyDefinition) {
    return getFirstLinkType(propertyDefinition).getDeliverableType();
  }

  /**
   * Resolves the title key of the first matching constant, so a shared URI gets one label.
   */
  public static String getTitle(URI propertyDefinition, List<Locale> locales) {
    return getFirstLinkType(propertyDefinition).getTitle(locales);
  }

  /**
   * @param usages The value of oslc:usage property. The value must be in the format ns:linkname.
   * @return
   * The property definition of the LinkType corresponding to the specified usage value
   */
  public static URI getUsagePropertyDefinition(String usages) {
    // get first value of oslc:usage property
    String usage = usages.split(";")[0];

    // parse into ns:property format
    String[] linkParts = usage.split(":");
    // Only the part before the first ';' is used. A null argument throws NullPointerException, and
    // an empty string, a value without ':' or with more than one ':' (such as a:b:c, which splits
    // into three parts) is rejected here. A full URI splits into two parts at its scheme, so it
    // passes this check with everything after the colon as the link name.
    if (linkParts.length != 2) {
      throw new IllegalArgumentException("Unknown format of oslc:usage " + usage);
    }
    // The prefix in linkParts[0] is discarded; only the link name takes part in the match.
    String linkName = linkParts[1];

    // match on the property name (ignore namespace)
    for (LinkType linkType : LinkType.values()) {
      // Scans all values() in declaration order and returns the first property definition whose
      // local part, as parsed by Namespace.parseQName, equals the link name. When definitions in
      // different namespaces share a local part, the earlier declared one is returned whatever
      // prefix the caller used.
      if (Namespace.parseQName(linkType.propertyDefinition.toString()).getLocalPart().equals(linkName)) {
        return linkType.propertyDefinition;
      }
    }
    // Reached when no constant matches; the message names only the link name, not the prefix.
    throw new IllegalArgumentException("Unknown link type for oslc:usage " + linkName);
  }

  /**
   * @param usages The value of the oslc:usage parameter of a dialog request: one or more link properties separated by
   *          ';', ',' or white space, each in prefixed form (ns:linkname, prefix resolved through the namespaces) or as a
   *          full URI. May be null or empty.
   * @param namespaces The namespaces resolving the prefixes.
   * @return the supported LinkTypes of all usage values, in the order of the values (several link types may share one
   *         property definition), or an empty list when no link type was requested. Values that name no known link type,
   *         or whose prefix is not declared, are ignored.
   */
  public static List<LinkType> getLinkTypesFromUsage(String usages, OslcNamespaces namespaces) {
    // Always returns a new, modifiable list; null or blank input returns it empty without
    // consulting the namespaces.
    List<LinkType> result = new ArrayList<>();
    if (usages == null || usages.isBlank()) {
      return result;
    }
    // Trimming first keeps leading whitespace from producing an empty first token. A leading ';'
    // or ',' can still produce one, but getUsageURI returns empty for it. For example, " a:x,
    // b:y;c:z " gives the tokens a:x, b:y and c:z.
    for (String usage : usages.trim().split("[;,\\s]+")) {
      // Tokens that do not resolve add nothing, so input made only of unknown values returns an
      // empty list, not an error.
      getUsageURI(usage, namespaces).ifPresent(uri -> {
        for (LinkType linkType : forPropertyDefinition(uri)) {
          // Keeps each link type at its first position, so repeated values, or two usages that map
          // to the same constant, add no duplicates.
          if (!result.contains(linkType)) {
            result.add(linkType);
          }
        }
      });
    }
    return result;
  }

  /**
   * A value with "://" is taken as a full URI, anything else as prefix:linkname.
   */
  private static Optional<URI> getUsageURI(String usage, OslcNamespaces namespaces) {
    // The "://" test alone decides the form. A URI without it, such as one in urn form, takes the
    // prefix path with its scheme read as the prefix.
    if (usage.contains("://")) {
      try {
        return Optional.of(new URI(usage));
      } catch (URISyntaxException e) {
        // A malformed full URI is dropped instead of failing the whole usage list.
        return Optional.empty();
      }
    }
    int index = usage.indexOf(':');
    // index <= 0 covers both a missing colon (-1) and an empty prefix, and the second test rejects
    // an empty link name. For example, "p:name" gives index 1, prefix "p" and link name "name".
    if (index <= 0 || index == usage.length() - 1) {
      return Optional.empty();
    }
    String linkName = usage.substring(index + 1);
    // An undeclared prefix yields empty. The namespace and link name are joined with no separator,
    // so the result matches a property definition only if the namespace already ends with its own
    // separator, such as '#'.
    return namespaces.getNamespace(usage.substring(0, index))
        .flatMap(namespace -> {
          try {
            return Optional.of(new URI(namespace + linkName));
          } catch (URISyntaxException e) {
            // As with full URIs, an invalid joined URI drops only this one value.
            return Optional.empty();
          }
        });
  }

  private final ResourceType sourceType;

  private final ResourceType targetType;

  /**
   * Either a Collections.singleton holding one association type or the fixed-size list that
   * TRACKS_CHANGE_SET passes. getAssociationTypes returns it as stored, and neither form can grow.
   */
  private final Collection<AssociationType> associationTypes;

  private final Direction direction;

  /**
   * The only non-final instance field. The static block sets it once for each paired constant; it
   * stays null for TRACKS_CHANGE_SET and REFERENCES.
   */
  private LinkType backlink;

  private final URI propertyDefinition;

  /**
   * Holds the message key, not display text: the constructor prefixes the short title with
   * LinkType_, and getTitle resolves that key for the requested locales.
   */
  private final String title;
  
  /**
   * Null when the constant declares none, and exposed only through Optional.
   */
  private final DeliverableType deliverableType;
  
  /**
   * The constructor that the three overloads below delegate to.
   */
  LinkType(ResourceType sourceType, ResourceType targetType, Direction direction, Collection<AssociationType> associationTypes, String propertyDefinition, String title, DeliverableType deliverableType) {
    this.sourceType = sourceType;
    this.targetType = targetType;
    this.direction = direction;
    this.associationTypes = associationTypes;
    // URI.create throws IllegalArgumentException for a malformed string. Because this runs while
    // the enum class initializes, one bad definition would make initialization fail with
    // ExceptionInInitializerError and every later use of LinkType fail.
    this.propertyDefinition = propertyDefinition != null ? URI.create(propertyDefinition) : null;
    this.title = "LinkType_" + title;
    this.deliverableType = deliverableType;
  }

  LinkType(ResourceType sourceType, ResourceType targetType, Direction direction, Collection<AssociationType> associationTypes, String propertyDefinition, String title) {
    // Overload for constants given a collection of association types and no deliverable type; it
    // passes null for the latter.
    this(sourceType, targetType, direction, associationTypes,propertyDefinition, title, null);
  }

  LinkType(ResourceType sourceType, ResourceType targetType, Direction direction, AssociationType associationType, String propertyDefinition, String title, DeliverableType deliverableType) {
    // Wraps the single association type in an immutable one-element set, so every constant ends up
    // holding a collection.
    this(sourceType, targetType, direction, Collections.singleton(associationType), propertyDefinition, title, deliverableType);
  }

  LinkType(ResourceType sourceType, ResourceType targetType, Direction direction, AssociationType associationType, String propertyDefinition, String title) {
    // The form most constants use: one association type and no deliverable type.
    this(sourceType, targetType, direction, associationType, propertyDefinition, title, null);
  }

  /**
   * @return the AssociationType corresponding to this LinkType value.
   * Note that some LinkTypes may have multiple associationTypes.
   * - In that case, this method returns the first association type of the list.
   * - See {@link LinkType#getAssociationTypes()}
   */
  @Deprecated(since = "3.7.0")
  public AssociationType getAssociationType() {
    // For a single-association constant this is its only value; for TRACKS_CHANGE_SET the list
    // order makes it TRACKS_RM.
    return associationTypes.iterator().next();
  }

  /**
   * @return the AssociationTypes corresponding to this LinkType value.
   */
  public Collection<AssociationType> getAssociationTypes() {
    return associationTypes;
  }

  /**
   * @return the property definition, for example http://open-services.net/ns/cm#testedByTestCase.
   */
  public URI getPropertyDefinition() {
    return this.propertyDefinition;
  }

  /**
   * @return the label of that LinkType to display in the UI.
   * @param locales A list of ordered locales
   */
  public String getTitle(List<Locale> locales) {
    // Delegates to Messages.getEnumTitle with this class and the prefixed key; that method decides
    // how the ordered locales are tried.
    return Messages.getEnumTitle(LinkType.class, title, locales);
  }

  public ResourceType getSourceType() {
    return sourceType;
  }

  /**
   * Derived from the source type on each call; forSourceRange matches on this value.
   */
  public URI getSourceRange() {
    return sourceType.getURI();
  }

  public ResourceType getTargetType() {
    return targetType;
  }

  /**
   * Derived from the target type on each call, in the same way as getSourceRange.
   */
  public URI getTargetRange() {
    return targetType.getURI();
  }

  public Direction getDirection() {
    return direction;
  }

  /**
   * Empty for TRACKS_CHANGE_SET and REFERENCES, which the static block never pairs.
   */
  public Optional<LinkType> getBacklink() {
    return Optional.ofNullable(backlink);
  }
  
  public Optional<DeliverableType> getDeliverableType() {
    return Optional.ofNullable(deliverableType);
  }

  /**
   * False only for TRACKS_CHANGE_SET. This check ignores the process scope, so a constant can be
   * selectable yet absent from supportedValues().
   */
  public boolean isUserSelectable() {
    return !NON_SELECTABLE_LINK_TYPES.contains(this);
  }

  /**
   * @param linkType URI of link type
   * @return true if link is not storable
   */
  public static boolean isNonStorableLink(URI linkType) {
    // Matches on the property definition URI alone. It is true only for the seven incoming
    // definitions held in NON_STORABLE_BACKLINK_TYPES and false for any other URI, including null.
    return NON_STORABLE_BACKLINK_TYPES.contains(linkType);
  }
}
