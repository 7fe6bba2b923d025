/*
 * Holds the module's localized message texts as public static String fields, one per message key,
 * filled by NLS.initializeMessages when the class is initialized. Java runs the static block
 * before any static field is first read, so callers can use a field directly without any setup
 * call.
 */
package com.dorlenex.oslc.app.wc.server.common.nls;

import com.dorlenex.solstice.core.util.NLS;

/**
 * Suppresses the Sonar rule on inheritance depth for this class, which extends NLS.
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
public class Messages extends NLS {

    /**
     * Field names follow a Class_KEY pattern, and most share their name with an Errors constant.
     */
    public static String ContainerAdminFilter_FORBIDDEN;
    public static String ContainerAdminFilter_CHECK_ERROR;
    public static String ContainerAdminFilter_NOT_PRODUCT_MEMBER;
    public static String ContainerAdminFilter_NOT_PRODUCT_ADMIN;
    public static String ContainerAdminFilter_NOT_LIBRARY_ADMIN;
    public static String ContainerAdminFilter_MEMBER_CHECK_ERROR;
    public static String ContainerAdminFilter_ADMIN_CHECK_ERROR;
    public static String CustomAttributesDbOperation_ATTRIBUTE_DEFINITION_QUERY_ERROR;
    public static String CustomAttributesDbOperation_BASE_UNIT_QUERY_ERROR;
    public static String CustomAttributesDbOperation_GET_ATTRIBUTES_ERROR;
    public static String CustomAttributesDbOperation_REQUIRED_ATTRIBUTES_QUERY_ERROR;
    public static String CustomAttributesDbOperation_SOFT_TYPES_ERROR;
    /**
     * Migration TITLE and DESCRIPTION pairs, like the PropertyUtils and WindchillOAuthApplication
     * keys, have no constant of the same name in Errors.
     */
    public static String FileToDatabaseMigration_TITLE;
    public static String FileToDatabaseMigration_DESCRIPTION;
    public static String DeliverableMigration_TITLE;
    public static String DeliverableMigration_DESCRIPTION;
    public static String MigrationFilter_MIGRATION_NEEDED;
    /**
     * Both ObidUtils_ and ObIdUtils_ spellings occur, and each field name matches its Errors
     * constant letter for letter.
     */
    public static String ObidUtils_INVALID_PARAMETER;
    public static String ObidUtils_INVALID_PARAMETER_TYPE;
    public static String ObIdUtils_UFID_PERSISTABLE_ERROR;
    public static String ObIdUtils_UFID_REFERENCE_ERROR;
    public static String OslcLocalConfigurationDbOperation_GET_MIGRATION_ERROR;
    public static String OslcLocalConfigurationMigration_TITLE;
    public static String OslcLocalConfigurationMigration_DESCRIPTION;
    public static String OslcPageResultsDbOperation_CONSUME_ERROR;
    public static String OslcPagingSessionDbOperation_TOTAL_COUNT_ERROR;
    public static String OslcPagingSessionDbOperation_UPDATE_PAGE_ERROR;
    public static String OslcServerSettingDbOperation_GET_SERVERSETTINGS_TO_MIGRATE_ERROR;
    public static String PluggableLicenserFilter_LICENSE_INVALID;
    public static String PropertyUtils_BACKGROUND_QUEUE_PROPERTIES_READ_FAILED;
    public static String PropertyUtils_CONFIG_FILE_LOCATION_FAILED;
    public static String PropertyUtils_CONFIG_FILE_READ_FAILED;
    public static String PropertyUtils_DATA_FOLDER_LOCATION_FAILED;
    public static String PropertyUtils_PROPERTIES_READ_FAILED;
    public static String ServerSettingsMigration_TITLE;
    public static String ServerSettingsMigration_DESCRIPTION;
    public static String WindchillOAuthApplication_INVALID_CREDENTIALS;
    public static String WindchillOAuthIdentity_UNAUTHORIZED;
    public static String WindchillObjectUtils_PERSISTABLE_NOT_FOUND;
    public static String WindchillObjectUtils_PERSISTABLE_UNAUTHORIZED;

    static {
        // initialize resource bundles
        NLS.initializeMessages(Messages.class);
    }

    /**
     * Private, so the class is only used through its static fields, and the static block runs
     * once, on first access.
     */
    private Messages() {
        // instances not allowed
    }
}
