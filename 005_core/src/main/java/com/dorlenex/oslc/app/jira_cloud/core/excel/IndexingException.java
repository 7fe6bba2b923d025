package com.dorlenex.oslc.app.jira_cloud.core.excel;

/**
 * Unchecked error raised when a migration workbook cannot be used for indexing, e.g. a sheet lacking
 * the required columns.
 */
public class IndexingException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IndexingException(String message) {
        super(message);
    }
}
