/*
 * Enumerates the configuration module's error codes, each bound to a numeric id. getValue passes
 * the "OCWC-CFG" prefix and that id to formatValue, and toString returns the same string, so
 * logging an Errors value prints its code. A static block hands every constant to checkUniqueness
 * when the enum is first loaded.
 */
package com.dorlenex.oslc.app.wc.server.config.nls;

import com.dorlenex.oslc.server.OslcErrors;

public enum Errors implements OslcErrors.ErrorId {

    /**
     * Ids run from 1 to 25 in declaration order; a new constant should take a fresh id, since
     * duplicate ids are what the static uniqueness check looks for.
     */
    @SuppressWarnings("unused")
    ConfigurationService_BASELINES_CREATION_NOT_ALLOWED(1),

    @SuppressWarnings("unused")
    ConfigurationService_GET_BAD_REQUEST(2),

    @SuppressWarnings("unused")
    GetComponentShape_ERROR(3),

    @SuppressWarnings("unused")
    GetConfigurationShape_ERROR(4),

    @SuppressWarnings("unused")
    GetSelections_COMPUTE_ERROR(5),

    @SuppressWarnings("unused")
    GetSelections_STORE_PAGE_ERROR(6),

    @SuppressWarnings("unused")
    OslcGlobalConfigurationDbOperation_CM_GET_GC_ERROR(7),

    @SuppressWarnings("unused")
    OslcLocalConfigurationDbOperation_GETALL_ERROR(8),

    @SuppressWarnings("unused")
    OslcLocalConfigurationDbOperation_NOT_FOUND(9),

    @SuppressWarnings("unused")
    OslcLocalConfigurationType_NOT_SUPPORTED(10),

    @SuppressWarnings("unused")
    GlobalConfigurationService_GC_SYNCHRONIZATION_FRIEND_NOT_FOUND(11),

    @SuppressWarnings("unused")
    GlobalConfigurationService_No_Friend_Registered_For_GC_SYNC(12),

    @SuppressWarnings("unused")
    OslcGlobalConfigurationDbOperation_GET_DELIVERABLES_TO_MIGRATE_ERROR(13),

    @SuppressWarnings("unused")
    GlobalConfigurationService_CREATE_ERROR(14),

    OslcGlobalConfigurationDbOperation_NOT_FOUND(15),

    @SuppressWarnings("unused")
    OslcGlobalConfigurationDbOperation_DELETE_ERROR(16),

    @SuppressWarnings("unused")
    OslcGlobalConfigurationDbOperation_GET_DELIVERABLES_ERROR(17),

    @SuppressWarnings("unused")
    OslcGlobalConfigurationDbOperation_COUNT_DELIVERABLES_ERROR(18),

    @SuppressWarnings("unused")
    OslcGlobalConfigurationDbOperation_GET_DELIVERABLE_EMPTY_RESULT(19),

    @SuppressWarnings("unused")
    OslcGlobalConfigurationDbOperation_GET_DELIVERABLE_ERROR(20),

    @SuppressWarnings("unused")
    GlobalConfigurationService_IS_SYNCHRONIZED_GC_FRIEND_NOT_FOUND(21),

    @SuppressWarnings("unused")
    GetLatestConfigSpec_ERROR(22),

    GetConfigSpecs_LOCAL_CONFIGURATION_NOT_FOUND(23),

    @SuppressWarnings("unused")
    GetLocalContextSelections_COMPUTE_ERROR(24),

    @SuppressWarnings("unused")
    GetLocalContextSelections_STORE_PAGE_ERROR(25),
    ;

    private final int id;

    static {
        // Enum constants are created before this static block runs, so values() already holds
        // every id when the check is made.
        OslcErrors.ErrorId.checkUniqueness(values());
    }

    private Errors(int id) {
        this.id = id;
    }

    public String getValue() {
        return formatValue("OCWC-CFG", id);
    }

    @Override
    public String toString() {
        // Returns the formatted code rather than the constant name, which Enum.toString would give
        // by default.
        return getValue();
    }

}
