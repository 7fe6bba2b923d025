/*
 * Drives the update of one Excel sheet. It checks that the header row holds the resource and
 * control columns, counts the rows whose status is updatable, then passes each such row, converted
 * into a resource by the subclass, to an Updater the subclass creates. Results come back through
 * updateRowsStatus, which writes the status and detail cells and saves the workbook after every
 * 100 or more unsaved rows; process saves any remainder after flush. Row reads and status writes
 * both lock this processor, so a result consumer running on another thread never writes cells
 * while a row is being read.
 */
package com.dorlenex.oslc.app.jira_cloud.updater.model;

import com.dorlenex.oslc.app.jira_cloud.core.excel.ExcelHelper;
import com.dorlenex.oslc.app.jira_cloud.core.excel.RowStatus;
import com.dorlenex.solstice.core.util.Strings;

import java.io.IOException;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.poi.ss.usermodel.Sheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Process a sheet */
public abstract class SheetProcessor<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SheetProcessor.class);

    /** Number of processed rows before saving progress */
    private static final int SAVING_BATCH_SIZE = 100;
    /**
     * Every processable sheet needs these columns in addition to the subclass's resource columns;
     * status and status_detail receive the results.
     */
    private static final List<String> CONTROL_COLUMNS = List.of("old_id", "new_id", "status", "status_detail");

    private final List<String> resourceColumns;
    /**
     * Null constructor arguments become empty Optionals.
     */
    private final Optional<CloseableHttpClient> httpClient;
    private final Optional<ExecutorService> executor;

    /**
     * Rows whose status has been written but not yet saved; reset to zero after each save.
     */
    private int unsavedProcessedRows;

    protected SheetProcessor(CloseableHttpClient client, ExecutorService executor, String... resourceColumns) {
        this.resourceColumns = Arrays.asList(resourceColumns);
        this.httpClient = Optional.ofNullable(client);
        this.executor = Optional.ofNullable(executor);
    }

    public Optional<CloseableHttpClient> getHttpClient() {
        return httpClient;
    }

    public Optional<ExecutorService> getExecutorService() {
        return executor;
    }

    /** Processes the rows on the specific sheet of the Excel file */
    public UpdateResults process(Sheet sheet, Path bookFile) {
        List<String> columnsNames = ExcelHelper.readHeaders(sheet);
        // Warns here; the recount below repeats the same check silently.
        if (!isSheetProcessable(sheet, columnsNames, true)) {
            return UpdateResults.EMPTY;
        }

        // compute how many rows to process
        int processableRows = countProcessableRows(sheet);
        // Also reached when every row has a non-updatable, unknown or empty status.
        if (processableRows == 0) {
            LOGGER.warn("No processable rows found on sheet {}, skipping", sheet.getSheetName());
            return UpdateResults.EMPTY;
        }

        // Both columns were checked above, so neither index is -1.
        Updater<T> updater = createRemoteUpdater(sheet, processableRows,
                columnsNames.indexOf("status"), columnsNames.indexOf("status_detail"),
                bookFile);
        // process every row separately
        onProcessableRow(sheet, columnsNames, (index, row) -> updater.accept(index, createResource(row)));
        // flush sends the final batch and, when an executor exists, waits for the outstanding
        // requests, so their results are written before the final save.
        updater.flush();

        // save sheet if all resource updates finished and there are unsaved processed rows
        if (unsavedProcessedRows > 0) {
            // Saves the rows left below the threshold. For example, with batches of 50 rows, saves
            // happen at 100 and 200 in updateRowsStatus, and the last 50 of 250 rows are saved
            // here.
            saveProgress(sheet, bookFile, updater.getSuccesses(), updater.getFailures(), processableRows);
            unsavedProcessedRows = 0;
        }

        // processableRows comes from the earlier count, so a row whose conversion throws is
        // included in the total but in neither successes nor failures.
        return new UpdateResults(processableRows, updater.getSuccesses(), updater.getFailures());
    }

    private boolean isSheetProcessable(Sheet sheet, List<String> columnsNames, boolean warn) {
        if (columnsNames.isEmpty()) {
            if (warn) {
                LOGGER.warn("No column headers found on sheet {}, skipping", sheet.getSheetName());
            }
            return false;
        } else if (!columnsNames.containsAll(resourceColumns) || !columnsNames.containsAll(CONTROL_COLUMNS)) {
            if (warn) {
                LOGGER.warn("No required columns found on sheet {}, skipping", sheet.getSheetName());
            }
            return false;
        }
        return true;
    }

    private int countProcessableRows(Sheet sheet) {
        String sheetName = sheet.getSheetName();
        LOGGER.debug("Computing processable rows on {} sheet", sheetName);
        List<String> columnsNames = ExcelHelper.readHeaders(sheet);
        if (!isSheetProcessable(sheet, columnsNames, false)) {
            LOGGER.trace("Sheet '{}' is missing required columns — skipping", sheetName);
            return 0;
        }
        // NOTE: 'count' is nonfinal in LAMBDA EXPRESSION, use AtomicInteger instead
        AtomicInteger count = new AtomicInteger();
        // Applies the same status filter as the real pass, so the count matches the rows later
        // handed to the updater.
        onProcessableRow(sheet, columnsNames, (index, row) -> count.incrementAndGet());
        LOGGER.debug("{} processable rows computed", count);
        return count.get();
    }

    private void onProcessableRow(Sheet sheet, List<String> columnsNames,
            BiConsumer<Integer, Map<String, String>> rowConsumer) {
        int lastRow = sheet.getLastRowNum();

        // Starts at 1 to skip the header row; lastRow is inclusive.
        for (int rowIndex = 1; rowIndex <= lastRow; rowIndex++) {
            try {
                // read all resource columns
                Map<String, String> resourceProperties = null;
                // Uses the same lock as updateRowsStatus, so cell writes from a result consumer
                // never interleave with this read.
                synchronized (this) {
                    resourceProperties = ExcelHelper.readRowColumns(sheet, rowIndex, columnsNames);
                }
                if (resourceProperties.isEmpty()) {
                    LOGGER.trace("No resource properties found on row {}, skipping", rowIndex);
                } else if (isRowProcessable(resourceProperties.get("status"), rowIndex)) {
                    // Any exception from the consumer, such as a failed createResource, is caught
                    // below, and only that row is skipped.
                    rowConsumer.accept(rowIndex, resourceProperties);
                }
            } catch (RuntimeException e) {
                LOGGER.warn("Failed to read row {}, skipping", rowIndex, e);
            }
        }
    }

    /** Creates the appropriate type of resource updater based on the type of the sheet */
    protected abstract Updater<T> createRemoteUpdater(Sheet sheet, int processableRows, int statusIndex, int statusDetailIndex, Path bookFile);

    private boolean isRowProcessable(String status, int rowIndex) {
        if (Strings.isEmpty(status)) {
            LOGGER.warn("No resource status found on row {}, skipping", rowIndex);
            return false;
        }
        try {
            // The status is trimmed and matched case-insensitively: for example, " updated " is
            // looked up as UPDATED.
            RowStatus rowStatus = RowStatus.valueOf(status.trim().toUpperCase(Locale.ROOT));
            if (rowStatus.isUpdatable()) {
                return true;
            }
            LOGGER.trace("Resource status \"{}\" found on row {}, skipping", status, rowIndex);
            return false;
        } catch (IllegalArgumentException e) {
            LOGGER.warn("Unknown resource status \"{}\" found on row {}, skipping", status, rowIndex);
            return false;
        }
    }

    /** Creates the appropriate resource representation based on the type of the sheet */
    protected abstract T createResource(Map<String, String> resourceProperties);

    protected String getRequiredProperty(String property, Map<String, String> resourceProperties) {
        String value = resourceProperties.get(property);
        if (Strings.isEmpty(value)) {
            throw new IllegalStateException("required property is missing or empty: " + property);
        }
        // Returns the value trimmed of surrounding whitespace.
        return value.trim();
    }

    protected Long getRequiredIdProperty(String property, Map<String, String> resourceProperties) {
        String value = getRequiredProperty(property, resourceProperties);
        try {
            // Parses the trimmed text, so " 42 " yields 42. Non-numeric text, or a number outside
            // the long range, becomes an IllegalStateException naming the property.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new IllegalStateException(MessageFormat.format("required property \"{0}\" is not an id: {1}", property, value), e);
        }
    }

    /** Write new status value for rows */
    protected synchronized void updateRowsStatus(
            RemoteUpdateResult<T> result, Sheet sheet, int statusIndex, int statusDetailIndex, Path bookFile, int processableRows) {
        RowStatus status = result.getStatus();
        // An exception without a message leaves the detail empty, because the null maps to an
        // empty Optional.
        String errorDetail = result.getException().map(Exception::getMessage).orElse("");

        // update status and status detail cells
        result.getResources().entrySet()
                .forEach(entry -> {
                    // Writes the same status to every row of the batch, while the detail is
                    // computed separately for each resource.
                    ExcelHelper.updateCell(sheet, entry.getKey(), statusIndex, status.name());
                    ExcelHelper.updateCell(sheet, entry.getKey(), statusDetailIndex, status.detail(entry.getValue(), errorDetail));
                    LOGGER.trace("Row {} processed: {}", entry.getKey(), entry.getValue());
                    unsavedProcessedRows++;
                });

        // save after specific number of rows
        if (unsavedProcessedRows >= SAVING_BATCH_SIZE) {
            // The totals come from the result, so the log shows the updater's cumulative counts at
            // the moment this batch was counted.
            saveProgress(sheet, bookFile, result.getSuccesses(), result.getFailures(), processableRows);
            unsavedProcessedRows = 0;
        }
    }

    private void saveProgress(Sheet sheet, Path bookFile, int successes, int failures, int total) {
        try {
            // A save failure is only logged, and the callers still reset unsavedProcessedRows.
            ExcelHelper.save(sheet.getWorkbook(), bookFile);
            LOGGER.info("  Sheet {} saving progress: {} successes, {} failures, {} total", sheet.getSheetName(), successes, failures, total);
        } catch (IOException e) {
            LOGGER.error("Failed to save sheet {} on file {}", sheet.getSheetName(), bookFile.getFileName(), e);
        }
    }
}
