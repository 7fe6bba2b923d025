package com.dorlenex.oslc.app.jira_cloud.elm.indexer;

import java.util.Collection;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Naming convention for per-application ELM migration Excel files.
 * <p>
 * Format: {@code elm$<elmInstanceId>$<projectAreaName>$<projectAreaId>$migration.xlsx}
 * <p>
 * All four components are always present and {@code $} is used as delimiter.
 * <p>
 * The {@code elm} prefix identifies ELM migration files.
 */
public final class ElmExcelFiles {

    private static final Logger LOGGER = LoggerFactory.getLogger(ElmExcelFiles.class);

    public static final String DELIMITER = "$";
    /**
     * Quoting is required because a bare "$" is the regex end-of-input anchor, so splitting on it
     * would never split a file name.
     */
    private static final Pattern DELIMITER_PATTERN = Pattern.compile(Pattern.quote(DELIMITER));
    /**
     * Five parts: "elm", instance id, project area name, project area id, "migration.xlsx".
     * Example: elm$ccm-europe$Cloud_Migration$_AbCdEf$migration.xlsx splits into exactly these
     * five.
     */
    private static final int EXPECTED_PARTS = 5;
    public static final String FILE_PREFIX = "elm" + DELIMITER;
    public static final String FILE_SUFFIX = DELIMITER + "migration.xlsx";

    private ElmExcelFiles() {
        // utility class
    }

    /**
     * Sanitize a project area name for safe use in file names.
     * Replaces spaces with {@code _}, removes all characters other than {@code [a-zA-Z0-9_\-.]},
     * collapses consecutive underscores and strips a leading or trailing underscore.
     *
     * @param name the project area name
     * @return the sanitized name, may be empty
     */
    public static String sanitizeProjectAreaName(String name) {
        String result = name.replace(' ', '_');
        // This also removes any "$", so a sanitized name can never add a part to the file name.
        result = result.replaceAll("[^a-zA-Z0-9_\\-.]", "");
        // Collapsing runs before stripping the ends is what makes the next step enough. Example:
        // "a & b" becomes "a_&_b", then "a__b", then "a_b".
        result = result.replaceAll("_+", "_");
        // Only one underscore is stripped at each end, which suffices because the previous step
        // left at most one.
        result = result.replaceAll("(^_)|(_$)", "");
        return result;
    }

    /**
     * Generate the Excel file name for the given ELM engagement.
     * Example: {@code elm$ccm-europe$Cloud_Migration$_AbCdEf$migration.xlsx}
     *
     * @param elmInstanceId      the configured ELM instance id
     * @param projectAreaName    the project area name, sanitized by this method
     * @param projectAreaId      the JTS project area UUID
     * @return the file name, never null
     */
    public static String fileNameFor(String elmInstanceId, String projectAreaName, String projectAreaId) {
        // Only the name is sanitized; a "$" inside elmInstanceId or projectAreaId makes the result
        // fail the part count in isElmMigrationFile. An all-symbol name yields "$$", which split
        // keeps as an empty middle part, so the name still counts five parts.
        return FILE_PREFIX + elmInstanceId + DELIMITER + sanitizeProjectAreaName(projectAreaName) + DELIMITER + projectAreaId + FILE_SUFFIX;
    }

    /**
     * Resolve the ELM application instance identifier from the file name.
     *
     * @param fileName          the file name (without path)
     * @param configuredAppIds  the configured ELM instance identifiers
     * @return the instance identifier, or null if the file doesn't match the ELM format or the identifier is not configured
     */
    public static String resolveElmInstanceId(String fileName, Collection<String> configuredAppIds) {
        if (!isElmMigrationFile(fileName)) {
            return null;
        }

        String[] parts = DELIMITER_PATTERN.split(fileName);
        // Index 1 is in range because isElmMigrationFile has just confirmed five parts.
        String appId = parts[1];

        if (configuredAppIds.contains(appId)) {
            return appId;
        }
        return null;
    }

    /**
     * Check if a file name matches the ELM migration file convention.
     * Does NOT validate the app name against configuration — use {@link #resolveElmInstanceId} for that.
     */
    public static boolean isElmMigrationFile(String fileName) {
        if (fileName == null || !fileName.startsWith(FILE_PREFIX) || !fileName.endsWith(FILE_SUFFIX)) {
            LOGGER.debug("Not an ELM migration file (expected prefix {} and suffix {}): {}", FILE_PREFIX, FILE_SUFFIX, fileName);
            return false;
        }

        // Split drops only trailing empty strings, and the suffix check guarantees the last part
        // is non-empty, so empty middle components still count.
        String[] parts = DELIMITER_PATTERN.split(fileName);
        if (parts.length != EXPECTED_PARTS) {
            LOGGER.warn("Not a valid ELM migration file (expected {} '{}'-separated parts): {}", EXPECTED_PARTS, DELIMITER, fileName);
            return false;
        }

        return true;
    }
}
