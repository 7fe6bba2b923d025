/*
 * Holds localized message texts as public static strings that NLS.initializeMessages fills from a
 * resource bundle when the class is loaded. Many field names match constants of Errors.
 */
package com.dorlenex.oslc.app.wc.server.config.nls;

import com.dorlenex.solstice.core.util.NLS;

/**
 * NLS class is in charge of initializing messages from the resource bundle.
 */
public class Messages extends NLS {

    /**
     * These fields have no initializer, so the values they hold come only from the static block's
     * call to initializeMessages.
     */
    public static String ConfigurationService_BASELINES_CREATION_NOT_ALLOWED;

    public static String CreateObjectFormProcessorDelegate_SAVE_CONFIGURATION_FAILED;

    public static String GetComponentShape_ERROR;

    public static String GetConfigSpecs_LOCAL_CONFIGURATION_NOT_FOUND;

    public static String GetConfigurationShape_ERROR;

    public static String GetLatestConfigSpec_ERROR;

    public static String GetLocalContextSelections_COMPUTE_ERROR;

    public static String GetLocalContextSelections_STORE_PAGE_ERROR;

    public static String GetSelections_COMPUTE_ERROR;

    public static String GetSelections_STORE_PAGE_ERROR;

    public static String GlobalConfigurationService_GC_SYNCHRONIZATION_FRIEND_NOT_FOUND;

    public static String OslcConfiguration_CLONE_FAILED;

    public static String OslcConfiguration_CONFIGURATION_FOR_OBJECT_EMPTY_RESULT;

    public static String OslcConfiguration_CONFIGURATION_FOR_PART_FAILED;

    public static String OslcConfiguration_DELETE_FAILED;

    public static String OslcConfiguration_UNIQUE_CONSTRAINT;

    public static String OslcGlobalConfigurationDbOperation_CM_GET_GC_ERROR;

    public static String OslcGlobalConfigurationDbOperation_DELETE_ERROR;

    public static String OslcGlobalConfigurationDbOperation_GET_DELIVERABLE_EMPTY_RESULT;

    public static String OslcGlobalConfigurationDbOperation_GET_DELIVERABLE_ERROR;

    public static String OslcGlobalConfigurationDbOperation_GET_DELIVERABLES_ERROR;

    public static String OslcGlobalConfigurationDbOperation_GET_DELIVERABLES_TO_MIGRATE_ERROR;

    public static String OslcGlobalConfigurationDbOperation_NOT_FOUND;

    public static String OslcLocalConfigurationDbOperation_GETALL_ERROR;

    public static String OslcLocalConfigurationDbOperation_NOT_FOUND;

    /**
     * Reading any of these fields first triggers class initialization, so the static block has
     * already run before a caller sees a value.
     */
    public static String OslcLocalConfigurationType_NOT_SUPPORTED;

    static {
        // initialize resource bundle
        NLS.initializeMessages(Messages.class);
    }

    /**
     * The private constructor keeps the class from being instantiated, so messages are read only
     * through the static fields.
     */
    private Messages() {
    }

}
