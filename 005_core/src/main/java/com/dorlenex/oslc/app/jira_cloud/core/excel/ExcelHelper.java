package com.dorlenex.oslc.app.jira_cloud.core.excel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for creating and reading migration-file workbooks.
 *
 * <p>Each sheet starts with standard control columns, followed by resource-specific metadata columns:
 * <pre>col0(old_id) → col1(new_id) → resourceHeaders → status → status_detail</pre>
 *
 * <p>File name: {@code jira$[projectKey]$[dcProjectId]$migration.xlsx}
 * A legacy form ({@code jira_[projectKey]_migration.xlsx}) is still recognised for reads.
 */
public final class ExcelHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExcelHelper.class);

    /** Delimiter used to separate the parts of the migration-file name. */
    public static final String DELIMITER = "$";

    /** Prefix of the current migration-file naming convention. */
    public static final String FILE_PREFIX = "jira" + DELIMITER;

    /** Suffix of the current migration-file naming convention. */
    public static final String FILE_SUFFIX = DELIMITER + "migration.xlsx";

    /** Prefix of the <em>legacy</em> migration-file naming convention (read-only). */
    private static final String LEGACY_FILE_PREFIX = "jira_";

    /** Suffix of the <em>legacy</em> migration-file naming convention (read-only). */
    private static final String LEGACY_FILE_SUFFIX = "_migration.xlsx";

    /** A full migration file name has exactly 4 parts:<br/>
     *      {@code "jira", projectKey, dcProjectId, "migration.xlsx"} */
    private static final int EXPECTED_PARTS  = 4;

    /**
     * Index of the project-key part <em>within</em> the parts of a split migration-file name.
     */
    private static final int KEY_PART = 1;

    /**
     * Index of the Data-Center project-id part <em>within</em> the parts of a split
     * migration-file name.
     */
    private static final int DC_ID_PART = 2;

    /**
     * Pattern.quote is required because a bare "$" is the regex end-of-input anchor and would
     * never match the literal character.
     */
    private static final Pattern DELIMITER_PATTERN  = Pattern.compile(Pattern.quote(DELIMITER));

    /**
     * Digits only, with no sign or spaces. "0042" is accepted and parses to 42. A digit string
     * beyond the long range passes here but makes Long.valueOf throw NumberFormatException.
     */
    private static final Pattern PROJECT_ID_PATTERN = Pattern.compile("\\d+");

    public static final String COL_OLD_ID = "old_id";
    public static final String COL_NEW_ID = "new_id";
    public static final String COL_STATUS = "status";
    public static final String COL_STATUS_DETAIL = "status_detail";

    private ExcelHelper() {}

    // ------------------------------------------------------------------ file naming

    public static String fileNameFor(String projectKey, long dcProjectId) {
        // Example: ("ABC", 10100) gives "jira$ABC$10100$migration.xlsx". A key containing "$"
        // produces a name that migrationFileParts rejects.
        return FILE_PREFIX + projectKey + DELIMITER + dcProjectId + FILE_SUFFIX;
    }

    /** Legacy form of {@code jira_<projectKey>_migration.xlsx}. */
    public static String legacyFileNameFor(String projectKey) {
        // Example: "ABC" gives "jira_ABC_migration.xlsx".
        return LEGACY_FILE_PREFIX + projectKey + LEGACY_FILE_SUFFIX;
    }

    /**
     * Extracts the project key embedded in a migration-file name.
     * Accepts both the current {@code jira$projectKey$id$migration.xlsx} format and
     * the legacy {@code jira_projectKey_migration.xlsx} format.
     */
    public static String projectKeyFrom(String fileName) {
        // A current-format name starts with "jira$", so it never matches the legacy prefix. The
        // legacy key may contain underscores: "jira_A_B_migration.xlsx" yields "A_B".
        if (isLegacyMigrationFile(fileName)) {
            return fileName.substring(LEGACY_FILE_PREFIX.length(),
                                      fileName.length() - LEGACY_FILE_SUFFIX.length());
        }
        String[] parts = migrationFileParts(fileName);
        // Returns null when the name fits neither format.
        return parts == null ? null : parts[KEY_PART];
    }

    /**
     * Extracts the embedded DC project id as a {@link Long}.
     * @return the long value, or {@code null} if the name is not a current-format migration file
     */
    public static Long dcProjectIdFrom(String fileName) {
        String[] parts = migrationFileParts(fileName);
        // Legacy names carry no id and yield null here.
        return parts == null ? null : Long.valueOf(parts[DC_ID_PART]);
    }

    /**
     * Returns {@code true} when {@code fileName} follows either the legacy naming convention or
     * the current one ({@code jira$<projectKey>$<dcProjectId>$migration.xlsx}) with a
     * numeric project id in the third part.
     */
    public static boolean isMigrationFile(String fileName) {
        return isLegacyMigrationFile(fileName) || migrationFileParts(fileName) != null;
    }

    /** Returns {@code true} when {@code fileName} follows the <em>legacy</em> naming convention. */
    public static boolean isLegacyMigrationFile(String fileName) {
        // The length check requires a key of at least one character. "jira_migration.xlsx" starts
        // with "jira_" and ends with "_migration.xlsx" but is only 19 characters, not over 20, so
        // it is rejected.
        return fileName != null
            && fileName.startsWith(LEGACY_FILE_PREFIX)
            && fileName.endsWith(LEGACY_FILE_SUFFIX)
            && fileName.length() > (LEGACY_FILE_PREFIX.length() + LEGACY_FILE_SUFFIX.length());
    }

    /**
     * Parses a migration-file name to its parts:
     * {@link #EXPECTED_PARTS} entries (prefix, key, id, suffix).
     * The file name must have the prefix and the suffix, and
     * the third part (the project id) must be a number.
     *
     * @return the parts array on success, {@code null} otherwise.
     */
    private static String[] migrationFileParts(String fileName) {
        // Prefix and suffix are checked before splitting, so unrelated files are logged at debug
        // rather than warn.
        if (fileName == null || !fileName.startsWith(FILE_PREFIX) || !fileName.endsWith(FILE_SUFFIX)) {
            LOGGER.debug("Not a migration file (expected prefix {} and suffix {}): {}", FILE_PREFIX, FILE_SUFFIX, fileName);
            return null;
        }
        // Example: "jira$ABC$10100$migration.xlsx" splits into jira, ABC, 10100, migration.xlsx.
        String[] parts = DELIMITER_PATTERN.split(fileName);
        // A "$" inside the key adds a part, so such names fail here.
        if (parts.length != EXPECTED_PARTS) {
            LOGGER.warn("Not a valid migration file (expected {} '{}'-separated parts): {}", EXPECTED_PARTS, DELIMITER, fileName);
            return null;
        }
        if (!PROJECT_ID_PATTERN.matcher(parts[DC_ID_PART]).matches()) {
            LOGGER.warn("Not a valid migration file (project ID '{}' must be numeric): {}", parts[DC_ID_PART], fileName);
            return null;
        }
        return parts;
    }

    // ------------------------------------------------------------------ workbook I/O

    public static Workbook createWorkbook() {
        return new XSSFWorkbook();
    }

    public static Workbook openWorkbook(Path src) throws IOException {
        try (InputStream is = Files.newInputStream(src)) {
            // The constructor reads the whole stream, so closing it on return is fine. The caller
            // owns the returned workbook and must close it.
            return new XSSFWorkbook(is);
        }
    }

    public static Workbook openOrCreateWorkbook(Path filePath) throws IOException {
        if (Files.exists(filePath)) {
            LOGGER.info("Opening existing workbook: {}", filePath);
            return openWorkbook(filePath);
        }
        LOGGER.info("Creating new workbook: {}", filePath);
        // The new workbook exists only in memory until save writes it.
        return createWorkbook();
    }

    public static void save(Workbook wb, Path dest) throws IOException {
        // A bare file name has no parent, and an existing directory is accepted.
        if (dest.getParent() != null) Files.createDirectories(dest.getParent());
        // An existing file is truncated and overwritten. The workbook stays open for the caller to
        // close.
        try (OutputStream os = Files.newOutputStream(dest)) { wb.write(os); }
        LOGGER.info("Saved workbook -> {}", dest.toAbsolutePath());
    }

    // ------------------------------------------------------------------ row operations

    public static Sheet createSheet(Workbook wb, String sheetName, List<String> resourceHeaders) {
        Sheet sheet = wb.createSheet(sheetName);
        // Each call adds one more cell style and font to the workbook.
        CellStyle headerStyle = buildHeaderStyle(wb);
        List<String> allHeaders = new ArrayList<>();

        // This order must match hasRequiredColumns, which compares position by position. With
        // resourceHeaders [summary], status lands at index 3 and status_detail at 4.
        allHeaders.add(COL_OLD_ID);
        allHeaders.add(COL_NEW_ID);
        allHeaders.addAll(resourceHeaders);
        allHeaders.add(COL_STATUS);
        allHeaders.add(COL_STATUS_DETAIL);

        Row headerRow = sheet.createRow(0);
        for (int i = 0; i < allHeaders.size(); i++) {
            Cell c = headerRow.createCell(i);
            c.setCellValue(allHeaders.get(i));
            c.setCellStyle(headerStyle);
        }
        return sheet;
    }

    /**
     * Returns the sheet named {@code sheetName}, creating it with
     * the given headers when it doesn't exist yet.
     * @throws IndexingException if the sheet exists but lacks required columns
     */
    public static Sheet getOrCreateSheet(Workbook workbook, String sheetName, List<String> resourceHeaders) {
        Sheet existing = workbook.getSheet(sheetName);
        if (existing == null) {
            // A new sheet holds only the header row.
            return createSheet(workbook, sheetName, resourceHeaders);
        }
        // Extra columns after status_detail are tolerated. Missing or reordered ones throw.
        if (!hasRequiredColumns(existing, resourceHeaders)) {
            throw new IndexingException(MessageFormat.format("Sheet \"{0}\" exists but is missing required columns", sheetName));
        }
        return existing;
    }

    /** Writes all cells of one row at once. Creates the row if it does not yet exist. Cells are {@code null}-safe. */
    public static void updateRow(Sheet sheet, int rowIndex, List<String> values) {
        Row row = sheet.getRow(rowIndex);
        if (row == null) {
            row = sheet.createRow(rowIndex);
        }
        for (int i = 0; i < values.size(); i++) {
            // createCell replaces any existing cell at that index and its style. Cells past
            // values.size() are left untouched, and text is not truncated here, unlike updateCell.
            row.createCell(i).setCellValue(values.get(i) != null ? values.get(i) : "");
        }
    }

    /** Writes a single cell, truncated to the maximum text length. Creates row/cell as needed. */
    public static void updateCell(Sheet sheet, int rowIndex, int colIndex, String value) {
        Row row = sheet.getRow(rowIndex);
        if (row == null) {
            row = sheet.createRow(rowIndex);
        }
        Cell cell = row.getCell(colIndex);
        if (cell == null) {
            cell = row.createCell(colIndex);
        }
        String text = value != null ? value : "";
        // For XLSX the limit is 32767 characters. POI throws on longer text, so it is cut to that
        // length first.
        int maxLength = sheet.getWorkbook().getSpreadsheetVersion().getMaxTextLength();
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
        cell.setCellValue(text);
    }

    /** Appends a new row at the end of the sheet. */
    public static void appendRow(Sheet sheet, List<String> values) {
        // Rows are added after the last used row. Blank rows earlier in the sheet are not reused.
        updateRow(sheet, sheet.getLastRowNum() + 1, values);
    }

    /**
     * Indexes the rows of a sheet by the value of the ID column (column 0).
     * Rows with a blank ID cell are silently skipped.
     * @param sheet       sheet to index
     * @param keyMapper   maps the raw string value of the ID cell to the desired key type
     * @param <K>         key type
     * @return ID-to-row-index mapping; never {@code null}
     */
    public static <K> Map<K, Integer> indexFirstColumn(Sheet sheet, Function<String, K> keyMapper) {
        LOGGER.debug("Indexing {} sheet...", sheet.getSheetName());
        int lastRow = sheet.getLastRowNum();
        // Row 0 is the header, so lastRow below 1 means no data rows. This empty map is immutable,
        // while the map built below is a mutable HashMap.
        if (lastRow < 1) {
            LOGGER.debug("0/{} rows indexed", sheet.getPhysicalNumberOfRows());
            return Collections.emptyMap();
        }
        DataFormatter formatter = new DataFormatter();
        Map<K, Integer> index = new HashMap<>();
        for (int i = 1; i <= lastRow; i++) {
            Row row = sheet.getRow(i);
            if (row == null) {
                continue;
            }
            // DataFormatter renders cells as Excel displays them, so a numeric 10100 becomes
            // "10100", not "10100.0". A missing cell gives "".
            String value = formatter.formatCellValue(row.getCell(0)).trim();
            if (!value.isEmpty()) {
                try {
                    // For a duplicated ID the later row overwrites the earlier, so the index keeps
                    // the last occurrence.
                    index.put(keyMapper.apply(value), i);
                } catch (RuntimeException e) {
                    // skip rows whose ID the key mapper rejects
                    LOGGER.warn("Skipping row {} due to: {}", i, e.getMessage());
                }
            }
        }
        // The physical count includes the header, so "5/6" means all five data rows were indexed.
        LOGGER.debug("{}/{} rows indexed", index.size(), sheet.getPhysicalNumberOfRows());
        return index;
    }

    /**
     * Reads the header names from row 0 in sheet column order.
     *
     * @param sheet to read
     * @return header strings; never {@code null}
     */
    public static List<String> readHeaders(Sheet sheet) {
        Row hdr = sheet.getRow(0);
        // A sheet without a header row yields an immutable empty list.
        if (hdr == null) return List.of();
        DataFormatter fmt = new DataFormatter();
        List<String> headers = new ArrayList<>();
        for (Cell c : hdr) headers.add(fmt.formatCellValue(c));
        return headers;
    }

    /**
     * Reads all columns of a given row as a map from column-name to cell value.
     * Cells beyond the given headers are keyed by {@code "COL " + index}.
     *
     * @param sheet     sheet to read
     * @param rowIndex  0-based row index (0 = header)
     * @param headers   header names (from {@link #readHeaders(Sheet)})
     * @return map of column-name to formatted cell value; empty if the row does not exist
     */
    public static Map<String, String> readRowColumns(Sheet sheet, int rowIndex, List<String> headers) {
        Row row = sheet.getRow(rowIndex);
        if (row == null) return Collections.emptyMap();
        int index = 0;
        Map<String, String> rowColumns = new LinkedHashMap<>();
        DataFormatter fmt = new DataFormatter();
        for (Cell c : row) {
            index = c.getColumnIndex();
            if (index < headers.size()) {
                rowColumns.put(headers.get(index), fmt.formatCellValue(c));
            } else {
                // Extra cells are keyed by position from 0, such as "COL 5".
                rowColumns.put("COL " + index, fmt.formatCellValue(c));
            }
            index++;
        }
        return rowColumns;
    }

    /**
     * Reads a single cell from a sheet by column name.
     *
     * @param sheet     sheet to read
     * @param rowIndex  0-based row index
     * @param colName   header name to match
     * @return formatted cell value, or {@code ""} when not found
     */
    public static String readCell(Sheet sheet, int rowIndex, String colName) {
        // Matching here is exact and case-sensitive, unlike hasRequiredColumns, and the first
        // match wins. The header row is rescanned on every call.
        int colIndex = findColumnIndex(sheet, colName);
        if (colIndex < 0) return "";
        Row row = sheet.getRow(rowIndex);
        if (row == null) return "";
        Cell cell = row.getCell(colIndex);
        if (cell == null) return "";
        return new DataFormatter().formatCellValue(cell);
    }

    /**
     * Returns {@code true} when at least one sheet in the workbook has data rows (last row > 0).
     *
     * @param workbook to inspect
     * @return {@code true} if any sheet has more than one row
     */
    public static boolean hasDataRows(Workbook workbook) {
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
            // A sheet holding only its header row (last row 0) does not count.
            if (workbook.getSheetAt(i).getLastRowNum() > 0) return true;
        }
        return false;
    }

    /**
     * Checks, ignoring case, that the sheet header starts with the required columns in order:
     * {@code old_id}, {@code new_id}, {@code resourceHeaders}..., {@code status}, {@code status_detail}.
     */
    public static boolean hasRequiredColumns(Sheet sheet, List<String> resourceHeaders) {
        List<String> headers = readHeaders(sheet);
        // The extra 4 slots hold the old_id, new_id, status and status_detail columns.
        List<String> requiredHeaders = new ArrayList<>(resourceHeaders.size() + 4);
        requiredHeaders.addAll(List.of(COL_OLD_ID, COL_NEW_ID));
        requiredHeaders.addAll(resourceHeaders);
        requiredHeaders.addAll(List.of(COL_STATUS, COL_STATUS_DETAIL));
        // The header may be longer than required; only the leading columns are compared.
        if (headers.size() < requiredHeaders.size()) return false;
        for (int i = 0; i < requiredHeaders.size(); i++) {
            // Case is ignored, so "OLD_ID" is accepted.
            if (!requiredHeaders.get(i).equalsIgnoreCase(headers.get(i))) return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ private helpers

    private static int findColumnIndex(Sheet sheet, String colName) {
        Row hdr = sheet.getRow(0);
        if (hdr == null) return -1;
        DataFormatter fmt = new DataFormatter();
        for (Cell c : hdr) {
            if (colName.equals(fmt.formatCellValue(c))) return c.getColumnIndex();
        }
        return -1;
    }

    private static CellStyle buildHeaderStyle(Workbook wb) {
        CellStyle style = wb.createCellStyle();
        Font font = wb.createFont();
        font.setBold(true);
        style.setFont(font);
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        return style;
    }
}
