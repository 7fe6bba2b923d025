/*
 * Defines the error codes for the change-management server code as enum constants, each with a
 * fixed integer id. getValue turns a constant into its public code by passing the prefix "OCWC-CM"
 * and that id to formatValue from OslcErrors.ErrorId, and toString returns the same code. The
 * static block hands every constant to checkUniqueness when the enum is loaded. Some numbers are
 * skipped (12, 13, 25, 30 to 32), so a new constant needs an id not already listed.
 */
package com.dorlenex.oslc.app.wc.server.cm.nls;

import com.dorlenex.oslc.server.OslcErrors;

public enum Errors implements OslcErrors.ErrorId {

    CMResourceShape_NOT_FOUND(1),
    WTChangeItemDbOperation_CONSUME_QUERY_ERROR(2),
    WTChangeItemDbOperation_QUERY_ERROR(3),
    WTChangeNoticeDbOperation_NOT_FOUND(4),
    WTChangeRequestDbOperation_NOT_FOUND(5),
    ChangeNoticeService_INVALID_ETAG(6),
    ChangeRequestService_INVALID_ETAG(7),
    GetQueryChangeObjects_CHANGE_TYPE_NOT_SUPPORTED_FACTORY(8),
    GetQueryChangeObjects_CHANGE_TYPE_NOT_SUPPORTED_DBOP(9),
    DeliverableService_DELIVERABLES_COUNT_JSON_ERROR(10),
    CMService_RESOURCE_SHAPE_CREATION_ERROR(11),
    WTChangeItemFactory_ATTRIBUTE_SETTING_ERROR(14),
    WTChangeItemFactory_CONSTRAINTS_VALIDATION_ERROR(15),
    WTChangeItemFactory_PERSISTABLE_CREATION_ERROR(16),
    WTChangeRequestDbOperation_DELETION_ERROR(17),
    WTChangeNoticeDbOperation_DELETION_ERROR(18),
    ChangeNoticeService_INVALID_SOFT_TYPE(19),
    ChangeRequestService_INVALID_SOFT_TYPE(20),
    CMService_Layout_INVALID_SOFT_TYPE(21),
    CMService_ResourceShape_INVALID_SOFT_TYPE(22),
    WindchillTrsService_TRS_FEED_REBUILD_ERROR(23),
    WTProblemReportDbOperation_NOT_FOUND(24),
    WTProblemReportDbOperation_DELETION_ERROR(26),
    ProblemReportService_INVALID_ETAG(27),
    ProblemReportService_INVALID_SOFT_TYPE(28),
    CMResourceShape_FROM_PATH_NOT_FOUND(29),
    WTChangeItemDbOperation_QUERY_LINKED_OBJECTS_ERROR(33),
    WTChangeItemDbOperation_CREATION_ERROR(34),
    WTChangeItemDbOperation_FORBIDDEN(35),
    WTChangeItemDbOperation_INVALID_REQUEST(36);

    /**
     * The number fed into getValue, fixed per constant by its constructor argument.
     */
    private final int id;

    static {
        // Enum constants are constructed before static initializers run, so values() here already
        // holds every constant listed above.
        OslcErrors.ErrorId.checkUniqueness(values());
    }

    private Errors(int id) {
        this.id = id;
    }

    @Override
    public String getValue() {
        // formatValue decides how prefix and number are laid out; changing the prefix changes
        // every code of this enum.
        return formatValue("OCWC-CM", this.id);
    }

    @Override
    public String toString() {
        // Returning the code means string concatenation and logging show the formatted code, not
        // the constant name.
        return getValue();
    }
}
