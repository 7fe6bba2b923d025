package com.dorlenex.oslc.app.jira_cloud.polarion.indexer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Naming convention for the workbooks produced for Polarion.
 *
 * <p>Polarion is a separate system from Jira DC, so its results do not live in a
 * {@code <key>_migration.xlsx} file shared with the Jira indexers.
 *
 * <p>One file is therefore produced per migrating Polarion project, named
 * {@code polarion_<projectId>_migration.xlsx}, mirroring the Jira {@code <KEY>_migration.xlsx}.
 */
public final class PolarionExcelFiles {

    private static final Logger LOGGER = LoggerFactory.getLogger(PolarionExcelFiles.class);

    public static final String FILE_PREFIX = "polarion_";
    public static final String FILE_SUFFIX = "_migration.xlsx";

    private PolarionExcelFiles() {
    }

    /** The workbook file name produced for the given Polarion project. */
    public static String fileNameFor(String projectId) {
        // "PROJ1" gives "polarion_PROJ1_migration.xlsx".
        return FILE_PREFIX + projectId + FILE_SUFFIX;
    }

    /**
     * Extracts the Polarion project id from a file name. Returns {@code null} (and logs at DEBUG)
     * if the pattern does not match.
     */
    public static String resolveProjectId(String fileName) {
        if (!isPolarionMigrationFile(fileName)) {
            return null;
        }
        // Inverse of fileNameFor: drops the 9-character prefix and the 15-character suffix, so
        // "polarion_PROJ1_migration.xlsx" gives "PROJ1".
        return fileName.substring(FILE_PREFIX.length(),
                fileName.length() - FILE_SUFFIX.length());
    }

    /** {@code true} if the file name matches the Polarion migration pattern. */
    public static boolean isPolarionMigrationFile(String fileName) {
        // The length check demands a non-empty id between prefix and suffix.
        // "polarion_migration.xlsx" starts and ends correctly but is only 23 characters, which is
        // below 24, so the substring is never run with crossed bounds.
        if (fileName == null
                || !fileName.startsWith(FILE_PREFIX)
                || !fileName.endsWith(FILE_SUFFIX)
                || fileName.length() <= FILE_PREFIX.length() + FILE_SUFFIX.length()) {
            LOGGER.debug("Not a Polarion migration file (expected {}<projectId>{}): {}",
                    FILE_PREFIX, FILE_SUFFIX, fileName);
            return false;
        }
        return true;
    }
}
