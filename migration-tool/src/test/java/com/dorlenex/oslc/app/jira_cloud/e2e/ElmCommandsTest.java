/*
 * Runs index-elm and then update-elm as real commands against the ELM server that StandIns starts.
 * The index step writes one workbook per project area or configuration into the work directory.
 * Each update changes the server, and the test checks both the status column read back through
 * rows and the server's resources, fetched with OAuth-signed GETs. The second test shows that a
 * wrong consumer secret still exits with 0 but writes no workbook.
 */
package com.dorlenex.oslc.app.jira_cloud.e2e;

import static com.dorlenex.oslc.app.jira_cloud.e2e.StandIns.get;
import static com.dorlenex.oslc.app.jira_cloud.e2e.StandIns.rows;
import static com.dorlenex.oslc.app.jira_cloud.e2e.StandIns.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.app.jira_cloud.core.util.OAuthSigner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** index-elm and update-elm against the ELM stand-in (two-legged OAuth). */
class ElmCommandsTest {

    /**
     * Workbook file names that index-elm writes into the work directory; the tests open them to
     * read the status column.
     */
    private static final String CCM = "elm$ccm$Brakes$_ccmBrakes$migration.xlsx";
    private static final String GC = "elm$gc$Cars$_gcCars$migration.xlsx";

    @TempDir
    Path dir;

    private int indexElm(StandIns standIns, Path work) {
        return run("index-elm", "--elm", standIns.file("elm.properties"), "--rest", standIns.file("dc.properties"),
                "--idmappings", StandIns.SAMPLES.resolve("id-mappings.csv").toString(), "--dir", work.toString());
    }

    /**
     * Every update targets all projects; extra flags such as --verify are appended after the fixed
     * arguments.
     */
    private int updateElm(StandIns standIns, Path work, String... more) {
        String[] args = { "update-elm", "--elm", standIns.file("elm.properties"), "--cloud", standIns.file("cloud.properties"),
            "--dir", work.toString(), "--all-projects" };
        return run(java.util.stream.Stream.concat(java.util.Arrays.stream(args), java.util.Arrays.stream(more)).toArray(String[]::new));
    }

    /** A resource of the stand-in, read with a signed request. */
    private static String read(StandIns standIns, String path) throws Exception {
        String url = standIns.elm.baseUrl() + path;
        // Signs the GET with the consumer key and the correct secret, and passes the resulting
        // Authorization header to get.
        return get(url, new OAuthSigner("migration-tool", "elm-secret").authorize("GET", url));
    }

    @Test
    void indexThenUpdateRepointsLinksAssociationsAndDeliverables() throws Exception {
        Path work = dir.resolve("work");
        try (StandIns standIns = new StandIns(dir).elm("elm-secret")) {
            // an app url key whose ID has a dot is ignored, not taken for a duplicate ID
            Files.writeString(Path.of(standIns.file("elm.properties")), "elm.app.rm.v2.url=http://localhost:1/rm\n", StandardOpenOption.APPEND);
            assertEquals(0, indexElm(standIns, work));
            // the third work item is on the second query page; the link to another ELM resource is not indexed
            assertEquals(3, rows(work.resolve(CCM), "links").size());
            assertEquals("INDEXED 20000", rows(work.resolve(CCM), "project_associations").values().iterator().next());
            // a project area linked to a project without Cloud mapping; a GC release without one
            assertEquals("FAILED_INDEX ", rows(work.resolve("elm$ccm$Legacy_Tools$_ccmLegacy$migration.xlsx"), "project_associations").values().iterator().next());
            String gc = standIns.elm.baseUrl() + "/gc/resource/";
            // Keys join the resource URL and an ID with "|". The entry with ID 10299 fails
            // indexing and keeps an empty status after "FAILED_INDEX".
            assertEquals(Map.of(gc + "gc-1|10200", "INDEXED 40200", gc + "gc-2|10210", "INDEXED 40210", gc + "gc-2|10299", "FAILED_INDEX "),
                    rows(work.resolve(GC), "global_configurations"));
            // Taken before the --verify run so the test can show that verify leaves the resource
            // unchanged.
            String wi1 = read(standIns, "/ccm/resource/wi-1");

            // --verify exits with 0, changes nothing on the server and leaves every link row at
            // INDEXED.
            assertEquals(0, updateElm(standIns, work, "--verify"));
            assertEquals(wi1, read(standIns, "/ccm/resource/wi-1"));
            assertTrue(rows(work.resolve(CCM), "links").values().stream().allMatch(s -> s.startsWith("INDEXED")));

            // The real update moves every link row to UPDATED and swaps the Data Center URLs for
            // broker URLs.
            assertEquals(0, updateElm(standIns, work));
            assertTrue(rows(work.resolve(CCM), "links").values().stream().allMatch(s -> s.startsWith("UPDATED")));
            String updated = read(standIns, "/ccm/resource/wi-1");
            assertTrue(updated.contains(StandIns.BROKER_URL + "/cm/change-request/ALPHA-2"), updated);
            assertFalse(updated.contains(StandIns.DC_URL), updated);
            String links = read(standIns, "/ccm/process/project-areas/_ccmBrakes/links");
            assertTrue(links.contains(StandIns.BROKER_URL + "/cm/provider/20000"), links);
            assertFalse(links.contains(StandIns.DC_URL + "/rest/oslc/1.0/cm/serviceProviders/10000"), links);
            String gc2 = read(standIns, "/gc/resource/gc-2");
            // The deliverable that failed indexing keeps its old reference, next to the repointed
            // one.
            assertTrue(gc2.contains(StandIns.BROKER_URL + "/cm/deliverable/40210") && gc2.contains("deliverable/10299"), gc2);

            // a second run finds nothing left to change
            assertEquals(0, updateElm(standIns, work));
            assertEquals(updated, read(standIns, "/ccm/resource/wi-1"));
        }
    }

    @Test
    void wrongConsumerSecretIndexesNothing() throws Exception {
        Path work = dir.resolve("work");
        // Built with a secret the server does not accept, so the signed requests fail.
        try (StandIns standIns = new StandIns(dir).elm("not-the-secret")) {
            assertEquals(0, indexElm(standIns, work));
            // The index run still exits with 0 but writes no .xlsx file into the work directory.
            assertFalse(Files.list(work).anyMatch(f -> f.getFileName().toString().endsWith(".xlsx")));
        }
    }
}
