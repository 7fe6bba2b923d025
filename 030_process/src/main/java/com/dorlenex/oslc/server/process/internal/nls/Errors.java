package com.dorlenex.oslc.server.process.internal.nls;

import com.dorlenex.oslc.server.OslcErrors;

/**
 * IDs of error messages (to be distinguished from info and warning messages)
 */
public enum Errors implements OslcErrors.ErrorId {

    /**
     * {0} is the name of a property that is expected to declare its prefix (like "line:getToken")
     */
    OslcProperties_INVALID_OSLC_PREFIX(1),

    /**
     * Ids 2 and 3 belong to no constant, so ids are ascending but not contiguous.
     */
    ProjectAreaAssociationService_PROVIDER_UNDEFINED(4),

    ProjectAreaAssociationService_PROVIDER_DETAILS_UNDEFINED(5),

    AssociationTypeService_INVALID_IDENTIFIER(6),

    AssociationTypeService_UNSUPPORTED_DOMAIN(7),

    AssociationTypeService_FRIEND_UNDEFINED(8),

    AssociationTypeService_FRIEND_NOT_FOUND(9),

    /**
     * Error occurred while reading from store
     */
    AssociationTypeService_STORE_READ(10),

    /**
     * Domain is missing. A domain is required to fetch all association definitions.
     */
    AssociationTypeService_DOMAIN_UNDEFINED(11),

    AssociationTypeService_DOMAIN_UNSUPPORTED(12),

    ProjectAreaAssociationService_ENTITY_TYPE_UNDEFINED(13),

    /**
     * Error occurred while reading from store
     */
    ProjectAreaAssociationService_STORE_READ(14),

    /**
     * Error occurred while adding to store
     */
    ProjectAreaAssociationService_STORE_ADD(15),

    /**
     * Error occurred while deleting from store
     */
    ProjectAreaAssociationService_STORE_DELETE(16),

    /**
     * Association definition that we are trying to add already exists
     */
    ProjectAreaAssociationService_DUPLICATE(17),

    /**
     * Unknown association type
     */
    ProjectAreaAssociationService_ASSOCIATION_TYPE_UNKNOWN(18),

    GlobalConfigurationService_DIALOG_NOT_FOUND(19),

    /**
     * This constant and LinkingType_ILLEGAL_ARTIFACT_TYPE share the LinkingType prefix but have
     * ids 20 and 78. Ids follow declaration order, not grouping by prefix.
     */
    LinkingType_UNKNOWN_LINKING_TYPE(20),

    /**
     * Context container is not found among available containers
     */
    LinkingArtifact_CONTAINER_UNAVAILABLE(21),

    /**
     * Artifact cannot be found at URL
     */
    LinkingArtifact_ARTIFACT_UNAVAILABLE(22),

    /**
     * Current user cannot see artifact at URI
     */
    LinkingArtifact_FORBIDDEN_USER(23),

    LinkingEndpoint_UNAVAILABLE_ASSOCIATIONS(24),

    /**
     * Identifier {0} cannot be extracted from linking URI {1}
     */
    LinkingScopeValidator_INVALID_LINKING_URI(25),

    /**
     * Missing service provider identifier
     */
    GetLinkingResource_MISSING_SP(27),

    /**
     * Compact is not available. Possible causes: unknown project identifier; project is not available; DMT not set up; link data source not available
     */
    GetLinkingResource_UNAVAILABLE_COMPACT(28),

    /**
     * Compact cannot be fetched remotely in DMT mode. Possible cause: no linked artifact
     */
    LinkingScopeValidator_UNAVAILABLE_LEGACY_COMPACT(29),

    /**
     * Artifact does not belong to the targeted OSLC server
     */
    LinkingScopeValidator_FOREIGN_ARTIFACT(30),

    ResourceDiffBuilder_ASSOCIATION_STORE_ERROR(31),

    /**
     * Id 32 belongs to no constant; the list moves from 31 to 33.
     */
    PostLink_BACK_LINK_NOT_SUPPORTED(33),

    /**
     * Cannot update artifact type mappings
     */
    ArtifactTypeMappingService_UPDATING_UNAVAILABLE(34),

    /**
     * No artifact type mapping is available
     */
    ArtifactTypeMappingService_UNAVAILABLE_MAPPINGS(35),

    /**
     * No application instance could be retrieved based on the request
     */
    ApplicationArtifactResolver_NO_INSTANCE_AVAILABLE(38),

    /**
     * Cannot locate artifact mappings store
     */
    ArtifactTypeMappingStore_NO_INSTANCE_AVAILABLE(39),

    /**
     * Cannot locate association store
     */
    ProjectAreaAssociationStore_NO_INSTANCE_AVAILABLE(40),

    /**
     * Provided container identification is invalid ({0})
     */
    PostLinkingScope_INVALID_RESOURCES(41),

    /**
     * Container(s) were not found
     */
    PostLinkingScope_UNKNOWN_RESOURCES(42),

    /**
     * Container(s) are not currently available
     */
    PostLinkingScope_DISABLED_RESOURCES(43),

    PostLinkingScope_UNAVAILABLE_ASSOCIATIONS(44),

    /**
     * Error while fetching links with user defined friend because expectation is left or right were a project is expected
     */
    PostLinkingScope_MISMATCH_RANGE(45),

    /**
     * Cannot locate links definitions store
     */
    LinksAppearanceStore_NO_INSTANCE_AVAILABLE(46),

    /**
     * Requested links configurations is not available
     */
    LinksAppearanceService_UNAVAILABLE_CONFIGURATION(47),

    /**
     * Cannot save links configuration
     */
    LinksAppearanceService_CANNOT_SAVE_CONFIGURATION(48),

    /**
     * Configuration URL is not as expected
     */
    LinksAppearanceService_WRONG_URL(49),

    /**
     * Configuration is not as expected
     */
    LinksAppearanceService_WRONG_CONFIGURATION(50),

    /**
     * Cannot locate project area store
     */
    ProjectAreaStore_NO_INSTANCE_AVAILABLE(51),

    /**
     * Requested link is not a linking one, it might not be a link at all
     */
    GetLinkCompact_NOT_FOUND_IN_CONTEXT(53),

    /**
     * Unsupported linking resource identifier
     */
    LinkingService_INVALID_URI(54),

    /**
     * Project area URL is required
     */
    ProjectAreaAssociationService_MISSING_PROJECT(55),

    /**
     * Cannot locate process scheme store
     */
    ProcessSchemeStore_NO_INSTANCE_AVAILABLE(56),

    /**
     * Unavailable process scheme mappings
     */
    ProcessSchemeService_UNAVAILABLE_SCHEMES(57),

    ProcessSchemeService_SCHEME_NOT_FOUND(58),

    ProcessSchemeService_STORE_READ_BY_ID(59),

    ProcessSchemeService_STRING_PROPERTY_UNDEFINED(60),

    /**
     * Store operations for process schemes each have their own id: update 61, add 62, delete 63.
     * Their codes stay distinct even though the messages are close.
     */
    ProcessSchemeService_STORE_UPDATE(61),

    ProcessSchemeService_STORE_ADD(62),

    ProcessSchemeService_STORE_DELETE(63),

    /**
     * Cannot locate process scheme policy store
     */
    ProcessSchemePolicyStore_NO_INSTANCE_AVAILABLE(64),

    ProcessSchemePolicyService_STORE_READ(65),

    ProcessSchemePolicyService_STORE_UPDATE(66),

    /**
     * The id is 67, not next to STORE_DELETE (63), because constants are listed in ascending id
     * order rather than grouped by operation.
     */
    ProcessSchemeService_STORE_DELETE_DEFAULT(67),

    ProcessSchemePolicyFactory_FRIEND_STORE_ERROR(68),

    ProcessSchemeService_PROJECT_AREA_FETCH_FAILED(69),

    ProcessSchemeService_SCHEME_PROJECT_AREA_FETCH_FAILED(70),

    ProcessSchemeService_STORE_DELETE_PROJECTS_ASSOCIATED(71),

    /**
     * This ProjectAreaAssociationService constant sits among ProcessSchemeService ones because its
     * id, 72, falls between theirs.
     */
    ProjectAreaAssociationService_PROJECT_AREA_SCHEME(72),

    ProcessSchemeService_PROJECT_AREA_NOT_FOUND(73),

    ProcessSchemeService_STORE_PROJECT_AREAS(74),

    /**
     * This LinkingEndpoint constant is id 75, far from LinkingEndpoint_UNAVAILABLE_ASSOCIATIONS
     * (24). Each keeps its own number.
     */
    LinkingEndpoint_UNAVAILABLE_FRIENDS(75),

    /**
     * Unknown scheme. Policies are requested for a scheme that does not exist.
     */
    ProcessSchemePolicies_UNAVAILABLE_SCHEME(76),

    /**
     * Unavailable process scheme policies
     */
    ProcessSchemePolicies_UNAVAILABLE_SCHEME_POLICIES(77),

    /**
     * Linking type against artifact type is disabled in process scheme policy
     */
    LinkingType_ILLEGAL_ARTIFACT_TYPE(78),

    /**
     * The PostLinkingScope_MISSING_FRIEND id 79 differs from PostLink_MISSING_FRIEND (83). Similar
     * names still map to separate codes.
     */
    PostLinkingScope_MISSING_FRIEND(79),

    /**
     * Trying to post a query targeting an 'external' linking type (i.e., related to an external application artifact) in a scheme for which posting queries has been disabled
     */
    PostLinkingScope_SCHEME_DISABLED(80),

    /**
     * Project area is not associated with a friend, it may have been deleted
     */
    ProjectAreaAssociationService_NO_ASSOCIATION_TYPE(81),

    /**
     * Artifacts of the targeted type cannot be considered as linking targets in current process scheme
     */
    PostLinkingScope_DISABLED_FRIEND(82),

    /**
     * Artifact type cannot be eligible as a valid link target with the required role
     */
    PostLink_MISSING_FRIEND(83),

    /**
     * Artifact does not have a policy defined in scheme to be used as a link target
     */
    PostLink_DISABLED_FRIEND(84),

    /**
     * Creating a link is disabled as the targeted type is of the external kind in a scheme for which posting queries has been disabled
     */
    PostLink_SCHEME_DISABLED_LINKING(85),

    /**
     * Project area URI is required
     */
    ProjectAreaService_MISSING_PROJECT_AREA(86),

    /**
     * Query has one or more parameters that are not allowed to be passed
     */
    QueryParameters_REJECTED_PARAMETER(87),

    /**
     * A required query parameter is not defined in the query
     */
    QueryParameters_REQUIRED_PARAMETER(88),

    /**
     * Cannot parse query
     */
    QueryParameters_PARSE_ERROR(89),

    /**
     * Operator is not amongst possibilities that are supported
     */
    QueryWhereHandler_UNSUPPORTED_OPERATOR(90),

    /**
     * IN operator requires right part to be a set
     */
    QueryWhereHandler_UNSUPPORTED_IN_OPERATOR(91),

    /**
     * Only strings and resources are supported in query clauses
     */
    QueryWhereHandler_UNSUPPORTED_VALUE_TYPE(92),

    /**
     * Only properties and names are supported at left in query clauses
     */
    QueryWhereHandler_UNSUPPORTED_TERM_TYPE(93),

    /**
     * Linking property is not supported along with its possible values
     */
    QueryWhereHandler_UNSUPPORTED_PROPERTY(94),

    /**
     * Requested linking resource is not available, and it is not fetched on demand
     */
    GetLinkCompact_FETCH_ON_DEMAND(95),

    /**
     * No link definitions are provided
     */
    GetLinkCompact_NOT_PROVIDED(96),

    /**
     * Error fetching document key-value pairs from component
     */
    ProjectAreaService_GET_CONFIG_STORAGE(97),

    /**
     * Error setting document key-value pairs to component
     */
    ProjectAreaService_SET_CONFIG_STORAGE(98),

    /**
     * Artifact is missing from artifact type mappings store
     */
    ArtifactTypeMappingService_UNAVAILABLE_MAPPING(99),

    /**
     * Currrent scheme has disabled artifact type mappings
     */
    PostLinkingScope_ARTIFACT_TYPE_MAPPING_DISABLED(100),

    /**
     * Currrent scheme has disabled artifact type mappings
     */
    PostLink_ARTIFACT_TYPE_MAPPING_DISABLED_LINKING(101),

    /**
     * Artifact type is not mapped (in the process scheme)
     */
    ArtifactTypePolicies_UNMAPPED_ARTIFACT_TYPE(103),

    /**
     * Cannot delete artifact type mappings
     */
    ArtifactTypeMappingService_DELETE_UNAVAILABLE(104),

    /**
     * Cannot update artifact type mappings in bulk
     */
    ArtifactTypeMappingService_UPDATING_BULK_UNAVAILABLE(105),

    /**
     * Cannot retrieve available linking target resources types (among process types)
     */
    ArtifactTypeMappingService_UNAVAILABLE_RESOURCE_TYPES(106),

    /**
     * Constants from here to the end have ids 107 to 135. Further constants extend from the
     * highest id in use.
     */
    ProcessSchemeService_UNAVAILABLE_NATIVE_LINKS(107),

    ProcessSchemePolicyService_INVALID_SCHEME(108),

    ArtifactTypeMappingService_UNMAP_UNAVAILABLE(109),

    ArtifactTypeMappingService_UNMAP_ALL_UNAVAILABLE(110),

    ArtifactTypeMappingService_IMPORT_UNAVAILABLE(111),

    LinkingService_ERROR_LINKING_TYPES_STORE_SCOPE(112),

    LinkingService_ERROR_LINKING_TYPES_STORE_SCOPE_EXPLANATION(113),

    LinkingService_ERROR_LINKING_TYPES_STORE_EXPLAIN_LINKING(114),

    LinkingService_ERROR_LINKING_TYPES_STORE_POST_SCOPE(115),

    LinkingService_ERROR_LINKING_TYPES_STORE_VALIDATE_SCOPE(116),

    LinkingService_ERROR_LINKING_TYPES_STORE_TARGET(117),

    LinkingService_ERROR_LINKING_TYPES_POST_LINK(118),

    LinkingService_ERROR_LINKING_TYPES_COMPACT(119),

    AbstractDiscoveryLinkIndexService_ERROR_LINKING_TYPES_STORE_POST_QUERY(120),

    ProjectAreaAssociationService_ERROR_LINKING_TYPES_STORE_ADD_ASSOCIATION(121),

    ProcessSchemePolicyService_ERROR_LINKING_TYPES_STORE_GET_POLICY(122),

    AssociationTypeService_ERROR_LINKING_TYPES_STORE_GET_TYPE(123),

    ArtifactTypeMappingService_ERROR_LINKING_TYPES_STORE_VALIDATE_MAPPINGS(124),

    /**
     * Id 125 belongs to no constant; the list moves from 124 to 126.
     */
    AssociationTypeService_ERROR_LINKING_TYPES_STORE_GET_ALL(126),

    AssociationTypeService_ERROR_LINKING_TYPES_STORE_GET_FILTERED(127),

    AssociationTypeService_ERROR_LINKING_TYPES_STORE_CATALOG(128),

    /**
     * Cannot locate deliverable configuration store
     */
    DeliverableConfigurationStore_NO_INSTANCE_AVAILABLE(129),

    DeliverableConfigurationEndpoint_ERROR_HANDLING_CONFIGURATIONS(130),

    DeliverableConfigurationEndpoint_MISSING_PROJECT(131),

    DeliverableConfigurationEndpoint_MISSING_DELIVERABLE(132),

    /**
     * Cannot locate deliverable store
     */
    DeliverableStore_NO_INSTANCE_AVAILABLE(133),

    /**
     * Deliverable store error
     */
    DeliverableGlobalConfigurationResolver_STORE_ERROR(134),

    /**
     * Deliverable artifact type mapping error
     */
    DeliverableGlobalConfigurationResolver_DELIVERABLE_TYPE_MAPPING_ERROR(135),

    /**
     * {0} is the domain whose project areas could not be resolved
     */
    DomainProjectAreas_UNAVAILABLE_PROJECT_AREAS(136),

    /**
     * {0} is the artifact type and {1} the container whose mapping could not be read
     */
    ApplicationArtifactResolver_UNAVAILABLE_MAPPING(137),

    /**
     * {0} is the resource whose links the application cannot list or change
     */
    LinkingService_UNSUPPORTED_OPERATION(138),

    /**
     * This lone semicolon closes the constant list and is required because fields and methods
     * follow. New constants go above it, ending with a comma like the others.
     */
    ;

    /**
     * Set once per constant and independent of ordinal(). Ids skip numbers, so the ordinal never
     * serves as the id.
     */
    private final int id;

    static {
        // Enum constants are created before this static block runs, so values() already holds
        // every constant here. It returns a fresh array in declaration order. Because ids are
        // typed by hand, each new constant must pick a number not used above.
        OslcErrors.ErrorId.checkUniqueness(values());
    }

    /**
     * Enum constructors are implicitly private, so only the constants declared above can exist.
     * Their ids are checked together in the static block.
     */
    Errors(int id) {
        this.id = id;
    }

    /**
     * The returned code is built from the fixed prefix "OCFD-PRC" and this constant's id. Renaming
     * or reordering constants leaves it unchanged, but editing the prefix or an id changes the
     * code reported for that error.
     */
    public String getValue() {
        return formatValue("OCFD-PRC", id);
    }

    @Override
    public String toString() {
        return getValue();
    }
}
