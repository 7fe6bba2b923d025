/*
 * Exercises feed administration on the shared TRS test server. The setup sets the functional user,
 * rebuilds the cm feed and waits until its base is served. The tests share that server's state:
 * validation and the repair job change cmResources and append to the change log. For that reason
 * the assertions compare the change list before and after each step rather than its absolute
 * contents.
 */
package com.dorlenex.oslc.server.trs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.ResourceFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/**
 * The administration of a feed: its functional user, the rebuild, a validation concluded by the administrator, the
 * nightly repair job, and the refusals (no administrator, unknown feed, missing scope).
 */
@Order(2)
class TrsAdminTest {

    /**
     * Properties read from feed and status resources; dcterms:identifier carries either the user
     * id or the process state, and the two counts live in the trs namespace.
     */
    static final String TRS = "http://www.dorlenex.com/ns/trs#";
    static final Property IDENTIFIER = ResourceFactory.createProperty("http://purl.org/dc/terms/identifier");
    static final Property CREATIONS = ResourceFactory.createProperty(TRS, "creationsCount");
    static final Property DELETIONS = ResourceFactory.createProperty(TRS, "deletionsCount");

    static TrsTestServer server;

    @BeforeAll
    static void buildCmFeed() throws Exception {
        server = TrsTestServer.get();
        assertEquals(200, server.send("PUT", "/trs/user?identifier=" + TrsTestServer.TRS_USER, TrsTestServer.ADMIN).statusCode());
        assertEquals(200, server.send("POST", "/trs/feed/cm/rebuild", TrsTestServer.ADMIN).statusCode());
        // the rebuild thread collects once the request that started it has ended, still as the functional user
        Thread.sleep(200);
        // Counts down the server's cmRequestEnded latch, marking the end of the request that
        // started the rebuild.
        server.cmRequestEnded.countDown();
        // Polls at most 100 times, 100 ms apart, so for roughly 10 seconds, until the base answers
        // 200.
        for (int i = 0; i < 100 && server.send("GET", "/cm/trs/base", TrsTestServer.USER).statusCode() != 200; i++) {
            Thread.sleep(100);
        }
        // The first collection ran as the functional user set above, not as the administrator who
        // asked for the rebuild.
        assertEquals(TrsTestServer.TRS_USER, server.cmCollectingUsers.get(0));
    }

    /** The changed resources of the change log of the cm feed, oldest first. */
    static List<String> changes() throws Exception {
        Model trs = TrsFeedTest.rdf(server.send("GET", "/cm/trs", TrsTestServer.USER));
        List<String> changes = new ArrayList<>();
        trs.listStatements(null, TrsFeedTest.ORDER, (RDFNode) null)
                .forEach(s -> changes.add(s.getInt() + " " + trs.getProperty(s.getSubject(), TrsFeedTest.CHANGED).getObject()));
        changes.sort(null);
        return changes.stream().map(change -> change.substring(change.indexOf(' ') + 1).replace("http://example.com/", "")).toList();
    }

    @Test
    void functionalUserIsManagedByAdministrators() throws Exception {
        Model user = TrsFeedTest.rdf(server.send("GET", "/trs/user", TrsTestServer.ADMIN));
        assertEquals(Optional.of(TrsTestServer.TRS_USER), TrsFeedTest.value(user, IDENTIFIER));
        // Setting a user with no matching person is refused with 412.
        assertEquals(412, server.send("PUT", "/trs/user?identifier=nobody", TrsTestServer.ADMIN).statusCode());
        assertEquals(403, server.send("GET", "/trs/user", TrsTestServer.USER).statusCode());
        assertEquals(403, server.send("POST", "/trs/feed/cm/validate", TrsTestServer.USER).statusCode());
        assertEquals(404, server.send("POST", "/trs/feed/unknown/validate", TrsTestServer.ADMIN).statusCode());
        // A project-area validation without project areas, and a forced update in the form given
        // here, are both refused with 400.
        assertEquals(400, server.send("POST", "/trs/feed/cm/validate/project-areas", TrsTestServer.ADMIN).statusCode());
        assertEquals(400, server.send("POST", "/trs/feed/cm/forceUpdate?p=pa1&p=pa2", TrsTestServer.ADMIN).statusCode());
    }

    @Test
    void feedsAreListedInJson() throws Exception {
        // Asks for JSON with its own request, then checks that the prefixed status property and
        // the feed title appear in the body.
        HttpResponse<String> feeds = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.base + "/trs/feed"))
                .header("Accept", "application/json").header("X-Test-User", TrsTestServer.ADMIN).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, feeds.statusCode(), feeds.body());
        assertTrue(feeds.body().contains("\"dorlenex_trs:feedStatus\"") && feeds.body().contains("\"cm feed\""), feeds.body());
    }

    @Test
    void validationFindsTheDifferencesAndTheConclusionPublishesThem() throws Exception {
        // One resource is added and one removed, so the validation should report exactly one
        // creation and one deletion.
        server.cmResources.get("pa1").add("pa1-c9");
        server.cmResources.get("pa2").remove("pa2-c1");
        List<String> before = changes();
        assertEquals(200, server.send("POST", "/trs/feed/cm/validate", TrsTestServer.ADMIN).statusCode());
        Model status = TrsFeedTest.rdf(server.send("GET", "/trs/feed/cm/process/cm/status", TrsTestServer.ADMIN));
        // Polls at most 100 times while the process state is still RUNNING.
        for (int i = 0; i < 100 && TrsFeedTest.value(status, IDENTIFIER).orElse("").equals("RUNNING"); i++) {
            Thread.sleep(100);
            status = TrsFeedTest.rdf(server.send("GET", "/trs/feed/cm/process/cm/status", TrsTestServer.ADMIN));
        }
        assertEquals(Optional.of("COMPLETED"), TrsFeedTest.value(status, IDENTIFIER));
        assertEquals(1, status.listObjectsOfProperty(CREATIONS).next().asLiteral().getInt());
        assertEquals(1, status.listObjectsOfProperty(DELETIONS).next().asLiteral().getInt());
        // a validation changes nothing until concluded
        assertEquals(before, changes());
        // Concluding the validation publishes its two differences as new change log entries.
        assertEquals(200, server.send("POST", "/trs/feed/cm/process/cm", TrsTestServer.ADMIN).statusCode());
        List<String> after = changes();
        assertTrue(after.containsAll(List.of("1/pa1-c9", "1/pa2-c1")) && after.size() == before.size() + 2, after::toString);
        // After conclusion the validation process resource no longer exists.
        assertEquals(404, server.send("GET", "/trs/feed/cm/process/cm", TrsTestServer.ADMIN).statusCode());
    }

    @Test
    void nightlyRepairJobPublishesTheDifferences() throws Exception {
        server.cmResources.get("pa2").add("pa2-c7");
        List<String> before = changes();
        // Runs the registered repair job directly with a null argument, without waiting for its
        // schedule.
        server.jobs.get("com.dorlenex.oslc.server.trs.repair").run(null);
        List<String> after = changes();
        // The one added resource yields exactly one new change.
        assertTrue(after.contains("1/pa2-c7") && after.size() == before.size() + 1, after::toString);
    }
}
