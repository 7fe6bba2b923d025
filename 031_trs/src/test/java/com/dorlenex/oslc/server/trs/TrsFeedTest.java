/*
 * Drives a TRS process feed over HTTP against the shared TrsTestServer. The tests run in a fixed
 * order because each builds on the server state the previous one left. The first starts a rebuild
 * and polls until the base is served. The second stores three resource events and reads the change
 * log from its newest page back to the previous one. The third forces a rebase and checks the base
 * against those events, and the fourth downloads every page as a zip. The last uses its own
 * FileTrsStore, so it shares nothing with the server.
 */
package com.dorlenex.oslc.server.trs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.store.FileTrsStore;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.ResourceFactory;
import org.apache.jena.rdf.model.Statement;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The feed a TRS consumer reads: built by the rebuild process, the base paged, the application's resource events
 * exposed in the change log (newest first, paged backwards), a rebase folding them into the base, the zip download.
 */
@Order(1)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TrsFeedTest {

    /**
     * Namespace from which every trs: property below is built.
     */
    static final String TRS = "http://open-services.net/ns/core/trs#";
    static final Property MEMBER = ResourceFactory.createProperty("http://www.w3.org/2000/01/rdf-schema#member");
    static final Property NEXT_PAGE = ResourceFactory.createProperty("http://www.w3.org/ns/ldp#nextPage");
    static final Property CUTOFF = ResourceFactory.createProperty(TRS, "cutoffEvent");
    static final Property CHANGE = ResourceFactory.createProperty(TRS, "change");
    static final Property CHANGED = ResourceFactory.createProperty(TRS, "changed");
    static final Property ORDER = ResourceFactory.createProperty(TRS, "order");
    static final Property PREVIOUS = ResourceFactory.createProperty(TRS, "previous");

    /**
     * Fails with the response body as the message unless the status is 200, then parses RDF/XML
     * with the response URI as base, so relative page references become absolute URIs.
     */
    static Model rdf(HttpResponse<byte[]> response) {
        assertEquals(200, response.statusCode(), () -> new String(response.body()));
        Model model = ModelFactory.createDefaultModel();
        model.read(new ByteArrayInputStream(response.body()), response.uri().toString(), "RDF/XML");
        return model;
    }

    /**
     * First object of the property anywhere in the model, as text; empty when the property is
     * absent, which is what ends the paging loop in base.
     */
    static Optional<String> value(Model model, Property property) {
        return model.listObjectsOfProperty(property).toList().stream().findFirst().map(RDFNode::toString);
    }

    /**
     * Follows ldp:nextPage from the first base page, at page size 4, until a page has no next
     * link, asserting no page exceeds four members. Members go into a sorted set with the host
     * prefix removed, so the seed of type 1 and id pa1-r1 is kept as "1/pa1-r1", the form
     * TestTrsService builds.
     */
    static Set<String> base(TrsTestServer server) throws Exception {
        Set<String> members = new TreeSet<>();
        Optional<String> page = Optional.of("/process/trs/base?oslc.pageSize=4");
        while (page.isPresent()) {
            Model model = rdf(server.send("GET", page.get(), TrsTestServer.USER));
            List<RDFNode> pageMembers = model.listObjectsOfProperty(MEMBER).toList();
            assertTrue(pageMembers.size() <= 4);
            pageMembers.forEach(member -> members.add(member.toString().replace("http://example.com/", "")));
            page = value(model, NEXT_PAGE);
        }
        return members;
    }

    /**
     * Must run first: it creates the base that every later test reads.
     */
    @Test
    @Order(1)
    void rebuildThenBasePages() throws Exception {
        TrsTestServer server = TrsTestServer.get();
        // no base yet: the feed is unavailable
        assertEquals(503, server.send("GET", "/process/trs", TrsTestServer.USER).statusCode());
        // no functional user: the process cannot start
        server.send("DELETE", "/trs/user", TrsTestServer.ADMIN);
        // The functional user was just deleted, so the rebuild is refused with 412; setting the
        // user makes the same request succeed.
        assertEquals(412, server.send("POST", "/trs/feed/process/rebuild", TrsTestServer.ADMIN).statusCode());
        assertEquals(200, server.send("PUT", "/trs/user?identifier=" + TrsTestServer.TRS_USER, TrsTestServer.ADMIN).statusCode());
        assertEquals(200, server.send("POST", "/trs/feed/process/rebuild", TrsTestServer.ADMIN).statusCode());
        // The rebuild runs in the background, so the loop polls up to 100 times at 100 ms, about
        // ten seconds, until the base answers 200.
        for (int i = 0; i < 100 && server.send("GET", "/process/trs/base", TrsTestServer.USER).statusCode() != 200; i++) {
            Thread.sleep(100);
        }
        // The process feed's collector has project-area type 0, so each project area appears as
        // 0/id beside its two resources of type 1.
        assertEquals(Set.of("0/pa1", "1/pa1-r1", "1/pa1-r2", "0/pa2", "1/pa2-r1", "1/pa2-r2"), base(server));
        Model firstPage = rdf(server.send("GET", "/process/trs/base", TrsTestServer.USER));
        // No change events exist yet, so the cutoff event is rdf:nil.
        assertEquals(Optional.of("http://www.w3.org/1999/02/22-rdf-syntax-ns#nil"), value(firstPage, CUTOFF));
    }

    @Test
    @Order(2)
    void eventsPageThroughTheChangeLogNewestFirst() throws Exception {
        TrsTestServer server = TrsTestServer.get();
        // The events go straight into the controller's event store, without HTTP. The resource map
        // is edited to match, so the rebase in the next test collects the same state the events
        // describe.
        server.controller.getResourceEventStore().store(ResourceEvent.Type.CREATED.of(ResourceSeed.of("pa1-r3", 1, Optional.of("pa1"))),
                ResourceEvent.Type.MODIFIED.of(ResourceSeed.of("pa1-r1", 1, Optional.of("pa1"))),
                ResourceEvent.Type.DELETED.of(ResourceSeed.of("pa2-r2", 1, Optional.of("pa2"))));
        server.resources.get("pa1").add("pa1-r3");
        server.resources.get("pa2").remove("pa2-r2");
        // the events are stored asynchronously, then exposed by the next read of the feed
        Model trs = rdf(server.send("GET", "/process/trs?oslc.pageSize=2", TrsTestServer.USER));
        // Polls up to 50 times at 100 ms until the newest change-log page shows a change.
        for (int i = 0; i < 50 && trs.listObjectsOfProperty(CHANGE).toList().isEmpty(); i++) {
            Thread.sleep(100);
            trs = rdf(server.send("GET", "/process/trs?oslc.pageSize=2", TrsTestServer.USER));
        }
        List<String> changes = new ArrayList<>();
        Optional<String> previous = value(trs, PREVIOUS);
        // With page size 2 and three events, the newest page holds two changes and links to a
        // previous page that holds the third and has no previous link of its own.
        assertEquals(2, trs.listObjectsOfProperty(CHANGE).toList().size());
        Model latest = trs;
        // Each change is kept as "order URI"; sorting these strings orders them by number here
        // only because every order is a single digit.
        latest.listStatements(null, ORDER, (RDFNode) null).forEach(s -> changes.add(s.getInt() + " " + latest.getProperty(s.getSubject(), CHANGED).getObject()));
        assertTrue(previous.isPresent());
        Model older = rdf(server.send("GET", previous.get(), TrsTestServer.USER));
        assertNull(older.getProperty(null, PREVIOUS));
        older.listStatements(null, ORDER, (RDFNode) null).forEach(s -> changes.add(s.getInt() + " " + older.getProperty(s.getSubject(), CHANGED).getObject()));
        changes.sort(null);
        // Orders 1 to 3 follow the order in which the events were stored: created, modified,
        // deleted.
        assertEquals(List.of("1 http://example.com/1/pa1-r3", "2 http://example.com/1/pa1-r1", "3 http://example.com/1/pa2-r2"), changes);
    }

    @Test
    @Order(3)
    void rebaseFoldsTheChangeLogIntoTheBase() throws Exception {
        TrsTestServer server = TrsTestServer.get();
        // Makes the next feed read see the base as outdated exactly once; the assertions that
        // follow read the rebased base without polling.
        TrsTestServer.ProcessTrsService.OUTDATED.set(true);
        rdf(server.send("GET", "/process/trs", TrsTestServer.USER));
        // Against the first base, pa1-r3 is added and pa2-r2 is gone, as the stored events say.
        assertEquals(Set.of("0/pa1", "1/pa1-r1", "1/pa1-r2", "1/pa1-r3", "0/pa2", "1/pa2-r1"), base(server));
        Model firstPage = rdf(server.send("GET", "/process/trs/base", TrsTestServer.USER));
        Statement cutoff = firstPage.listStatements(null, CUTOFF, (RDFNode) null).next();
        // Once rebased, the cutoff names the last change event instead of rdf:nil.
        assertFalse(cutoff.getObject().toString().endsWith("#nil"), "the cutoff is the last change event");
    }

    @Test
    @Order(4)
    void downloadZipsEveryPage() throws Exception {
        TrsTestServer server = TrsTestServer.get();
        // A path ending in /download makes send ask for application/zip.
        HttpResponse<byte[]> response = server.send("GET", "/process/trs/download", TrsTestServer.ADMIN);
        assertEquals(200, response.statusCode());
        assertTrue(response.headers().firstValue("Content-Disposition").orElseThrow().startsWith("attachment; filename=TrsFeed_process_"));
        List<String> entries = new ArrayList<>();
        String basePage = null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.body()))) {
            // readAllBytes on a ZipInputStream stops at the end of the current entry, so each
            // content belongs to the entry just named.
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.add(entry.getName());
                String content = new String(zip.readAllBytes());
                if (entry.getName().startsWith("base/")) {
                    basePage = content;
                }
            }
        }
        // The order is exact: one base page, one change-log page, then the statistics entry.
        assertEquals(List.of("base/page_1.xml", "changelog/page_1.xml", "zstats.log"), entries);
        // The zipped base page includes pa1-r3, so the download reflects the rebased base.
        assertTrue(basePage.contains("http://example.com/1/pa1-r3"), basePage);
    }

    @Test
    @Order(5)
    void purgingTwiceKeepsTheEventsAfterTheOrder() throws Exception {
        // Its own store in a fresh temporary directory, so the shared server's feed is untouched.
        FileTrsStore store = new FileTrsStore(URI.create("http://jazz.net/ns/process#"), Files.createTempDirectory("oslc-trs-purge").toFile());
        // The function receives the consumer that takes the events; the four CREATED events are
        // pushed in order, and the null return is not used here.
        store.pushResourceEvents(consumer -> {
            List.of("r1", "r2", "r3", "r4").forEach(id -> consumer.accept(ResourceEvent.Type.CREATED.of(ResourceSeed.of(id, 1, Optional.of("pa1")))));
            return null;
        });
        // Expecting [3, 4] afterwards means these two calls together remove the events of orders 1
        // and 2, and that an earlier purge does not keep a later one from removing more.
        store.removeChangeEventSeedsBefore(1);
        store.removeChangeEventSeedsBefore(2);
        List<Integer> orders = new ArrayList<>();
        // Both bounds empty, so every remaining seed is collected.
        store.collectChangeEventSeeds(Optional.empty(), Optional.empty(), event -> orders.add(event.getOrder()));
        assertEquals(List.of(3, 4), orders);
    }
}
