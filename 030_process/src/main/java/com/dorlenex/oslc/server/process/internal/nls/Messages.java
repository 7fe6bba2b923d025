/*
 * Holds the localized message texts for the process server code as public String fields on a
 * Messages object, so callers read a field such as ProjectAreaAssociationService_DUPLICATE instead
 * of passing a lookup key. The class extends NLS and hands its own Class object to a
 * MessagesProvider kept in a static field. getInstance asks that provider for the instance
 * matching the locales that Locales reports at the moment of the call. None of the fields has an
 * initializer and nothing in this class assigns them, so their text comes from the NLS and
 * MessagesProvider machinery rather than from this source.
 */
package com.dorlenex.oslc.server.process.internal.nls;

import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.MessagesProvider;
import com.dorlenex.solstice.core.util.NLS;

/**
 * The fields are instance members, not static ones, so two Messages objects can hold different
 * texts at the same time. Readers therefore have to go through getInstance to get an object, not
 * read the fields statically.
 */
public class Messages extends NLS {

    // ********************************************************************************
    // Localized messages ONLY

    public String AuditEvents_EVENT_CONFIGURATION_MANAGEMENT_ENABLED;
    /**
     * Created, deleted and updated scheme events are three separate fields, so each can carry its
     * own wording in every locale instead of one text with a verb parameter.
     */
    public String AuditEvents_EVENT_SCHEME_CREATED;
    public String AuditEvents_EVENT_SCHEME_DELETED;
    public String AuditEvents_EVENT_SCHEME_UPDATED;

    public String AuditEvents_EVENT_SCHEME_ASSOCIATED;
    /**
     * Java code binds to this field by the identifier exactly as spelled here, ARTTIFACT included,
     * so any rename has to reach every reader in the same change.
     */
    public String AuditEvents_EVENT_ARTTIFACT_TYPE_MAPPING_CHANGED;

    /**
     * The ATTRIBUTE_ fields sit beside the EVENT_ fields under the same AuditEvents_ prefix. The
     * prefix groups both kinds by name only, and each field stays an independent String.
     */
    public String AuditEvents_ATTRIBUTE_CONFIGURATION_MANAGEMENT;
    public String AuditEvents_ATTRIBUTE_DISABLED_FRIEND;
    public String AuditEvents_ATTRIBUTE_IS_DEFAULT;
    public String AuditEvents_ATTRIBUTE_PRIVATE_LINKING;
    public String AuditEvents_ATTRIBUTE_SCHEME;
    public String AuditEvents_ATTRIBUTE_TITLE;
    public String AuditEvents_ATTRIBUTE_STRICT_LINKING;
    public String AuditEvents_ATTRIBUTE_NATIVE_LINK_TYPE;
    public String AuditEvents_ATTRIBUTE_CONTAINER;
    public String AuditEvents_ATTRIBUTE_ARTIFACT_TYPE;
    public String AuditEvents_ATTRIBUTE_RESOURCE_TYPE;

    /**
     * Each group below is prefixed with a class or operation name followed by an underscore and an
     * upper-case condition. New fields should keep that pattern so they sort and search alongside
     * their group.
     */
    public String GlobalConfigurationService_DIALOG_NOT_FOUND;

    public String ProjectAreaService_MISSING_CONTAINER;
    public String ProjectAreaAssociationService_DUPLICATE;
    public String ProjectAreaAssociationService_SUCCESS_ADD;
    public String ProjectAreaAssociationService_SUCCESS_DELETE;

    public String LinkingArtifact_CONTAINER_UNAVAILABLE;
    public String LinkingArtifact_ARTIFACT_UNAVAILABLE;
    public String LinkingArtifact_FORBIDDEN_USER;

    public String LinkingEndpoint_UNAVAILABLE_ASSOCIATIONS;

    /**
     * WARN and INFO variants of the same condition are separate fields. A caller picks the
     * severity by choosing which field to read, so adding a third level means adding another
     * field.
     */
    public String GetLinkingScope_EMPTY_ASSOCIATIONS_WARN;
    public String GetLinkingScope_EMPTY_ASSOCIATIONS_INFO;
    public String GetLinkingScope_DISABLED_ASSOCIATIONS_WARN;
    public String GetLinkingScope_DISABLED_ASSOCIATIONS_INFO;
    public String GetLinkingScope_EXPLAIN_LINK_TYPE_SELECTABLE;
    public String GetLinkingScope_EXPLAIN_LINK_TYPE_SELECTABLE_ERROR;
    /**
     * ERROR and SUCCESS texts often come with a matching _DETAILS field. A caller that shows a
     * headline and a detail reads two fields, and both must exist in every locale it serves.
     */
    public String GetLinkingScope_EXPLAIN_ASSOCIATIONS_ERROR;
    public String GetLinkingScope_EXPLAIN_ASSOCIATIONS_ERROR_DETAILS;
    public String GetLinkingScope_EXPLAIN_ASSOCIATIONS_SUCCESS;
    public String GetLinkingScope_EXPLAIN_ASSOCIATIONS_SUCCESS_DETAILS;
    public String GetLinkingScope_EXPLAIN_ASSOCIATIONS_SUPPORT_ERROR;
    public String GetLinkingScope_EXPLAIN_ASSOCIATIONS_SUPPORT_ERROR_DETAILS;
    /**
     * SUCCESS_ALL and SUCCESS_SOME split a success into a full case and a partial case. This class
     * holds no logic to choose between them, so the caller decides which applies and reads that
     * field.
     */
    public String GetLinkingScope_EXPLAIN_ASSOCIATIONS_SUPPORT_SUCCESS_ALL;
    public String GetLinkingScope_EXPLAIN_ASSOCIATIONS_SUPPORT_SUCCESS_SOME;
    /**
     * DETAILS_ON and DETAILS_OFF give two texts for one detail, one for each state being
     * explained. The same ON/OFF pairing repeats below for registered friends, enabled friends,
     * artifact type policy and policy support.
     */
    public String GetLinkingScope_EXPLAIN_ASSOCIATIONS_SUPPORT_SUCCESS_DETAILS_ON;
    public String GetLinkingScope_EXPLAIN_ASSOCIATIONS_SUPPORT_SUCCESS_DETAILS_OFF;
    public String GetLinkingScope_EXPLAIN_ASSOCIATIONS_SUPPORT_INFO;
    public String GetLinkingScope_EXPLAIN_MISSING_FRIENDS_SUPPORT_ERROR;
    public String GetLinkingScope_EXPLAIN_MISSING_FRIENDS_SUPPORT_ERROR_DETAILS;
    public String GetLinkingScope_EXPLAIN_DISABLED_FRIENDS_SUPPORT_ERROR;
    public String GetLinkingScope_EXPLAIN_DISABLED_FRIENDS_SUPPORT_ERROR_DETAILS;
    public String GetLinkingScope_EXPLAIN_MISSING_FRIENDS_SUPPORT_INFO;
    public String GetLinkingScope_EXPLAIN_DISABLED_FRIENDS_SUPPORT_INFO;
    public String GetLinkingScope_EXPLAIN_REGISTERED_FRIENDS_SUPPORT_SUCCESS_SOME;
    public String GetLinkingScope_EXPLAIN_REGISTERED_FRIENDS_SUPPORT_SUCCESS_DETAILS_ON;
    public String GetLinkingScope_EXPLAIN_REGISTERED_FRIENDS_SUPPORT_SUCCESS_DETAILS_OFF;

    public String GetLinkingScope_EXPLAIN_ENABLED_FRIENDS_SUPPORT_SUCCESS_SOME;
    public String GetLinkingScope_EXPLAIN_ENABLED_FRIENDS_SUPPORT_SUCCESS_DETAILS_ON;
    public String GetLinkingScope_EXPLAIN_ENABLED_FRIENDS_SUPPORT_SUCCESS_DETAILS_OFF;

    public String GetLinkingScope_EXPLAIN_ARTIFACT_TYPE_POLICY_SUPPORT_ERROR;
    public String GetLinkingScope_EXPLAIN_ARTIFACT_TYPE_POLICY_SUPPORT_ERROR_DETAILS;
    public String GetLinkingScope_EXPLAIN_ARTIFACT_TYPE_POLICY_SUPPORT_INFO;
    public String GetLinkingScope_EXPLAIN_ARTIFACT_TYPE_POLICY_SUPPORT_SUCCESS_ALL;
    public String GetLinkingScope_EXPLAIN_ARTIFACT_TYPE_POLICY_SUPPORT_SUCCESS_SOME;
    public String GetLinkingScope_EXPLAIN_ARTIFACT_TYPE_POLICY_SUPPORT_SUCCESS_DETAILS_ON;
    public String GetLinkingScope_EXPLAIN_ARTIFACT_TYPE_POLICY_SUPPORT_SUCCESS_DETAILS_OFF;
    public String GetLinkingScope_EXPLAIN_POLICY_SUPPORT_ERROR;
    public String GetLinkingScope_EXPLAIN_POLICY_SUPPORT_ERROR_DETAILS;
    public String GetLinkingScope_EXPLAIN_POLICY_SUPPORT_SUCCESS_ALL;
    public String GetLinkingScope_EXPLAIN_POLICY_SUPPORT_SUCCESS_SOME;
    public String GetLinkingScope_EXPLAIN_POLICY_SUPPORT_SUCCESS_DETAILS_ON;
    public String GetLinkingScope_EXPLAIN_POLICY_SUPPORT_SUCCESS_DETAILS_OFF;

    /**
     * These fields continue the GetLinkingScope_ group after a blank line. Blank lines in this
     * class only separate groups for reading and carry no meaning for the code.
     */
    public String GetLinkingScope_EXPLAIN_POLICY_SUPPORT_INFO;
    public String GetLinkingScope_EXPLAIN_DISABLED;
    public String GetLinkingScope_EXPLAIN_DISABLED_INFO;
    public String GetLinkingScope_EXPLAIN_SUCCESS_ALL;
    public String GetLinkingScope_EXPLAIN_SUCCESS_SOME;

    public String GetLinkingScope_LINK_TYPE;
    public String GetLinkingScope_DOMAIN;

    public String LinkingScopeValidator_INVALID_LINKING_URI;

    /**
     * Fields are not strictly grouped by prefix: these GetLinkingResource_ fields sit among
     * LinkingScopeValidator_ ones. A search by prefix finds every member, while reading in order
     * does not.
     */
    public String GetLinkingResource_MISSING_SP;
    public String GetLinkingResource_UNAVAILABLE_COMPACT;
    public String LinkingScopeValidator_SP_MISMATCH;
    public String LinkingScopeValidator_RANGE_MISMATCH;
    public String LinkingScopeValidator_ARTIFACT_TYPE_MAPPING_DISABLED;
    public String LinkingScopeValidator_SCHEME_DISABLED;
    public String LinkingScopeValidator_UNAVAILABLE_LEGACY_COMPACT;

    public String LinkingResource_GC_NOT_SUPPORTED;
    public String LinkingResource_GC_REQUIRED;
    public String LinkingResource_WRONG_GC;
    public String LinkingResource_DEFAULT_GC;
    public String LinkingResource_MISMATCH_GC;

    /**
     * Plain UNAVAILABLE, DELETE and UNMAP texts each have an _ALL_ counterpart. The single and
     * all-items cases are separate fields, so a caller reads the one that matches how many items
     * it touched.
     */
    public String ArtifactTypeMappingService_UNAVAILABLE_MAPPINGS;
    public String ArtifactTypeMappingService_UNAVAILABLE_MAPPING;
    public String ArtifactTypeMappingService_UPDATING_UNAVAILABLE;
    public String ArtifactTypeMappingService_DELETE_UNAVAILABLE;
    public String ArtifactTypeMappingService_DELETE_ALL_UNAVAILABLE;
    public String ArtifactTypeMappingService_DELETE_SUCCESS;
    public String ArtifactTypeMappingService_DELETE_ALL_SUCCESS;
    public String ArtifactTypeMappingService_UNMAP_UNAVAILABLE;
    public String ArtifactTypeMappingService_UNMAP_ALL_UNAVAILABLE;
    public String ArtifactTypeMappingService_UNMAP_SUCCESS;
    public String ArtifactTypeMappingService_UNMAP_ALL_SUCCESS;
    public String ArtifactTypeMappingService_SUCCESS;
    public String ArtifactTypeMappingService_IMPORT_UNAVAILABLE;

    public String ArtifactTypeMappingServiceMapper_MISSING;
    public String ArtifactTypeMappingServiceMapper_IDENTICAL;
    public String ArtifactTypeMappingServiceMapper_IMPORTED;
    public String ArtifactTypeMappingServiceMapper_IMPORT_DETAIL;

    public String PostLink_BACK_LINK_NOT_SUPPORTED;

    /**
     * This LinkingScopeValidator_ field is declared apart from the others of its group. Its
     * position in the class has no effect on how it is read.
     */
    public String LinkingScopeValidator_FOREIGN_ARTIFACT;

    public String ValidateArtifactTypeMappings_EMPTY;
    public String ValidateArtifactTypeMappings_DEFAULT_VALUES;
    public String ValidateArtifactTypeMappings_DUPLICATE_LABEL_DETECTED;
    public String ValidateArtifactTypeMappings_NO_DEFAULT_USAGE;
    public String ValidateArtifactTypeMappings_DUPLICATE_DETECTED;
    public String ValidateArtifactTypeMappings_RESTRICTED_DIALOG_WITH_USAGES;
    public String ValidateArtifactTypeMappings_ALL_UNMAPPED;
    public String ValidateArtifactTypeMappings_OSLC_CM_COMPLIANCE;

    /**
     * The _ADVICE fields pair with the condition field named just before them. A caller that
     * reports the condition and then a suggestion reads both fields.
     */
    public String PostLinkingScope_INVALID_RESOURCES;
    public String PostLinkingScope_UNKNOWN_RESOURCES;
    public String PostLinkingScope_DISABLED_RESOURCES;
    public String PostLinkingScope_MISMATCH_RANGE;
    public String PostLinkingScope_MISSING_LINKTYPE;
    public String PostLinkingScope_MISSING_LINKTYPE_ADVICE;
    public String PostLinkingScope_WRONG_LINK_TYPE;
    public String PostLinkingScope_DISABLED_LINKTYPE;
    public String PostLinkingScope_DISABLED_LINKTYPE_ADVICE;
    public String PostLinkingScope_MISSING_FRIEND;
    public String PostLinkingScope_DISABLED_FRIEND;
    public String PostLinkingScope_UNFRIENDED_LINKTYPE;
    public String PostLinkingScope_UNFRIENDED_LINKTYPE_ADVICE;
    public String PostLinkingScope_DISABLED_FRIEND_LINKTYPE;
    public String PostLinkingScope_DISABLED_FRIEND_LINKTYPE_ADVICE;

    public String PostLinkingScope_ARTIFACT_TYPE_MAPPING_DISABLED;
    public String PostLinkingScope_ARTIFACT_TYPE_MAPPING_DISABLED_LINKTYPE;

    public String PostLinkingScope_SCHEME_DISABLED;
    public String PostLinkingScope_SCHEME_DISABLED_LINKTYPE;

    public String LinksAppearanceService_UNAVAILABLE_CONFIGURATION;
    public String LinksAppearanceService_CANNOT_SAVE_CONFIGURATION;
    public String LinksAppearanceService_SAVE_SUCCESS;
    public String LinksAppearanceService_WRONG_URL;
    public String LinksAppearanceService_WRONG_CONFIGURATION;

    public String GetLinkCompact_NOT_FOUND_IN_CONTEXT;
    public String GetLinkCompact_NOT_FOUND_IN_CONTEXT_DESCRIPTION;
    public String GetLinkCompact_NOT_PROVIDED;
    public String GetLinkCompact_NOT_PROVIDED_DESCRIPTION;

    public String LinkingService_MISSING_LINK_CONTEXT_WARNING;
    public String LinkingService_INVALID_URI;
    public String LinkingService_UNSUPPORTED_OPERATION;

    /**
     * This ProjectAreaAssociationService_ field sits far from the rest of its group, so a prefix
     * search is the way to find all of that group's texts.
     */
    public String ProjectAreaAssociationService_MISSING_PROJECT;

    public String ProcessSchemeService_SUCCESS_CREATE;
    public String ProcessSchemeService_SUCCESS_UPDATE;
    public String ProcessSchemeService_SUCCESS_DELETE;
    public String ProcessSchemeService_STORE_DELETE_DEFAULT;
    public String ProcessSchemeService_STORE_DELETE_PROJECTS_ASSOCIATED;
    public String ProcessSchemeService_SUCCESS_ASSIGN;

    public String LinkingEndpoint_UNAVAILABLE_FRIENDS;
    /**
     * These three fields use an all-capitals prefix instead of the ClassName_ pattern. The
     * identifier as written is what callers use, so it stays as spelled.
     */
    public String LINKING_TYPES_STORE_UNEXPECTED_ERROR_LINK_TYPES;
    public String LINKING_TYPES_STORE_UNEXPECTED_ERROR_RESOURCE_TYPES;
    public String LINKING_TYPES_STORE_UNEXPECTED_ERROR_ASSOCIATION_TYPES;

    public String DeliverableConfigurationEndpoint_MISSING_DELIVERABLE;
    public String DeliverableConfigurationEndpoint_STORE_ERROR;

    /**
     * Source and target contexts are two separate fields, so each side can be worded on its own in
     * every locale.
     */
    public String DeliverableGlobalConfigurationResolver_SOURCE_CONTEXT;
    public String DeliverableGlobalConfigurationResolver_TARGET_CONTEXT;

    public String DomainProjectAreas_UNAVAILABLE_PROJECT_AREAS;
    public String ApplicationArtifactResolver_UNAVAILABLE_MAPPING;

    // ********************************************************************************

    private static final MessagesProvider<Messages> PROVIDER = new MessagesProvider<>(Messages.class);

    /**
     * Each call asks PROVIDER again with the locales current at that moment. Keeping the returned
     * object for later work keeps the texts obtained for the locales of that earlier call.
     */
    public static Messages getInstance() {
        // PROVIDER is built once, when the class initializes, from Messages.class.
        // Locales.getLocales() is evaluated on every call, which is how one provider serves
        // callers with different locales.
        return PROVIDER.getInstance(Locales.getLocales());
    }

}
