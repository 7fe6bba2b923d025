/*
 * Defines a registry of resource types, each pairing a unique integer id with a function that
 * turns a ResourceSeed and a URIFactory into the resource's URI. Every instance registers itself
 * in a static map when constructed, so valueOf can map a stored id back to its type, and seedOf
 * writes the type's id into new seeds. The constants are grouped by hundreds, and the protected
 * constructor lets subclasses add further types.
 */
package com.dorlenex.oslc.broker.trs;

import com.dorlenex.oslc.broker.URIFactory;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;

public class TrsResourceType {

    /**
     * This map must stay declared before the constants, because static initializers run in textual
     * order and the constructors below would otherwise see a null map.
     */
    private static final Map<Integer, TrsResourceType> RESOURCE_TYPES = new HashMap<>();

    public static final TrsResourceType ACCESS_CONTEXT_LIST = new TrsResourceType(1, (resourceSeed, uriFactory) -> uriFactory.getAccessContext(resourceSeed.getId()));
    public static final TrsResourceType PROJECT_AREA = new TrsResourceType(2, (resourceSeed, uriFactory) -> uriFactory.getProjectArea(resourceSeed.getId()));

    /**
     * Ids within each hundred form a group, and a new type needs an id not used anywhere else,
     * including in subclasses.
     */
    public static final TrsResourceType ARCHITECTURE_RESOURCE = new TrsResourceType(100, (resourceSeed, uriFactory) -> uriFactory.getArchitectureResource(resourceSeed.getId()));
    public static final TrsResourceType ARCHITECTURE_RESOURCE_SHAPE = new TrsResourceType(101, (resourceSeed, uriFactory) -> uriFactory.getArchitectureResourceShape(resourceSeed.getId()));

    public static final TrsResourceType CHANGE_REQUEST = new TrsResourceType(200, (resourceSeed, uriFactory) -> uriFactory.getChangeRequest(resourceSeed.getId()));
    public static final TrsResourceType CHANGE_REQUEST_SHAPE = new TrsResourceType(201, (resourceSeed, uriFactory) -> uriFactory.getChangeRequestShape(resourceSeed.getId()));
    public static final TrsResourceType DELIVERABLE = new TrsResourceType(202, (resourceSeed, uriFactory) -> uriFactory.getDeliverable(resourceSeed.getId()));

    public static final TrsResourceType TEST_PLAN = new TrsResourceType(300, (resourceSeed, uriFactory) -> uriFactory.getTestPlan(resourceSeed.getId()));
    public static final TrsResourceType TEST_PLAN_SHAPE = new TrsResourceType(301, (resourceSeed, uriFactory) -> uriFactory.getTestPlanShape(resourceSeed.getId()));
    public static final TrsResourceType TEST_CASE = new TrsResourceType(302, (resourceSeed, uriFactory) -> uriFactory.getTestCase(resourceSeed.getId()));
    public static final TrsResourceType TEST_CASE_SHAPE = new TrsResourceType(303, (resourceSeed, uriFactory) -> uriFactory.getTestCaseShape(resourceSeed.getId()));
    public static final TrsResourceType TEST_EXECUTION_RECORD = new TrsResourceType(304, (resourceSeed, uriFactory) -> uriFactory.getTestExecutionRecord(resourceSeed.getId()));
    public static final TrsResourceType TEST_EXECUTION_RECORD_SHAPE = new TrsResourceType(305, (resourceSeed, uriFactory) -> uriFactory.getTestExecutionRecordShape(resourceSeed.getId()));
    public static final TrsResourceType TEST_RESULT = new TrsResourceType(306, (resourceSeed, uriFactory) -> uriFactory.getTestResult(resourceSeed.getId()));
    public static final TrsResourceType TEST_RESULT_SHAPE = new TrsResourceType(307, (resourceSeed, uriFactory) -> uriFactory.getTestResultShape(resourceSeed.getId()));
    public static final TrsResourceType TEST_SCRIPT = new TrsResourceType(308, (resourceSeed, uriFactory) -> uriFactory.getTestScript(resourceSeed.getId()));
    public static final TrsResourceType TEST_SCRIPT_SHAPE = new TrsResourceType(309, (resourceSeed, uriFactory) -> uriFactory.getTestScriptShape(resourceSeed.getId()));

    public static final TrsResourceType REQUIREMENT = new TrsResourceType(400, (resourceSeed, uriFactory) -> uriFactory.getRequirement(resourceSeed.getId()));
    public static final TrsResourceType REQUIREMENT_SHAPE = new TrsResourceType(401, (resourceSeed, uriFactory) -> uriFactory.getRequirementShape(resourceSeed.getId()));
    public static final TrsResourceType REQUIREMENT_COLLECTION = new TrsResourceType(402, (resourceSeed, uriFactory) -> uriFactory.getRequirementCollection(resourceSeed.getId()));
    public static final TrsResourceType REQUIREMENT_COLLECTION_SHAPE = new TrsResourceType(403, (resourceSeed, uriFactory) -> uriFactory.getRequirementCollectionShape(resourceSeed.getId()));

    private final int id;

    /**
     * Maps a seed to a URI; for PROJECT_AREA and a seed with id "p1" it yields
     * uriFactory.getProjectArea("p1").
     */
    private final BiFunction<ResourceSeed, URIFactory, URI> resourceLocationProvider;

    /**
     * Finds only types that have already been constructed, so a subclass's constants count only
     * once that subclass is initialized; valueOf(200) gives CHANGE_REQUEST, while an unused id
     * such as 3 throws IllegalArgumentException.
     */
    public static TrsResourceType valueOf(int id) {
        return Optional.ofNullable(RESOURCE_TYPES.get(id))
                .orElseThrow(() -> new IllegalArgumentException("Unknown id for TRS resource type: " + id));
    }

    protected TrsResourceType(int id, BiFunction<ResourceSeed, URIFactory, URI> resourceLocationProvider) {
        this.id = id;
        this.resourceLocationProvider = resourceLocationProvider;
        // put replaces any earlier entry before the check, so a duplicate id leaves the newer
        // instance in the map and then throws; for a static constant this surfaces as an
        // ExceptionInInitializerError when the class loads.
        if (RESOURCE_TYPES.put(id, this) != null) {
            throw new IllegalStateException("The resource type identifier is already used: " + id);
        }
    }

    public final int getId() {
        return id;
    }

    /**
     * Delegates to the provider given at construction and passes both arguments through unchanged.
     */
    public final URI getResourceLocation(ResourceSeed resourceSeed, URIFactory uriFactory) {
        return resourceLocationProvider.apply(resourceSeed, uriFactory);
    }

    /**
     * The seed carries this type's numeric id, the same value valueOf accepts to recover the type.
     */
    public final ResourceSeed seedOf(String id, Optional<String> projectArea) {
        return ResourceSeed.of(id, getId(), projectArea);
    }
}
