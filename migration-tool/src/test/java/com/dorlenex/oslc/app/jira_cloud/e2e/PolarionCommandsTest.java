/*
 * End-to-end tests of index-polarion and update-polarion against the Polarion stub, reached over
 * OSLC for work items and over GWT-RPC for project associations. Each test opens its own StandIns
 * in try-with-resources. index-polarion writes a polarion_<PROJECT>_migration.xlsx per project
 * under work, and update-polarion reads those workbooks back. Results are checked in the
 * workbooks, in the files written beside them and in the stub's stored state, read with plain GETs
 * and with associationUrls.
 */
package com.dorlenex.oslc.app.jira_cloud.e2e;

import static com.dorlenex.oslc.app.jira_cloud.e2e.StandIns.get;
import static com.dorlenex.oslc.app.jira_cloud.e2e.StandIns.rows;
import static com.dorlenex.oslc.app.jira_cloud.e2e.StandIns.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.config.PolarionConfig;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.PolarionAssociationsClient;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionAssociation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** index-polarion and update-polarion against the Polarion stand-in (OSLC and GWT-RPC). */
class PolarionCommandsTest {

    @TempDir
    Path dir;

    /**
     * Always updates every project found in the work directory; any extra options go after the
     * fixed ones.
     */
    private int update(StandIns standIns, Path work, String... more) {
        String[] args = { "update-polarion", "--polarion", standIns.file("polarion.properties"), "--cloud", standIns.file("cloud.properties"),
            "--dir", work.toString(), "--all-projects" };
        return run(java.util.stream.Stream.concat(java.util.Arrays.stream(args), java.util.Arrays.stream(more)).toArray(String[]::new));
    }

    /**
     * Reads the stored associations with the tool's own GWT-RPC client, logged in with
     * polarion.properties; try-with-resources closes the client after one load.
     */
    private static List<String> associationUrls(StandIns standIns, String project) throws Exception {
        try (PolarionAssociationsClient client = PolarionAssociationsClient.login(PolarionConfig.from(Path.of(standIns.file("polarion.properties"))))) {
            return client.load(project).associations().stream().map(PolarionAssociation::url).toList();
        }
    }

    @Test
    void indexThenUpdateRepointsLinksAndAssociations() throws Exception {
        Path work = dir.resolve("work");
        try (StandIns standIns = new StandIns(dir).polarion()) {
            // dc.properties points at DC_URL, where no server is started; the index only compares
            // link targets with it.
            assertEquals(0, run("index-polarion", "--polarion", standIns.file("polarion.properties"), "--rest", standIns.file("dc.properties"),
                    "--idmappings", StandIns.SAMPLES.resolve("id-mappings.csv").toString(), "--all-projects", "--dir", work.toString()));
            Path drive = work.resolve("polarion_DRIVE_migration.xlsx");
            // three links to Jira DC over two query pages; the link to ELM is not indexed
            assertEquals(3, rows(drive, "links").size());
            assertEquals(Map.of(StandIns.DC_URL + "/rest/oslc/1.0/cm/serviceProviders/10000", "INDEXED 20000",
                    StandIns.DC_URL + "/rest/oslc/1.0/cm/serviceProviders/10001", "INDEXED 20001"), rows(drive, "associations"));
            // Takes the first association of BODY, so it relies on that sheet having at least one
            // row; its mapping is unknown, so the value is FAILED_INDEX with an empty new id.
            assertEquals("FAILED_INDEX ", rows(work.resolve("polarion_BODY_migration.xlsx"), "associations").values().iterator().next());
            String item = standIns.polarion.baseUrl() + "/oslc/services/projects/DRIVE/workitems/DRIVE-1";
            // Uses the bearer token written into polarion.properties.
            String before = get(item, "Bearer polarion-pat");

            // --verify: nothing saved, the associations that would be saved are written beside the workbook
            assertEquals(0, update(standIns, work, "--verify"));
            assertEquals(before, get(item, "Bearer polarion-pat"));
            // The XML written by --verify already lists the broker provider 20001 that would be
            // saved.
            assertTrue(Files.readString(work.resolve("polarion_DRIVE_serviceproviders.xml")).contains(StandIns.BROKER_URL + "/cm/provider/20001"));
            // After --verify the stub's associations still point at the DC service provider.
            assertTrue(associationUrls(standIns, "DRIVE").contains(StandIns.DC_URL + "/rest/oslc/1.0/cm/serviceProviders/10000"));

            assertEquals(0, update(standIns, work));
            assertTrue(rows(drive, "links").values().stream().allMatch(s -> s.startsWith("UPDATED")));
            assertTrue(rows(drive, "associations").values().stream().allMatch(s -> s.startsWith("UPDATED")));
            String after = get(item, "Bearer polarion-pat");
            assertTrue(after.contains(StandIns.BROKER_URL + "/cm/change-request/ALPHA-1"), after);
            // Both DC associations are replaced by broker providers, and the association that does
            // not point to DC stays, last in the list.
            assertEquals(List.of(StandIns.BROKER_URL + "/cm/provider/20000", StandIns.BROKER_URL + "/cm/provider/20001",
                    "http://localhost:8082/qm/oslc/contexts/_qmBrakes/services.xml"), associationUrls(standIns, "DRIVE"));
        }
    }

    @Test
    void unknownProjectIsAConfigurationError() throws Exception {
        try (StandIns standIns = new StandIns(dir).polarion()) {
            // Asks for project NOPE, which the Polarion data does not have, so the run ends with
            // exit code 2.
            assertEquals(2, run("index-polarion", "--polarion", standIns.file("polarion.properties"), "--rest", standIns.file("dc.properties"),
                    "--resource-types", "links", "--projects", "NOPE", "--dir", dir.resolve("work").toString()));
        }
    }
}
