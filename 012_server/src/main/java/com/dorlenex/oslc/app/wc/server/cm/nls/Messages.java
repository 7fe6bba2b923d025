/*
 * Holds the change-management message texts as public static String fields that callers read
 * directly; CMService, for example, passes one to NLS.bind with its arguments. The fields get
 * their values when the class is first initialized, through NLS.initializeMessages in the static
 * block. No instance can be created from outside.
 */
package com.dorlenex.oslc.app.wc.server.cm.nls;

import com.dorlenex.solstice.core.util.NLS;

public class Messages extends NLS {

    public static String CMResourceShape_NOT_FOUND;
    public static String WTChangeItemDbOperation_QUERY_ERROR;
    /**
     * Errors has two ids for this case, _FACTORY and _DBOP, while only one text exists here.
     */
    public static String GetQueryChangeObjects_CHANGE_TYPE_NOT_SUPPORTED;
    public static String WTChangeItemFactory_CONSTRAINTS_VALIDATION_ERROR;
    public static String WTChangeItemFactory_ATTRIBUTE_SETTING_ERROR;
    public static String WTChangeItemFactory_PERSISTABLE_CREATION_ERROR;
    public static String WTChangeNoticeDbOperation_NOT_FOUND;
    public static String WTChangeRequestDbOperation_NOT_FOUND;
    public static String ChangeNoticeService_INVALID_ETAG;
    public static String ChangeRequestService_INVALID_ETAG;
    public static String ChangeNoticeService_INVALID_SOFT_TYPE;
    public static String ChangeRequestService_INVALID_SOFT_TYPE;
    public static String CMService_Layout_INVALID_SOFT_TYPE;
    public static String CMService_ResourceShape_INVALID_SOFT_TYPE;
    public static String WindchillTrsService_TRS_FEED_REBUILD_ERROR;
    public static String WTProblemReportDbOperation_NOT_FOUND;
    public static String ProblemReportService_INVALID_ETAG;
    public static String ProblemReportService_INVALID_SOFT_TYPE;
    public static String WTChangeItemDbOperation_QUERY_LINKED_OBJECTS_ERROR;
    public static String WTChangeItemDbOperation_FORBIDDEN;
    public static String WTChangeItemDbOperation_INVALID_REQUEST;
    public static String WTChangeItemDbOperation_CREATION_ERROR;

    static {
        // Receives the class so it can fill the static fields declared above; the static block
        // runs on first use of the class, before an outside read of any field completes.
        NLS.initializeMessages(Messages.class);
    }

    private Messages() {
        // to prevent instantiation
    }

}
