/*
 * End-to-end tests that run the tool's command line in-process against the Jira DC and Jira Cloud
 * stub servers, then check the workbooks it writes and what the Cloud stub serves afterwards. Each
 * test gets new servers from start() and has them closed by stop(). index() builds the shared
 * index arguments from the properties files StandIns wrote, and rows() turns one sheet into old_id
 * → "status new_id" so a whole sheet can be compared with Map.of. Exit code 0 means success and 2
 * a usage or configuration error. Several tests run index first and then edit, reindex or update
 * the same work directory, so the order of steps inside a test matters.
 */
package com.dorlenex.oslc.app.jira_cloud.e2e;

import static com.dorlenex.oslc.app.jira_cloud.e2e.StandIns.basic;
import static com.dorlenex.oslc.app.jira_cloud.e2e.StandIns.get;
import static com.dorlenex.oslc.app.jira_cloud.e2e.StandIns.rows;
import static com.dorlenex.oslc.app.jira_cloud.e2e.StandIns.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.dorlenex.oslc.app.jira_cloud.core.config.RestConfig;
import com.dorlenex.oslc.app.jira_cloud.core.excel.ExcelHelper;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.MappingLoadException;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.RestIdMappingSource;
import com.dorlenex.oslc.app.jira_cloud.core.model.EntityType;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** index and update against the Jira Data Center and Jira Cloud stand-ins. */
class JiraCommandsTest {

    /**
     * Workbook names the index command writes into work for the projects ALPHA and BETA;
     * indexWritesOneWorkbookPerMigratedProject expects the same pattern for GAMMA.
     */
    private static final String ALPHA = "jira$ALPHA$10000$migration.xlsx";
    private static final String BETA = "jira$BETA$10001$migration.xlsx";

    /**
     * JUnit gives each test a new directory, so the servers' data copies, the properties files and
     * work are never shared between tests.
     */
    @TempDir
    Path dir;
    private StandIns standIns;
    private Path work;

    @BeforeEach
    void start() throws Exception {
        // With 0 polls the DC migration report is ready on the first request, so index runs that
        // fetch mappings from it don't wait; only the polling test restarts the servers with 2.
        standIns = new StandIns(dir).jira(0);
        // Not created here; projectWithoutCloudMappingIsSkipped accepts that it may still be
        // missing after a run.
        work = dir.resolve("work");
    }

    @AfterEach
    void stop() throws Exception {
        // Closes whatever standIns holds at the end, which is the replacement when
        // mappingServiceIsPolledUntilTheReportIsReady has swapped it.
        standIns.close();
    }

    /**
     * The extra options are appended after --dir. Without --idmappings, the mappings come from the
     * DC migration report, which is why the first test finds a mapping file in work.
     */
    private int index(String... more) {
        String[] args = { "index", "--cloud", standIns.file("cloud.properties"), "--rest", standIns.file("rest.properties"), "--dir", work.toString() };
        return run(java.util.stream.Stream.concat(java.util.Arrays.stream(args), java.util.Arrays.stream(more)).toArray(String[]::new));
    }

    @Test
    void indexWritesOneWorkbookPerMigratedProject() throws Exception {
        assertEquals(0, index("--all-projects"));

        // Each value is the status followed by the new id, for example 50001 indexed to 60001
        // gives "INDEXED 60001".
        assertEquals(Map.of("50001", "INDEXED 60001", "50003", "INDEXED 60003", "50004", "INDEXED 60004"), rows(work.resolve(ALPHA), "remote_links"));
        assertEquals(Map.of("1", "INDEXED 20000", "2", "INDEXED 20000"), rows(work.resolve(ALPHA), "project_associations"));
        assertEquals(Map.of("10200", "INDEXED 40200"), rows(work.resolve(ALPHA), "gc_versions"));
        // Only the number of rows is checked for this sheet.
        assertEquals(2, rows(work.resolve(ALPHA), "linktype_deliverables").size());
        // a remote link the mapping does not know is indexed as failed
        assertEquals(Map.of("50010", "INDEXED 60010", "50011", "FAILED_INDEX "), rows(work.resolve(BETA), "remote_links"));
        // the project without a Cloud mapping gets no workbook; the mapping service's CSV is kept
        assertFalse(Files.exists(work.resolve("jira$GAMMA$10002$migration.xlsx")));
        assertTrue(RestIdMappingSource.findLatestMappingFile(work).isPresent());
    }

    @Test
    void indexThroughTheDatabaseGivesTheSameWorkbooks() throws Exception {
        // The start and stop scripts of the database cluster, resolved against the stubs
        // directory.
        Path scripts = StandIns.STUBS.resolve("jira-dc/db").toAbsolutePath();
        // assumeTrue skips the test instead of failing it when no
        // /usr/lib/postgresql/<version>/bin/initdb is executable.
        assumeTrue(Files.isDirectory(Path.of("/usr/lib/postgresql")) && Files.list(Path.of("/usr/lib/postgresql"))
                .anyMatch(version -> Files.isExecutable(version.resolve("bin/initdb"))), "PostgreSQL (initdb) is not installed");
        // Created outside @TempDir, so the finally block must delete it itself.
        Path cluster = Files.createTempDirectory("jira-dc-db");
        Files.setPosixFilePermissions(cluster, PosixFilePermissions.fromString("rwxr-xr-x"));
        int port;
        // Binding port 0 lets the OS choose a free port. The socket is closed right away, so
        // start-db.sh can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        try {
            // start-db.sh gets the cluster data directory and the port, and the test needs exit
            // code 0 from it.
            assertEquals(0, new ProcessBuilder("bash", scripts.resolve("start-db.sh").toString(), cluster.resolve("pg").toString(),
                    String.valueOf(port)).inheritIO().start().waitFor());
            standIns.write("db.properties", "db.url=jdbc:postgresql://localhost:" + port + "/jiradc", "db.username=postgres",
                    "db.password=postgres", "db.dialect=postgresql");
            String csv = StandIns.SAMPLES.resolve("id-mappings.csv").toString();
            // The database run writes into dir/db while the REST run below writes into work. Both
            // use the same CSV, so the only difference is where the data is read from.
            assertEquals(0, run("index", "--cloud", standIns.file("cloud.properties"), "--db", standIns.file("db.properties"),
                    "--idmappings", csv, "--all-projects", "--dir", dir.resolve("db").toString()));
            assertEquals(0, index("--all-projects", "--idmappings", csv));
            // Compares the four sheets of both workbooks one by one; the message names the
            // workbook and sheet that differ.
            for (String sheet : new String[] { "remote_links", "project_associations", "gc_versions", "linktype_deliverables" }) {
                for (String book : new String[] { ALPHA, BETA }) {
                    assertEquals(rows(work.resolve(book), sheet), rows(dir.resolve("db").resolve(book), sheet), book + " " + sheet);
                }
            }
            // Without this, two empty workbooks would pass the comparison loop; ALPHA must really
            // have its three remote links.
            assertEquals(3, rows(dir.resolve("db").resolve(ALPHA), "remote_links").size());
        } finally {
            // Runs even when the start script or an assertion failed. Its exit code is not
            // checked.
            new ProcessBuilder("bash", scripts.resolve("stop-db.sh").toString(), cluster.resolve("pg").toString()).inheritIO().start().waitFor();
            try (var files = Files.walk(cluster)) {
                // Reverse order visits children before their parents, so files are deleted before
                // the directories holding them.
                files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }

    @Test
    void projectWithoutCloudMappingIsSkipped() throws Exception {
        // Only GAMMA is indexed, with mappings from the sample CSV instead of the DC report.
        assertEquals(0, index("--projects", "GAMMA", "--idmappings", StandIns.SAMPLES.resolve("id-mappings.csv").toString()));
        // Passes when work was never created or is empty.
        assertFalse(Files.exists(work) && Files.list(work).findAny().isPresent());
    }

    @Test
    void reindexRefreshesChangedMappingsAndKeepsUpdatedRows() throws Exception {
        // Works on a copy, so the edit below leaves the sample CSV unchanged.
        Path csv = dir.resolve("mappings.csv");
        Files.copy(StandIns.SAMPLES.resolve("id-mappings.csv"), csv);
        assertEquals(0, index("--all-projects", "--idmappings", csv.toString()));
        try (Workbook wb = ExcelHelper.openWorkbook(work.resolve(ALPHA))) {
            // Writes UPDATED into the second data row by cell position (row 0 is the header, which
            // is why rows() starts at 1); the final assertion shows this is the status cell of
            // 50003.
            ExcelHelper.updateCell(wb.getSheet("remote_links"), 2, 6, "UPDATED");
            ExcelHelper.save(wb, work.resolve(ALPHA));
        }
        // Repoints remote link 50001 from 60001 to 60099 in the mapping CSV.
        Files.writeString(csv, Files.readString(csv).replace("jira:remoteLink,50001,60001", "jira:remoteLink,50001,60099"));

        // Neither --all-projects nor --projects is given, yet this reindex returns 0 and refreshes
        // ALPHA's existing workbook.
        assertEquals(0, index("--idmappings", csv.toString()));

        // The changed mapping is marked CHANGED with its new id, the row updated by hand keeps
        // UPDATED, and the untouched row stays INDEXED.
        assertEquals(Map.of("50001", "CHANGED 60099", "50003", "UPDATED 60003", "50004", "INDEXED 60004"), rows(work.resolve(ALPHA), "remote_links"));
    }

    @Test
    void mappingServiceIsPolledUntilTheReportIsReady() throws Exception {
        // Closes the default servers first, then starts a DC whose report becomes ready only after
        // two polls.
        standIns.close();
        standIns = new StandIns(dir).jira(2);
        // Reads the DC URL and credentials from the rest.properties that jira(2) has just
        // rewritten.
        RestConfig dc = RestConfig.from(dir.resolve("rest.properties"));
        // an interrupted thread skips the 10 s pauses between the polls
        Thread.currentThread().interrupt();
        try {
            // The Cloud stub's URL is passed as the cloud site, which matches the migration's
            // cloudSiteUrl in the DC data; load polls until the report is ready and stores its CSV
            // in work.
            Map<EntityType, Map<Long, Long>> mappings = new RestIdMappingSource(dc, standIns.cloud.baseUri().toString(), work).load();
            assertEquals(60010L, mappings.get(EntityType.REMOTE_LINK).get(50010L));
            assertTrue(RestIdMappingSource.findLatestMappingFile(work).isPresent());
            // a cloud site without a migration is an error, retried, then reported
            assertThrows(MappingLoadException.class, () -> new RestIdMappingSource(dc, "http://unknown.example", work).load());
        } finally {
            // Clears the interrupt flag even when an assertion failed, so it does not carry into
            // the rest of the JUnit run.
            Thread.interrupted();
        }
    }

    @Test
    void updateVerifiesThenPushesRemoteLinksToCloud() throws Exception {
        String csv = StandIns.SAMPLES.resolve("id-mappings.csv").toString();
        assertEquals(0, index("--all-projects", "--idmappings", csv));
        // The Cloud stub's remote link 60001 on issue 30100; its body is compared before and after
        // each update.
        String cloudLink = standIns.cloud.baseUri() + "/rest/api/3/issue/30100/remotelink/60001";
        // Basic credentials matching rest.username and rest.token in cloud.properties.
        String before = get(cloudLink, basic("migrator@example.com", "cloud-token"));

        // --verify: validates and logs, changes neither the workbooks nor Cloud
        assertEquals(0, run("update", "--cloud", standIns.file("cloud.properties"), "--dir", work.toString(), "--all-projects", "--verify", "--idmappings", csv));
        // The workbook still shows the status written by index.
        assertEquals("INDEXED 60001", rows(work.resolve(ALPHA), "remote_links").get("50001"));
        assertEquals(before, get(cloudLink, basic("migrator@example.com", "cloud-token")));

        // Takes the projects as one comma-separated value and no --idmappings, so it works from
        // the workbooks alone.
        assertEquals(0, run("update", "--cloud", standIns.file("cloud.properties"), "--dir", work.toString(), "--projects", "ALPHA,BETA"));
        assertEquals(Map.of("50001", "UPDATED 60001", "50003", "UPDATED 60003", "50004", "UPDATED 60004"), rows(work.resolve(ALPHA), "remote_links"));
        // A row that failed indexing is left as it is by update.
        assertEquals("FAILED_INDEX ", rows(work.resolve(BETA), "remote_links").get("50011"));
        String after = get(cloudLink, basic("migrator@example.com", "cloud-token"));
        // After the update the link body holds the broker proxy URL with source=30100.
        assertTrue(after.contains(StandIns.BROKER_URL + "/proxy/link?source=30100"), after);
        // Update also writes a properties file of link-type deliverables into work.
        assertTrue(Files.readString(work.resolve("linkType_20000_deliverables.properties")).contains("TESTED_BY_TEST_CASE=FOUND_IN"));
    }

    @Test
    void updateWithoutProjectsIsAUsageError() {
        // Without --projects or --all-projects, update returns exit code 2.
        assertEquals(2, run("update", "--cloud", standIns.file("cloud.properties"), "--dir", work.toString()));
    }
}
