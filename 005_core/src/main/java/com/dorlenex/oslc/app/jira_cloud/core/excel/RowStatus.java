package com.dorlenex.oslc.app.jira_cloud.core.excel;

import java.text.MessageFormat;

/**
 * The row status determines whether a row should be processed at update-time,
 * along with a short detail message meant to be written into the workbook.
 */
public enum RowStatus {

    /** Failed to index the resource. */
    FAILED_INDEX(false, "Failed to index resource \"{0}\": {1}."),

    /** The resource was indexed successfully. */
    INDEXED(true, "The resource \"{0}\" is ready to get updated on the application."),

    /** The resource changed since last processing. */
    CHANGED(true, "The resource \"{0}\" changed since last processing. It will be updated in the next \"update\" run."),

    /** The resource must be omitted from update. */
    OMIT(false, ""),

    /** The resource must be updated again on the next update run. */
    REPROCESS(true, ""),

    /** Failed to update the resource. */
    FAILED_UPDATE(true, "Failed to update the resource \"{0}\": {1}"),

    /** The resource was updated successfully. */
    UPDATED(false, "The resource \"{0}\" was successfully updated.");

    /**
     * This is a MessageFormat pattern with slots {0} and {1}. A single quote starts quoted text
     * there, so a literal apostrophe must be written as two. OMIT and REPROCESS use "", so their
     * detail is always "".
     */
    private final String detailTemplate;

    /**
     * INDEXED, CHANGED, REPROCESS and FAILED_UPDATE are updatable, so failed updates run again.
     * FAILED_INDEX, OMIT and UPDATED are skipped at update time.
     */
    private final boolean updatable;

    /**
     * Constructor for the enum values.
     * @param updatable whether a row with the target status must be processed at update-time
     * @param detailTemplate the row status detail message, as a {@link MessageFormat} pattern
     */
    private RowStatus(boolean updatable, String detailTemplate) {
        this.detailTemplate = detailTemplate;
        this.updatable = updatable;
    }

    /** @return whether a row with that status must be processed at update-time */
    public boolean isUpdatable() {
        return this.updatable;
    }

    /**
     * Creates the status-detail message from the given arguments, to be
     * set into the Excel workbook.
     * @param args arguments for the detail message
     * @return detail-status message to be set to the Excel workbook
     *
     * @see java.text.MessageFormat
     */
    public String detail(Object ... args) {
        // A missing argument leaves its slot as text: FAILED_INDEX.detail("X") ends in ": {1}.".
        // Extra arguments are ignored. Numbers use locale grouping, so 10100 may appear as
        // "10,100".
        return MessageFormat.format(this.detailTemplate, args);
    }
}
