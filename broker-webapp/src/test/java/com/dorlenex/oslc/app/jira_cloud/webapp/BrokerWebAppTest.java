/*
 * Runs the Jira Cloud broker web app end to end and checks which paths answer and which are
 * refused with 403 by the licence filter. Before any test runs, start() brings up a PostgreSQL
 * cluster through db.sh, the Jira Cloud stub with its Forge signing key, and the web app on a free
 * port with its properties pointed at both. It then installs the app through the Forge lifecycle
 * and signs in the shared client. Every test goes through the send helpers, which build requests
 * against the shared base URL. stop() shuts down the server, the stub and the database, then
 * deletes the temporary directory.
 */
package com.dorlenex.oslc.app.jira_cloud.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.dorlenex.oslc.app.jira_cloud.broker.JiraBrokerJobs;
import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.server.core.jobs.JobScheduler;
import com.dorlenex.oslc.server.process.types.services.ArtifactTypeMappingService;
import com.dorlenex.oslc.stub.jira_cloud.ForgeTokens;
import com.dorlenex.oslc.stub.jira_cloud.JiraCloudStub;

import java.io.IOException;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the Jira Cloud broker through the web app as {@link BrokerWebApp} serves it, against the Jira
 * Cloud stand-in (its sample data) and a throwaway PostgreSQL cluster. The licensing stand-in refuses every licence, so
 * each licensed job answers 403 through the licence filter; the exempt paths (discovery documents, sign-in, the Forge
 * lifecycle, the licence page, help, support tools) and the pages served with the licence error attached do their work.
 */
class BrokerWebAppTest {

    /**
     * Sent Base64-encoded as HTTP Basic credentials on the consent request in signIn; the user and
     * token are joined by the colon that Basic authentication expects.
     */
    private static final String ALICE = "alice.admin@example.com:alice-api-token";
    private static final String TURTLE = "text/turtle";

    /**
     * Temporary directory that holds the database cluster, the Forge key file, the broker logs and
     * the second key file made in forgeLifecycleBehindFitCheck.
     */
    private static Path work;
    private static JiraCloudStub jira;
    private static Server server;
    private static String base;
    /**
     * Key file handed to the stub at start; fit() and forge() mint their tokens with it, and
     * tokens minted from any other key file are refused with 401.
     */
    private static Path key;
    /**
     * Shared client whose cookie manager keeps the session from the sign-in done in start(), so
     * the tests reuse that signed-in session.
     */
    private static HttpClient http;

    @BeforeAll
    static void start() throws Exception {
        // Set before the web app starts, so its logging reads the project's configuration file.
        System.setProperty("logback.configurationFile", "conf/logback.xml");
        // The test class is skipped, not failed, when neither PostgreSQL location exists; work
        // then stays null and stop() skips the cleanup.
        assumeTrue(Files.isExecutable(Path.of("/usr/local/bin/initdb")) || Files.isDirectory(Path.of("/usr/lib/postgresql")),
                "PostgreSQL (initdb) is not installed");
        work = Files.createTempDirectory("broker-webapp-test");
        // The false flag grants execute permission on the directory to every user, not only to its
        // owner.
        work.toFile().setExecutable(true, false);
        // Points the broker's log directory into work; the logs download in administration() is
        // expected to contain broker.log.
        System.setProperty("broker.log.dir", work.toString());
        int dbPort = freePort();
        Process db = new ProcessBuilder("./db.sh", "start", work.resolve("db").toString(), String.valueOf(dbPort)).inheritIO().start();
        // db.sh must exit with 0, or the setup fails before the stub or server start.
        assertEquals(0, db.waitFor());

        key = work.resolve("forge-key.json");
        jira = JiraCloudStub.start(0, null, key, 3600);
        String jiraHost = jira.baseUri().toString();
        int port = freePort();
        // Base URL including the web app's context path; send() resolves every relative path
        // against it.
        base = "http://localhost:" + port + "/oslc-connect-jira";
        // Starts from the project's broker.properties and overrides every host, the JWKS URL, the
        // JDBC URL and the port, so the broker only talks to the local stub and database.
        Properties properties = BrokerWebApp.load(Path.of("conf/broker.properties"));
        properties.setProperty("oslc.broker.host", "http://localhost:" + port);
        properties.setProperty("jira-cloud.host", jiraHost);
        properties.setProperty("jira-cloud.api.host", jiraHost);
        properties.setProperty("jira-cloud.auth.host", jiraHost);
        properties.setProperty("jira-cloud.forge.jwks-url", jiraHost + "/.well-known/jwks.json");
        properties.setProperty("logback.configurationFile", "conf/logback.xml");
        properties.setProperty("jakarta.persistence.jdbc.url", "jdbc:postgresql://localhost:" + dbPort + "/broker");
        properties.setProperty("server.port", String.valueOf(port));
        server = BrokerWebApp.start(properties);

        http = newClient();
        // The Forge install request carries a FIT minted for the stub's own cloud id and must
        // answer 200 before sign-in runs.
        assertStatus(200, forge("lifecycle/install", fit(jira.cloudId())));
        signIn();
    }

    @AfterAll
    static void stop() throws Exception {
        // Each field is null-checked because setup can stop partway, for example at the
        // assumption, before later fields are set.
        if (server != null) {
            server.stop();
        }
        if (jira != null) {
            jira.close();
        }
        if (work != null) {
            new ProcessBuilder("./db.sh", "stop", work.resolve("db").toString()).inheritIO().start().waitFor();
            try (var files = Files.walk(work)) {
                // Reverse order puts children before their parents, so each directory is already
                // empty when it is deleted.
                files.sorted(java.util.Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
    }

    // ---- jobs

    @Test
    void discovery() throws Exception {
        // Rootservices is exempt from the licence and must advertise the catalog URL, even though
        // the catalog itself answers 403.
        assertContains(get("/rootservices", "application/rdf+xml").body(), base + "/cm/catalog");
        assertContains(get("/publisher", TURTLE).body(), "com.dorlenex.oslc.app.jira-cloud");
        assertStatus(403, get("/cm/catalog", TURTLE)); // catalogs, providers and access contexts are licensed
        assertStatus(403, get("/cm/catalog", "*/*")); // whatever the Accept header
    }

    @Test
    void changeRequests() throws Exception {
        assertStatus(403, get("/cm/change-request/ALPHA-2", TURTLE));
    }

    @Test
    void delegatedUi() throws Exception {
        assertStatus(403, get("/delegated-ui/cm/select-issue/search?project=10000&pattern=login&artifactType=10001", "application/json"));
    }

    @Test
    void signInAndOut() throws Exception {
        // A separate client with its own cookie jar, so signing out here leaves the shared
        // client's session intact.
        HttpClient client = newClient();
        assertStatus(502, send(client, "GET", "/login/access?state=x", null, "Accept", "text/html")); // Atlassian sent no code
        assertStatus(401, send(client, "GET", "/login/access?code=c&state=x", null, "Accept", "text/html")); // no broker session
        // A callback outside the broker's base URL is rejected with 400; the same call with a
        // callback under base succeeds next.
        assertStatus(400, send(client, "GET", "/login/dispatch?callback=" + enc("https://elsewhere.example.com/"), null, "Accept", "text/html"));
        assertStatus(200, send(client, "GET", "/login/dispatch?callback=" + enc(base + "/web/index.html"), null, "Accept", "text/html"));
        // The dispatch just before this gave the client a session, so a mismatching state now
        // yields 400 instead of the 401 seen without a session.
        assertStatus(400, send(client, "GET", "/login/access?code=c&state=forged", null, "Accept", "text/html"));
        signIn(client);
        assertContains(send(client, "GET", "/whoami", null, "Accept", "application/json").body(), "Alice Admin");
        assertStatus(200, send(client, "GET", "/login/finish", null, "Accept", "application/json"));
        // After /login/finish the session no longer identifies a user, so /whoami answers 401.
        assertStatus(401, send(client, "GET", "/whoami", null, "Accept", "application/json"));
        assertStatus(403, get("/oauth/consumer", TURTLE)); // the OAuth 1.0a provider is licensed
    }

    @Test
    void linking() throws Exception {
        assertStatus(403, get("/process/linking/link?resource=" + enc(base + "/cm/change-request/ALPHA-2"), TURTLE));
    }

    @Test
    void process() throws Exception {
        assertStatus(403, get("/process/project-area/10000", TURTLE));
        // Checked on the in-process Broker singleton, which the licence filter does not guard.
        assertTrue(Broker.getInstance().createServicesSupplier().get().contains(ArtifactTypeMappingService.class));
    }

    @Test
    void trsFedByForgeEvents() throws Exception {
        String event = "{\"eventType\":\"avi:jira:updated:project\",\"project\":{\"id\":\"10001\",\"key\":\"BETA\",\"name\":\"Beta Support\"}}";
        assertStatus(403, forge("event/project", fit(jira.cloudId()), event)); // past the FIT check, licensed
    }

    @Test
    void forgeLifecycleBehindFitCheck() throws Exception {
        // No Authorization header at all: refused before any token check.
        assertStatus(401, send("POST", base + "/cloud/lifecycle/heartbeat", "{}", "Content-Type", "application/json"));
        // A valid signature but the wrong cloud id is refused.
        assertStatus(401, forge("lifecycle/heartbeat", fit("another-site")));
        Path otherKey = work.resolve("other-key.json");
        // A token with the right cloud id but signed from a different key file fails verification.
        assertStatus(401, forge("lifecycle/heartbeat", ForgeTokens.mintFit(otherKey, "YOUR-FORGE-APP-ID", "test",
                ForgeTokens.DEFAULT_ENVIRONMENT_APP_ID, "DEVELOPMENT", jira.cloudId(), null, 600)));
        assertStatus(200, forge("lifecycle/heartbeat", fit(jira.cloudId())));
    }

    @Test
    void administration() throws Exception {
        assertContains(get("/security/license", TURTLE).body(), "No license is set.");
        // Multipart body whose boundary matches the Content-Type header, sent with the XSRF
        // header; the text is not a readable licence, so the broker answers 500 with "could not be
        // read".
        HttpResponse<String> upload = send("POST", "/security/license", multipart("license", "a licence"), "X-XSRF-TOKEN", "1",
                "Content-Type", "multipart/form-data; boundary=b0undary", "Accept", TURTLE);
        assertEquals(500, upload.statusCode());
        assertTrue(upload.body().contains("could not be read"));
        assertStatus(403, get("/security/configuration", TURTLE)); // jobs, audit, persons, messages: licensed
        assertStatus(200, get("/support-tools", "application/json"));
        // Writes a marker line into the broker log, which the downloaded logs archive must then
        // contain.
        assertStatus(200, send("POST", "/support-tools/markLogs?mark=administration", null, "X-XSRF-TOKEN", "1"));
        HttpRequest logs = HttpRequest.newBuilder(URI.create(base + "/support-tools/logs?server-logs=true")).build();
        // The logs endpoint returns a zip whose first entry must be broker.log; it is read as a
        // stream, not as a string.
        try (ZipInputStream zip = new ZipInputStream(http.send(logs, HttpResponse.BodyHandlers.ofInputStream()).body())) {
            assertEquals("broker-logs/broker.log", zip.getNextEntry().getName());
            String log = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
            assertContains(log, "===== administration =====");
            assertFalse(log.contains("'loginPaths'")); // JiraSameSiteCookiesFilter got its filter.init.loginPaths
        }
        assertContains(get("/help", "text/html").body(), "<title>");
        assertStatus(200, get("/web/index.html", "text/html")); // pages come with the licence error attached
        assertEquals("image/png", header(get("/web/jira/images/publisher-favicon.png", "*/*"), "Content-Type"));
    }

    @Test
    void quotaAuditor() throws Exception {
        String job = JiraBrokerJobs.QUOTA_AUDITOR_ID;
        assertTrue(JobScheduler.getInstance().getJob(job).isPresent(), "scheduled at start");
        assertStatus(403, get("/job/" + job, TURTLE)); // its configuration is licensed
    }

    // ---- helpers

    private static HttpClient newClient() {
        // Redirects are never followed, so signIn can assert the 303 and its Location header
        // itself.
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NEVER).build();
    }

    private static void signIn() throws Exception {
        signIn(http);
    }

    /**
     * Follows the OAuth sign-in. Dispatch returns a page with the authorization URL embedded as
     * JSON, and the regex pulls it out. That URL is requested from the stub with Basic
     * credentials, and the stub answers with a Location pointing back to the broker's access
     * callback. The callback is sent with the same client, so its session cookie matches. The
     * broker must then answer 303 to the original callback.
     */
    private static void signIn(HttpClient client) throws Exception {
        String page = send(client, "GET", "/login/dispatch?callback=" + enc(base + "/web/index.html"), null, "Accept", "text/html").body();
        Matcher authorize = Pattern.compile("\"jiraAuthorizationPage\":\"([^\"]+)\"").matcher(page);
        assertTrue(authorize.find(), page);
        // The consent request goes to the stub, not the broker, so the shared client is used
        // whatever client is signing in.
        HttpResponse<String> consent = http.send(HttpRequest.newBuilder(URI.create(authorize.group(1)))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(ALICE.getBytes(StandardCharsets.UTF_8))).build(),
                HttpResponse.BodyHandlers.ofString());
        HttpResponse<String> access = send(client, "GET", header(consent, "Location"), null);
        assertEquals(303, access.statusCode());
        assertEquals(base + "/web/index.html", header(access, "Location"));
    }

    private static String fit(String cloudId) throws IOException {
        return ForgeTokens.mintFit(key, "YOUR-FORGE-APP-ID", "test", ForgeTokens.DEFAULT_ENVIRONMENT_APP_ID, "DEVELOPMENT", cloudId, null, 600);
    }

    private static HttpResponse<String> forge(String path, String fit) throws Exception {
        return forge(path, fit, "{}");
    }

    /**
     * Forge calls are POSTs under /cloud/, carrying the FIT as a Bearer token plus a system token
     * minted from the same key file.
     */
    private static HttpResponse<String> forge(String path, String fit, String body) throws Exception {
        return send("POST", base + "/cloud/" + path, body, "Authorization", "Bearer " + fit, "Content-Type", "application/json",
                "x-forge-oauth-system", ForgeTokens.mintSystemToken(key, "557058:f0e1d2c3-forge-system", 600));
    }

    private static HttpResponse<String> get(String path, String accept) throws Exception {
        return send("GET", path, null, "Accept", accept);
    }

    private static HttpResponse<String> send(String method, String path, String body, String... headers) throws Exception {
        return send(http, method, path, body, headers);
    }

    /**
     * A path starting with "http" is used as given; anything else is appended to base. Headers
     * alternate name and value, so ("Accept", "text/html") adds one header; a null body sends no
     * body.
     */
    private static HttpResponse<String> send(HttpClient client, String method, String path, String body, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : base + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpResponse<String> assertStatus(int status, HttpResponse<String> response) {
        // The failure message, built only on failure, shows the request URI and the response body.
        assertEquals(status, response.statusCode(), () -> response.uri() + ": " + response.body());
        return response;
    }

    private static void assertContains(String body, String expected) {
        assertTrue(body.contains(expected), () -> "no " + expected + " in " + body);
    }

    private static String header(HttpResponse<?> response, String name) {
        // A missing header yields "", so equality assertions fail with a value rather than with an
        // exception.
        return response.headers().firstValue(name).orElse("");
    }

    private static String multipart(String field, String content) {
        // The closing delimiter "--b0undary--" ends the part list; the boundary must stay equal to
        // the one declared in the request's Content-Type.
        return "--b0undary\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"licence.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n" + content + "\r\n--b0undary--\r\n";
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static int freePort() throws IOException {
        // Port 0 lets the OS pick a free port; the socket is closed before returning so the
        // database or server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
