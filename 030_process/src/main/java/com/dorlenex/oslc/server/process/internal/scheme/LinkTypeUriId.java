/*
 * Assigns each link type a small integer id equal to its position in a fixed list of
 * property-definition URIs, and converts both ways between id and URI. The list is built once in
 * the static initializer and checked to cover every LinkType constant; of and get then only read
 * it. The native link mapping handler writes these ids in place of full URIs.
 */
package com.dorlenex.oslc.server.process.internal.scheme;

import com.dorlenex.oslc.core.process.model.LinkType;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class LinkTypeUriId {

    /**
     * Position in this list is the id, so the list order is the encoding: index 0 is
     * TESTED_BY_TEST_CASE's URI, index 1 is TESTS_CHANGE_REQUEST's, and so on.
     */
    private static final List<URI> LINK_TYPE_URIS;
    static {
        LinkType[] values = LinkType.values();
        // Entries are added by hand rather than in enum order. Inserting or reordering them shifts
        // the ids of every later entry, and ids produced earlier then resolve to other URIs, so
        // new link types belong at the end.
        List<URI> linkTypes = new ArrayList<>(values.length);
        linkTypes.add(LinkType.TESTED_BY_TEST_CASE.getPropertyDefinition());
        linkTypes.add(LinkType.TESTS_CHANGE_REQUEST.getPropertyDefinition());
        linkTypes.add(LinkType.BLOCKS_TEST_EXECUTION_RECORD.getPropertyDefinition());
        linkTypes.add(LinkType.BLOCKED_BY_CHANGE_REQUEST.getPropertyDefinition());
        linkTypes.add(LinkType.AFFECTS_TEST_RESULT.getPropertyDefinition());
        linkTypes.add(LinkType.AFFECTED_BY_CHANGE_REQUEST.getPropertyDefinition());
        linkTypes.add(LinkType.RELATED_TEST_PLAN.getPropertyDefinition());
        linkTypes.add(LinkType.RELATED_CHANGE_REQUEST_TEST_PLAN.getPropertyDefinition());
        linkTypes.add(LinkType.RELATED_TEST_CASE.getPropertyDefinition());
        linkTypes.add(LinkType.RELATED_TEST_EXECUTION_RECORD.getPropertyDefinition());
        linkTypes.add(LinkType.RELATED_TEST_SCRIPT.getPropertyDefinition());
        linkTypes.add(LinkType.VALIDATES_REQUIREMENT_TEST_CASE.getPropertyDefinition());
        linkTypes.add(LinkType.VALIDATED_BY_TEST_CASE.getPropertyDefinition());
        linkTypes.add(LinkType.VALIDATES_REQUIREMENT_COLLECTION.getPropertyDefinition());
        linkTypes.add(LinkType.VALIDATES_ARCHITECTURE_ELEMENT.getPropertyDefinition());
        linkTypes.add(LinkType.VALIDATED_BY.getPropertyDefinition());
        linkTypes.add(LinkType.IMPLEMENTS_REQUIREMENT.getPropertyDefinition());
        linkTypes.add(LinkType.IMPLEMENTED_BY.getPropertyDefinition());
        linkTypes.add(LinkType.AFFECTS_REQUIREMENT.getPropertyDefinition());
        linkTypes.add(LinkType.AFFECTED_BY.getPropertyDefinition());
        linkTypes.add(LinkType.TRACKS_REQUIREMENT.getPropertyDefinition());
        linkTypes.add(LinkType.TRACKED_BY.getPropertyDefinition());
        linkTypes.add(LinkType.TRACKS_CHANGE_SET.getPropertyDefinition());
        linkTypes.add(LinkType.RELATED_CHANGE_REQUEST.getPropertyDefinition());
        linkTypes.add(LinkType.AFFECTS_PLAN_ITEM.getPropertyDefinition());
        linkTypes.add(LinkType.AFFECTED_BY_DEFECT.getPropertyDefinition());
        linkTypes.add(LinkType.TRACKED_WORK_ITEM.getPropertyDefinition());
        linkTypes.add(LinkType.TRACKS_WORK_ITEM.getPropertyDefinition());
        linkTypes.add(LinkType.ELABORATED_BY_ARCHITECTURE_ELEMENT.getPropertyDefinition());
        linkTypes.add(LinkType.ELABORATES.getPropertyDefinition());
        linkTypes.add(LinkType.DERIVES.getPropertyDefinition());
        linkTypes.add(LinkType.REFINE.getPropertyDefinition());
        linkTypes.add(LinkType.SATISFY.getPropertyDefinition());
        linkTypes.add(LinkType.TRACE.getPropertyDefinition());
        linkTypes.add(LinkType.CONSTRAINS.getPropertyDefinition());
        linkTypes.add(LinkType.CONSTRAINED_BY.getPropertyDefinition());
        linkTypes.add(LinkType.DECOMPOSES.getPropertyDefinition());
        linkTypes.add(LinkType.DECOMPOSED_BY.getPropertyDefinition());
        linkTypes.add(LinkType.SPECIFIES.getPropertyDefinition());
        linkTypes.add(LinkType.SPECIFIED_BY.getPropertyDefinition());
        linkTypes.add(LinkType.SATISFIES_RM.getPropertyDefinition());
        linkTypes.add(LinkType.SATISFIED_BY.getPropertyDefinition());
        linkTypes.add(LinkType.ELABORATES_RM.getPropertyDefinition());
        linkTypes.add(LinkType.ELABORATED_BY.getPropertyDefinition());
        linkTypes.add(LinkType.REFERENCES.getPropertyDefinition());
        linkTypes.add(LinkType.DERIVES_FROM_ARCHITECTURE_ELEMENT.getPropertyDefinition());
        linkTypes.add(LinkType.REFINED_BY_ARCHITECTURE_ELEMENT.getPropertyDefinition());
        linkTypes.add(LinkType.SATISFIED_BY_ARCHITECTURE_ELEMENT.getPropertyDefinition());
        linkTypes.add(LinkType.TRACED_BY_ARCHITECTURE_ELEMENT.getPropertyDefinition());
        linkTypes.add(LinkType.TRACKS_AM.getPropertyDefinition());
        linkTypes.add(LinkType.ALLOCATES.getPropertyDefinition());
        linkTypes.add(LinkType.REALIZES.getPropertyDefinition());
        linkTypes.add(LinkType.TRACKED_BY_AM.getPropertyDefinition());
        linkTypes.add(LinkType.ALLOCATED_BY.getPropertyDefinition());
        linkTypes.add(LinkType.REALIZED_BY.getPropertyDefinition());
        // Each LinkType constant's URI must appear in the list. A missing one aborts class
        // initialization with ExceptionInInitializerError, which leaves of and get unusable.
        Arrays.stream(values).forEach(value -> {
            if (!linkTypes.contains(value.getPropertyDefinition())) {
                throw new ExceptionInInitializerError(String.valueOf(value.getPropertyDefinition()) + " has no Id associated");
            }
        });
        LINK_TYPE_URIS = linkTypes;
    }

    /**
     * indexOf gives the first matching position, or -1 for an unknown URI, and the filter turns -1
     * into an empty result.
     */
    public static Optional<Integer> of(URI linkTypeUri) {
        return Optional.of(LINK_TYPE_URIS.indexOf(linkTypeUri)).filter(index -> index >= 0);
    }

    /**
     * Negative or too-large ids make the list throw IndexOutOfBoundsException, which is reported
     * as empty instead; for example, an id equal to the list size returns empty.
     */
    public static Optional<URI> get(int id) {
        try {
            return Optional.of(LINK_TYPE_URIS.get(id));
        } catch (IndexOutOfBoundsException e) {
            return Optional.empty();
        }
    }

    private LinkTypeUriId() {
        // No instance
    }

}
