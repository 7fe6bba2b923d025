/*
 * Exercises ExcelHelper against a real .xlsx file in a JUnit temporary directory: rows are
 * written, saved, reopened and read back by header name. Throughout, the sheet keeps a fixed
 * column layout of old_id and new_id first, the caller's columns next, and status and
 * status_detail last. Further cases check that an existing sheet lacking a required column is
 * refused, and that migration file names are split into a project key and a numeric project id.
 */
package com.dorlenex.oslc.app.jira_cloud.core.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelHelperTest {

    @TempDir
    Path dir;

    @Test
    void writesAndReadsBackRowsWithStatusColumns() throws Exception {
        Path file = dir.resolve(ExcelHelper.fileNameFor("ABC", 10100));
        // The file does not exist yet, so openOrCreateWorkbook has to start a new workbook here
        // rather than fail.
        try (Workbook wb = ExcelHelper.openOrCreateWorkbook(file)) {
            Sheet sheet = ExcelHelper.getOrCreateSheet(wb, "remote_links", List.of("url", "title"));
            // Each appended row supplies all six values in header order: old_id, new_id, url,
            // title, status, status_detail.
            ExcelHelper.appendRow(sheet, List.of("10001", "20001", "https://x/1", "One", RowStatus.INDEXED.name(), RowStatus.INDEXED.detail("10001")));
            ExcelHelper.appendRow(sheet, List.of("10002", "", "https://x/2", "Two", RowStatus.FAILED_INDEX.name(), RowStatus.FAILED_INDEX.detail("10002", "no new_id")));
            ExcelHelper.save(wb, file);
        }
        try (Workbook wb = ExcelHelper.openOrCreateWorkbook(file)) {
            Sheet sheet = ExcelHelper.getOrCreateSheet(wb, "remote_links", List.of("url", "title"));
            // Reopening must return the sheet already stored in the file, not add a second sheet
            // with the same name.
            assertSame(sheet, wb.getSheet("remote_links"));
            assertTrue(ExcelHelper.hasDataRows(wb));
            assertEquals(List.of("old_id", "new_id", "url", "title", "status", "status_detail"), ExcelHelper.readHeaders(sheet));
            // The first column is parsed with Long::valueOf and mapped to its row index; the
            // header sits at row 0, so 10001 and 10002 land on rows 1 and 2.
            Map<Long, Integer> rows = ExcelHelper.indexFirstColumn(sheet, Long::valueOf);
            assertEquals(Map.of(10001L, 1, 10002L, 2), rows);

            // Columns are addressed by zero-based index here: in the header order above, 4 is
            // status and 5 is status_detail.
            ExcelHelper.updateCell(sheet, 1, 4, RowStatus.UPDATED.name());
            ExcelHelper.updateCell(sheet, 1, 5, "x".repeat(40_000));
            assertEquals("UPDATED", ExcelHelper.readCell(sheet, 1, "status"));
            // 40,000 characters go in but 32,767 come back, the most text an Excel cell can hold,
            // so updateCell cuts long values.
            assertEquals(32_767, ExcelHelper.readCell(sheet, 1, "status_detail").length());
            Map<String, String> second = ExcelHelper.readRowColumns(sheet, 2, ExcelHelper.readHeaders(sheet));
            assertEquals("FAILED_INDEX", second.get("status"));
            // The FAILED_INDEX detail puts the id in quotes, then the reason, then a closing full
            // stop.
            assertEquals("Failed to index resource \"10002\": no new_id.", second.get("status_detail"));
            assertFalse(RowStatus.valueOf(second.get("status")).isUpdatable());
            // a row holding only old_id and status keeps each value under its own header
            ExcelHelper.updateCell(sheet, 3, 0, "10003");
            ExcelHelper.updateCell(sheet, 3, 4, RowStatus.UPDATED.name());
            // Cells that were never set are left out of the map rather than returned as empty
            // strings.
            assertEquals(Map.of("old_id", "10003", "status", "UPDATED"), ExcelHelper.readRowColumns(sheet, 3, ExcelHelper.readHeaders(sheet)));
        }
    }

    @Test
    void refusesExistingSheetWithoutRequiredColumns() {
        try (Workbook wb = ExcelHelper.createWorkbook()) {
            ExcelHelper.createSheet(wb, "links", List.of("url"));
            // The sheet already exists with only url, so asking for url and title raises
            // IndexingException instead of adding the missing column.
            assertThrows(IndexingException.class, () -> ExcelHelper.getOrCreateSheet(wb, "links", List.of("url", "title")));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void parsesMigrationFileNames() {
        assertEquals("ABC", ExcelHelper.projectKeyFrom("jira$ABC$10100$migration.xlsx"));
        assertEquals(10100L, ExcelHelper.dcProjectIdFrom("jira$ABC$10100$migration.xlsx"));
        // With underscores as separators, the key keeps its own underscores, and since no project
        // id is present the id parses as null.
        assertEquals("A_B", ExcelHelper.projectKeyFrom("jira_A_B_migration.xlsx"));
        assertNull(ExcelHelper.dcProjectIdFrom("jira_A_B_migration.xlsx"));
        // A non-numeric id segment, or an extra segment, means the name is not a migration file.
        assertFalse(ExcelHelper.isMigrationFile("jira$ABC$x1$migration.xlsx"));
        assertFalse(ExcelHelper.isMigrationFile("jira$A$B$1$migration.xlsx"));
    }
}
