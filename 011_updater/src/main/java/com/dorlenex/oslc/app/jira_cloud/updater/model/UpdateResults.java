/*
 * Holds the processable-row, success and failure counts for a sheet. add sums two results into a
 * new object so results from several sheets can be combined, and EMPTY represents a skipped sheet.
 */
package com.dorlenex.oslc.app.jira_cloud.updater.model;

import java.text.MessageFormat;

/** Statistics about updated resources */
public class UpdateResults {
    public static final UpdateResults EMPTY = new UpdateResults(0, 0, 0);

    private final int processableRows;
    private final int successes;
    private final int failures;

    public UpdateResults(int processableRows, int successes, int failures) {
        this.processableRows = processableRows;
        this.successes = successes;
        this.failures = failures;
    }

    public int getProcessableRows() {
        return processableRows;
    }

    public int getSuccesses() {
        return successes;
    }

    public int getFailures() {
        return failures;
    }

    public UpdateResults add(UpdateResults other) {
        return new UpdateResults(
                processableRows + other.processableRows,
                successes + other.successes,
                failures + other.failures);
    }

    @Override
    public String toString() {
        // The number,0 pattern prints integers without grouping separators, for example 1234
        // rather than 1,234.
        return MessageFormat.format("{0,number,0} successes, {1,number,0} failures, {2,number,0} total", successes, failures, processableRows);
    }
}
