/*
 * Exercises the administration REST services of the shared test server as a logged-in
 * administrator, sending and reading Turtle. A one-time login fills the static admin header map
 * with the session cookie, a Turtle Accept and OSLC version 2.0, and send attaches it to each
 * request. Tests that need another user, no user or another media type call Http directly instead.
 * All tests share the server's in-memory persons and audit events, so most checks look for
 * presence with contains or anyMatch, while the CSV export compares its line count with the whole
 * event list.
 */
package com.dorlenex.oslc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The administration services, called by a logged-in administrator with Turtle entities.
 */
class AdministrationServicesTest {

    private static final String TURTLE = "text/turtle";
    /**
     * Declarations placed before each Turtle body so it can use the dcterms, oauth, jobs and oslc
     * short names; a Turtle parser cannot resolve an undeclared prefix.
     */
    private static final String PREFIXES = "@prefix dcterms: <http://purl.org/dc/terms/> .\n"
            + "@prefix oauth: <http://www.dorlenex.com/ns/oauth#> .\n"
            + "@prefix jobs: <http://www.dorlenex.com/ns/jobs#> .\n"
            + "@prefix oslc: <http://open-services.net/ns/core#> .\n";

    private static TestServer server;
    /**
     * Immutable, built once by login before any test runs; send reads it on every call, so it must
     * be filled first.
     */
    private static Map<String, String> admin;

    @BeforeAll
    static void login() throws Exception {
        server = TestServer.get();
        // Only the name=value part of the session cookie is sent, as returned by TestServer.login.
        admin = Map.of("Cookie", server.login(TestServer.ADMIN, TestServer.ADMIN_PASSWORD), "Accept", TURTLE, "OSLC-Core-Version", "2.0");
    }

    private static HttpResponse<String> send(String method, String path, String turtle) throws Exception {
        // A null body means no Content-Type at all, and any body is declared as Turtle; for
        // example send("GET", "/whoami", null) goes out with no body and only the admin headers.
        return Http.send(method, server.uri(path), turtle, turtle == null ? null : TURTLE, admin);
    }

    @Test
    void consumersAreCreatedReadUpdatedAndDeleted() throws Exception {
        // A read-only consumer with a secret, created through the consumer service.
        String consumer = PREFIXES + "[] a oauth:Consumer ; dcterms:title \"Partner\" ; oauth:consumerKey \"partner.key\" ; oauth:consumerSecret \"partner-secret\" ; oslc:readOnly true .";
        HttpResponse<String> response = send("POST", "/oauth/consumer", consumer);
        assertEquals(201, response.statusCode(), response.body());
        // The server derives the identifier from the key: for "partner.key" the Location ends in
        // "partner46key", the identifier that every later request in this test uses.
        assertTrue(response.headers().firstValue("Location").orElseThrow().endsWith("/oauth/consumer/partner46key"));
        // Posting the same key a second time must fail with 400, so keys are unique in the
        // consumer store.
        assertEquals(400, send("POST", "/oauth/consumer", consumer).statusCode(), "duplicate key");

        // The update carries the identifier and key but neither a secret nor readOnly; the test
        // expects the stored secret to stay hidden and readOnly to remain true afterwards.
        String update = PREFIXES + "[] a oauth:Consumer ; dcterms:identifier \"partner46key\" ; dcterms:title \"Partner Two\" ; oauth:consumerKey \"partner.key\" ; oauth:trusted true .";
        assertEquals(200, send("PUT", "/oauth/consumer/partner46key", update).statusCode());
        response = send("GET", "/oauth/consumer/partner46key", null);
        assertTrue(response.body().contains("Partner Two"), response.body());
        assertFalse(response.body().contains("partner-secret"), "the secret is never returned");
        // a new secret keeps the read-only flag
        assertEquals(200, send("PUT", "/oauth/consumer/partner46key", update.replace(" ; oauth:trusted", " ; oauth:consumerSecret \"new-secret\" ; oauth:trusted")).statusCode());
        response = send("GET", "/oauth/consumer/partner46key", null);
        // (?s) lets .* cross line breaks in the multi-line Turtle output, and \\s+ allows any
        // spacing between readOnly and true.
        assertTrue(response.body().matches("(?s).*readOnly\\s+true.*"), response.body());

        // After deletion the identifier is unknown, and an audit event titled Consumer deleted
        // must be in the shared list.
        assertEquals(200, send("DELETE", "/oauth/consumer/partner46key", null).statusCode());
        assertEquals(404, send("GET", "/oauth/consumer/partner46key", null).statusCode());
        assertTrue(server.auditEvents.stream().anyMatch(e -> e.getTitle().equals("Consumer deleted")));
    }

    @Test
    void friendIsValidatedAgainstItsRootServicesThenStored() throws Exception {
        // the test server befriends itself: its consumer store must know the friend's key
        String consumer = PREFIXES + "[] a oauth:Consumer ; dcterms:title \"Self\" ; oauth:consumerKey \"self-key\" ; oauth:consumerSecret \"self-secret\" ; oauth:trusted true .";
        // Validating a friend calls its root services with the given key and secret, so this
        // consumer must exist first; the test leaves it in the store.
        assertEquals(201, send("POST", "/oauth/consumer", consumer).statusCode());

        // The friend's root services are this server's own, so it befriends itself.
        String rootServices = server.uri("/rootservices").toString();
        String wrongSecret = PREFIXES + "[] a oauth:Friend ; dcterms:title \"Self\" ; oauth:rootServices <" + rootServices + "> ; oauth:consumerKey \"self-key\" ; oauth:consumerSecret \"wrong\" .";
        HttpResponse<String> response = send("POST", "/oauth/friend", wrongSecret);
        // A wrong secret comes back as 500 carrying the rejection message from the friend's side,
        // not as 400.
        assertEquals(500, response.statusCode(), response.body());
        assertTrue(response.body().contains("rejects the consumer key and secret"), response.body());

        // dcterms:identifier fixes the friend's identifier to "self", which the GET and DELETE
        // paths then use.
        String friend = PREFIXES + "[] a oauth:Friend ; dcterms:identifier \"self\" ; dcterms:title \"Self\" ; oauth:rootServices <" + rootServices + "> ; oauth:consumerKey \"self-key\" ; oauth:consumerSecret \"self-secret\" .";
        response = send("POST", "/oauth/friend", friend);
        assertEquals(201, response.statusCode(), response.body());
        response = send("GET", "/oauth/friend/self", null);
        assertEquals(200, response.statusCode(), response.body());
        assertFalse(response.body().contains("self-secret"), response.body());
        assertEquals(200, send("DELETE", "/oauth/friend/self", null).statusCode());
        assertEquals(404, send("GET", "/oauth/friend/self", null).statusCode());
    }

    @Test
    void personsAreListedForAdministratorsOnly() throws Exception {
        // filter=Doe narrows the listing: John Doe matches and Ada Admin does not.
        HttpResponse<String> response = send("GET", "/person?filter=Doe", null);
        assertEquals(200, response.statusCode(), response.body());
        assertTrue(response.body().contains("John Doe") && !response.body().contains("Ada Admin"), response.body());
        assertEquals(404, send("GET", "/person/nobody", null).statusCode());

        // A second session as the ordinary user; TestApplication gives only admin the
        // administrator flag, so the listing is refused with 403 while the login itself stands.
        String user = server.login(TestServer.USER, TestServer.USER_PASSWORD);
        assertEquals(403, Http.get(server.uri("/person"), Map.of("Cookie", user, "Accept", TURTLE)).statusCode());
    }

    @Test
    void jobScheduleIsChangedAndAudited() throws Exception {
        // The scheduler is a process-wide singleton, so the job is registered only when no earlier
        // test in the same JVM has already done so.
        com.dorlenex.oslc.server.core.jobs.JobScheduler scheduler = com.dorlenex.oslc.server.core.jobs.JobScheduler.getInstance();
        if (scheduler.getJob("test.job").isEmpty()) {
            // A no-op runner, the fixed-delay-rejecting validator and a disabled starting
            // schedule; the later FIXED_RATE update must pass that validator.
            scheduler.schedule(scheduler.localJob("test.job").runner(job -> { }).scheduleValidator(com.dorlenex.oslc.server.core.jobs.Jobs.rejectFixedDelaySchedule()).build(), com.dorlenex.oslc.server.core.jobs.JobSchedule.disabled());
        }
        // A FIXED_RATE schedule at hour 3, minute 30, given as a nested JobScheduleConfig blank
        // node.
        String config = PREFIXES + "[] a jobs:JobConfig ; dcterms:identifier \"test.job\" ; jobs:schedule [ a jobs:JobScheduleConfig ; jobs:scheduleType \"FIXED_RATE\" ; jobs:hour 3 ; jobs:minute 30 ] .";
        HttpResponse<String> response = send("PUT", "/job/test.job", config);
        assertEquals(200, response.statusCode(), response.body());
        response = send("GET", "/job/test.job", null);
        assertTrue(response.body().contains("FIXED_RATE"), response.body());
        assertTrue(server.auditEvents.stream().anyMatch(e -> e.getTitle().equals("Job schedule changed")));
    }

    @Test
    void securityConfigurationIsReadAndUpdated() throws Exception {
        HttpResponse<String> response = send("GET", "/security/configuration", null);
        assertEquals(200, response.statusCode(), response.body());
        // The configuration as read is put back unchanged, so whatever GET returns must be
        // accepted again by PUT.
        String configuration = response.body();
        response = send("PUT", "/security/configuration", configuration);
        assertEquals(200, response.statusCode(), response.body());
    }

    @Test
    void auditEventsAreExportedAsCsvAttachment() throws Exception {
        // Built without the admin map so that Accept can be text/csv; only the session cookie is
        // reused.
        HttpResponse<String> response = Http.get(server.uri("/audit/export"), Map.of("Cookie", admin.get("Cookie"), "Accept", "text/csv"));
        assertEquals(200, response.statusCode(), response.body());
        // The attachment file name must start with audit_export_ and end with .csv.
        assertTrue(response.headers().firstValue("Content-Disposition").orElseThrow().matches("attachment; filename=\"audit_export_.*\\.csv\""));
        // CsvAuditStore writes one line per event, so the line count equals the number of stored
        // events.
        assertEquals(server.auditEvents.size(), Http.lines(response.body()).size());
    }

    @Test
    void whoamiAndI18nAnswerTheLoggedInUser() throws Exception {
        HttpResponse<String> response = send("GET", "/whoami", null);
        assertEquals(200, response.statusCode(), response.body());
        assertTrue(response.body().contains("Ada Admin"), response.body());
        // With no session cookie, whoami answers 401.
        assertEquals(401, Http.get(server.uri("/whoami"), Map.of("Accept", TURTLE)).statusCode());

        // No login is needed for messages; Accept-Language fr-CA is expected to give the
        // translated greeting "Bonjour" and the farewell still as "Goodbye".
        response = Http.get(server.uri("/i18n/messages"), Map.of("Accept", "application/json", "Accept-Language", "fr-CA"));
        assertEquals(200, response.statusCode(), response.body());
        assertTrue(response.body().matches("(?s).*\"greeting\":\\s*\"Bonjour\".*") && response.body().matches("(?s).*\"farewell\":\\s*\"Goodbye\".*"), response.body());
    }
}
