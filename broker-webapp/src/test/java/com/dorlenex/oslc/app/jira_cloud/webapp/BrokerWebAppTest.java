package com.dorlenex.oslc.app.jira_cloud.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.dorlenex.oslc.broker.internal.security.services.BrokerLicenseFilter;
import com.dorlenex.oslc.stub.jira_cloud.ForgeTokens;
import com.dorlenex.oslc.stub.jira_cloud.JiraCloudStub;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;

import org.eclipse.jetty.ee10.servlet.FilterHolder;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the Jira Cloud broker (B1-B10) through the web app as {@link BrokerWebApp} serves it, against the Jira
 * Cloud stand-in (its sample data) and a throwaway PostgreSQL cluster. The licensing stand-in refuses every licence,
 * so licensed paths answer 403 through the licence filter; the job behind them is tried with requests marked
 * {@value #BEHIND}, which the test's gate lets around that filter.
 */
class BrokerWebAppTest {

    private static final String BEHIND = "X-Test-Behind-Licence";
    private static final String ALICE = "alice.admin@example.com:alice-api-token";
    private static final String TURTLE = "text/turtle";

    private static Path work;
    private static JiraCloudStub jira;
    private static Server server;
    private static String base;
    private static Path key;
    private static HttpClient http;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("logback.configurationFile", "conf/logback.xml");
        assumeTrue(Files.isExecutable(Path.of("/usr/local/bin/initdb")) || Files.isDirectory(Path.of("/usr/lib/postgresql")),
                "PostgreSQL (initdb) is not installed");
        work = Files.createTempDirectory("broker-webapp-test");
        work.toFile().setExecutable(true, false);
        int dbPort = freePort();
        Process db = new ProcessBuilder("./db.sh", "start", work.resolve("db").toString(), String.valueOf(dbPort)).inheritIO().start();
        assertEquals(0, db.waitFor());

        key = work.resolve("forge-key.json");
        jira = JiraCloudStub.start(0, writeJiraData(), key, 3600);
        String jiraHost = jira.baseUri().toString();
        int port = freePort();
        base = "http://localhost:" + port + "/oslc-connect-jira";
        Properties properties = BrokerWebApp.load(Path.of("conf/broker.properties"));
        properties.setProperty("oslc.broker.host", "http://localhost:" + port);
        properties.setProperty("jira-cloud.host", jiraHost);
        properties.setProperty("jira-cloud.api.host", jiraHost);
        properties.setProperty("jira-cloud.auth.host", jiraHost);
        properties.setProperty("jira-cloud.forge.jwks-url", jiraHost + "/.well-known/jwks.json");
        properties.setProperty("logback.configurationFile", "conf/logback.xml");
        properties.setProperty("jakarta.persistence.jdbc.url", "jdbc:postgresql://localhost:" + dbPort + "/broker");
        BrokerWebApp.applySystemProperties(properties);

        ServletContextHandler context = BrokerWebApp.createContext(properties);
        for (FilterHolder holder : context.getServletHandler().getFilters()) {
            if (BrokerLicenseFilter.class.getName().equals(holder.getClassName())) {
                holder.setFilter(new LicenceGate());
            }
        }
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setPort(port);
        server.addConnector(connector);
        server.setHandler(context);
        server.start();

        http = newClient();
        assertStatus(200, forge("lifecycle/install", fit(jira.cloudId())));
        signIn();
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
        if (jira != null) {
            jira.close();
        }
        if (work != null) {
            new ProcessBuilder("./db.sh", "stop", work.resolve("db").toString()).inheritIO().start().waitFor();
            try (var files = Files.walk(work)) {
                files.sorted(java.util.Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
    }

    /** The sample site, with rate limits reported on every call (for the quota auditor). */
    private static Path writeJiraData() throws IOException {
        JsonObject sample;
        try (InputStream in = JiraCloudStub.class.getResourceAsStream("/jira-cloud-sample.json")) {
            sample = Json.createReader(in).readObject();
        }
        var limits = Json.createArrayBuilder();
        sample.getJsonArray("rateLimits").forEach(limit -> limits.add(Json.createObjectBuilder(limit.asJsonObject()).add("threshold", 1.0)));
        Path data = work.resolve("jira-cloud.json");
        Files.writeString(data, Json.createObjectBuilder(sample).add("rateLimits", limits).build().toString());
        return data;
    }

    /** Lets requests marked {@value #BEHIND} around the licence filter; all the others go through it. */
    public static final class LicenceGate implements Filter {
        private final BrokerLicenseFilter filter = new BrokerLicenseFilter();

        @Override
        public void init(FilterConfig config) throws ServletException {
            filter.init(config);
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
            if (((HttpServletRequest) request).getHeader(BEHIND) != null) {
                chain.doFilter(request, response);
            } else {
                filter.doFilter(request, response, chain);
            }
        }
    }

    // ---- B1 .. B10

    @Test
    void b1Discovery() throws Exception {
        assertContains(get("/rootservices", "application/rdf+xml").body(), base + "/cm/catalog");
        assertContains(get("/publisher", TURTLE).body(), "com.dorlenex.oslc.app.jira-cloud");
        String catalog = licensed("/cm/catalog", TURTLE).body();
        assertTrue(catalog.contains(base + "/cm/provider/10000") && catalog.contains("Beta Support"));
        assertContains(licensed("/cm/provider/10000", TURTLE).body(), "/delegated-ui/cm/select-issue?project=10000");
        assertContains(licensed("/acclist", TURTLE).body(), "Alpha Platform");
        assertStatus(400, licensed("/config/catalog", TURTLE));
    }

    @Test
    void b2ChangeRequests() throws Exception {
        String done = licensed("/cm/change-request/ALPHA-2", TURTLE).body();
        assertTrue(done.contains("Login page fails on expired session"));
        assertTrue(Pattern.compile("closed>?\\s+true").matcher(done).find(), done);
        String inProgress = licensed("/cm/change-request/ALPHA-1", TURTLE).body();
        assertTrue(Pattern.compile("inprogress>?\\s+true").matcher(inProgress).find(), inProgress);
        assertContains(licensed("/cm/change-request/ALPHA-2", "application/json").body(), "\"oslc_cm:status\": \"Done\"");
        assertContains(licensed("/cm/change-request/ALPHA-2", "application/x-oslc-compact+xml").body(), "issue-small-preview?issue=ALPHA-2");
        assertEquals(jira.baseUri() + "/browse/ALPHA-2", header(licensed("/cm/change-request/ALPHA-2", "text/html"), "Location"));
        assertStatus(200, licensed("/cm/resource-shape/10000/change-request", TURTLE));
        assertStatus(400, licensed("/cm/query/10000/change-request?oslc.where=dcterms:title=%22x%22", TURTLE));

        // PUT: a new link becomes a remote link of the issue in Jira
        HttpResponse<String> read = licensed("/cm/change-request/ALPHA-3", "application/rdf+xml");
        String body = read.body().replace("<oslc:serviceProvider",
                "<oslc_cm:implementsRequirement rdf:resource=\"https://elm.example.com/rm/resources/REQ-7\"/><oslc:serviceProvider");
        assertStatus(200, send("PUT", "/cm/change-request/ALPHA-3", body, BEHIND, "1", "Content-Type", "application/rdf+xml",
                "If-Match", header(read, "ETag")));
        assertContains(jiraRest("/rest/api/3/issue/ALPHA-3/remotelink"), "REQ-7");
    }

    @Test
    void b3DelegatedUi() throws Exception {
        String found = licensed("/delegated-ui/cm/select-issue/search?project=10000&pattern=login&artifactType=10001&artifactType=10002", "application/json").body();
        assertTrue(found.contains("ALPHA-2") && !found.contains("ALPHA-1"), found);
        HttpResponse<String> created = send("POST", "/delegated-ui/cm/create-issue?project=10001&issue-type=10001&summary=Printer+on+fire",
                "", BEHIND, "1", "X-XSRF-TOKEN", "1", "Accept", "application/json");
        assertEquals(201, created.statusCode());
        String key = header(created, "Location").replaceAll(".*/", "");
        assertContains(jiraRest("/rest/api/3/issue/" + key), "Printer on fire");
        assertContains(licensed("/delegated-ui/cm/issue-large-preview?issue=ALPHA-2", "text/html").body(), "\"key\":\"ALPHA-2\"");
        assertContains(licensed("/delegated-ui/cm/deliverable-preview?version=10100&project=10000", "text/html").body(), "\"project\":\"Alpha Platform\"");
        assertContains(licensed("/delegated-ui/cm/issuetypes?project=10000&artifactType=10001&target=selection", "application/json").body(), "\"Bug\"");
        assertContains(licensed("/delegated-ui/cm/deliverable?project=10000", "application/json").body(), "fixVersions");
        // versions are selectable only in projects enabled for configuration management
        assertStatus(500, licensed("/delegated-ui/cm/select-version/search?project=10000&pattern=1", "application/json"));
        assertStatus(200, get("/web/jira/delegated-ui/select-issue.html", "text/html"));
    }

    @Test
    void b4SignIn() throws Exception {
        assertContains(get("/whoami", "application/json").body(), "Alice Admin");
        // OAuth 1.0a provider: a consumer asks for a key, an administrator approves it, a user authorizes a token
        HttpResponse<String> keyResponse = assertStatus(200, send("POST", "/oauth/requestKey", "{\"name\":\"elm\",\"secret\":\"s3cret\"}", BEHIND, "1", "X-XSRF-TOKEN", "1",
                "Content-Type", "application/json"));
        String consumerKey = Json.createReader(new StringReader(keyResponse.body())).readObject().getString("key");
        assertStatus(204, send("POST", "/oauth/approveKey", "key=" + consumerKey + "&consumerName=elm&trusted=true&approve=true",
                BEHIND, "1", "X-XSRF-TOKEN", "1", "Content-Type", "application/x-www-form-urlencoded"));
        OAuthAccessor accessor = new OAuthAccessor(new OAuthConsumer(null, consumerKey, "s3cret", null));
        String[] request = form(oauth(accessor, "POST", "/oauth/requestToken").body(), "oauth_token", "oauth_token_secret");
        assertStatus(200, get("/oauth/authorize?oauth_token=" + request[0], "text/html"));
        assertStatus(204, send("POST", "/oauth/internal/approveToken", "requestToken=" + request[0], BEHIND, "1", "X-XSRF-TOKEN", "1",
                "Content-Type", "application/x-www-form-urlencoded"));
        accessor.accessToken = request[0]; // signs with the authorized request token
        accessor.tokenSecret = request[1];
        String[] access = form(oauth(accessor, "POST", "/oauth/accessToken").body(), "oauth_token", "oauth_token_secret");
        accessor.accessToken = access[0];
        accessor.tokenSecret = access[1];
        assertTrue(oauth(accessor, "GET", "/cm/change-request/ALPHA-1").body().contains("Single sign-on for all services"));
        accessor.tokenSecret = "forged";
        assertStatus(401, oauth(accessor, "GET", "/cm/change-request/ALPHA-1"));
        assertContains(licensed("/oauth/consumer", TURTLE).body(), consumerKey);
        assertStatus(200, licensed("/oauth/friend", TURTLE));
    }

    @Test
    void b5Linking() throws Exception {
        String links = licensed("/process/linking/link?resource=" + enc(base + "/cm/change-request/ALPHA-2"), TURTLE).body();
        assertTrue(links.contains("testedByTestCase") && links.contains("_tc12"), links);
        assertContains(licensed("/process/link/appearance/attributes", TURTLE).body(), "Priority");
        // the proxy link needs a friend serving the target
        assertStatus(500, licensed("/proxy/link?source=ALPHA-2&source-type=change-request&link-type=" + enc("http://open-services.net/ns/cm#testedByTestCase")
                + "&target=" + enc("https://elm.example.com/qm/tc/1"), "*/*"));
    }

    @Test
    void b6Process() throws Exception {
        assertContains(licensed("/process/project-area/10000", TURTLE).body(), "Alpha Platform");
        assertContains(licensed("/process/associationType", TURTLE).body(), "implements");
        associate("10000", "_rmAlpha");
        assertContains(licensed("/process/project-area/10000/association", TURTLE).body(), "_rmAlpha");
        assertStatus(200, licensed("/process/scheme", TURTLE));
        assertStatus(200, licensed("/process/project-area/10000/gc/deliverable", TURTLE));
    }

    @Test
    void b7TrsFedByForgeEvents() throws Exception {
        associate("10001", "_rmBeta");
        assertStatus(200, send("PUT", "/trs/user?identifier=5b10a2844c20165700ede21g", "", BEHIND, "1"));
        assertStatus(200, send("POST", "/trs/feed/process/rebuild", "", BEHIND, "1", "X-XSRF-TOKEN", "1"));
        String processBase = poll("/process/trs/base", "project-area/10001");
        assertTrue(processBase.contains(base + "/process/project-area/10001"), processBase);
        assertStatus(403, get("/process/trs", TURTLE));

        String event = "{\"eventType\":\"avi:jira:updated:project\",\"project\":{\"id\":\"10001\",\"key\":\"BETA\",\"name\":\"Beta Support\"}}";
        assertStatus(403, forge("event/project", fit(jira.cloudId()), event)); // Forge events are licensed
        assertStatus(200, forge("event/project", fit(jira.cloudId()), event, BEHIND, "1"));
        assertContains(poll("/process/trs", "trs:Modification"), base + "/process/project-area/10001");
        assertStatus(200, forge("event/project", fit(jira.cloudId()), "{\"eventType\":\"avi:jira:viewed:project\",\"project\":{}}", BEHIND, "1"));
        assertStatus(503, licensed("/cm/trs", TURTLE)); // not built until the repair job or an administrator builds it
    }

    @Test
    void b8ForgeLifecycleBehindFitCheck() throws Exception {
        assertStatus(401, send("POST", base + "/cloud/lifecycle/heartbeat", "{}", "Content-Type", "application/json"));
        assertStatus(401, forge("lifecycle/heartbeat", fit("another-site")));
        Path otherKey = work.resolve("other-key.json");
        assertStatus(401, forge("lifecycle/heartbeat", ForgeTokens.mintFit(otherKey, "YOUR-FORGE-APP-ID", "test",
                ForgeTokens.DEFAULT_ENVIRONMENT_APP_ID, "DEVELOPMENT", jira.cloudId(), null, 600)));
        assertStatus(200, forge("lifecycle/heartbeat", fit(jira.cloudId())));
        assertContains(licensed("/audit/export", "text/csv").body(), "another-site");
    }

    @Test
    void b9Administration() throws Exception {
        assertContains(get("/security/license", TURTLE).body(), "No license is set.");
        HttpResponse<String> upload = send("POST", "/security/license", multipart("license", "a licence"), "X-XSRF-TOKEN", "1",
                "Content-Type", "multipart/form-data; boundary=b0undary", "Accept", TURTLE);
        assertEquals(500, upload.statusCode());
        assertTrue(upload.body().contains("could not be read"));
        assertStatus(200, licensed("/security/configuration", TURTLE));
        assertContains(licensed("/job", TURTLE).body(), "com.dorlenex.oslc.server.trs.repair");
        assertContains(licensed("/person/5b10ac8d82e05b22cc7d4ef5", TURTLE).body(), "Bob Developer");
        assertTrue(licensed("/i18n/messages", "application/json").statusCode() == 200);
        assertStatus(200, get("/support-tools", "application/json"));
        assertContains(get("/help", "text/html").body(), "<title>");
        assertStatus(200, get("/web/index.html", "text/html"));
        assertEquals("image/png", header(get("/web/jira/images/publisher-favicon.png", "*/*"), "Content-Type"));
        assertStatus(400, get("//rootservices", TURTLE));
    }

    @Test
    void b10QuotaAuditor() throws Exception {
        String job = "/job/com.dorlenex.oslc.app.jira_cloud.broker.quota.auditor";
        assertContains(licensed(job, TURTLE).body(), "Jira API quota auditor");
        licensed("/cm/change-request/ALPHA-1", TURTLE); // a call as the user, reported near its quota
        String schedule = "@prefix jobs: <http://www.dorlenex.com/ns/jobs#> . <" + base + job + "> a jobs:JobConfig ; jobs:schedule [ a jobs:JobScheduleConfig ;"
                + " jobs:scheduleType \"FIXED_DELAY\" ; jobs:delay \"1\"^^<http://www.w3.org/2001/XMLSchema#long> ; jobs:delayUnit \"SECONDS\" ] .";
        assertStatus(200, send("PUT", job, schedule, BEHIND, "1", "Content-Type", TURTLE, "Accept", TURTLE));
        assertContains(poll("/audit/export", "user-quota"), "above threshold");
    }

    // ---- rules the jobs rest on

    @Test
    void loginStateHandling() throws Exception {
        HttpClient client = newClient();
        assertStatus(502, send(client, "GET", "/login/access?state=x", null, "Accept", "text/html")); // Atlassian sent no code
        assertStatus(401, send(client, "GET", "/login/access?code=c&state=x", null, "Accept", "text/html")); // no broker session
        assertStatus(400, send(client, "GET", "/login/dispatch?callback=" + enc("https://elsewhere.example.com/"), null, "Accept", "text/html"));
        assertStatus(200, send(client, "GET", "/login/dispatch?callback=" + enc(base + "/web/index.html"), null, "Accept", "text/html"));
        assertStatus(400, send(client, "GET", "/login/access?code=c&state=forged", null, "Accept", "text/html"));
        signIn(client);
        assertContains(send(client, "GET", "/whoami", null, "Accept", "application/json").body(), "Alice Admin");
        assertStatus(200, send(client, "GET", "/login/finish", null, "Accept", "application/json"));
        assertStatus(401, send(client, "GET", "/whoami", null, "Accept", "application/json"));
    }

    // ---- helpers

    private static HttpClient newClient() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NEVER).build();
    }

    private static void signIn() throws Exception {
        signIn(http);
    }

    private static void signIn(HttpClient client) throws Exception {
        String page = send(client, "GET", "/login/dispatch?callback=" + enc(base + "/web/index.html"), null, "Accept", "text/html").body();
        Matcher authorize = Pattern.compile("\"jiraAuthorizationPage\":\"([^\"]+)\"").matcher(page);
        assertTrue(authorize.find(), page);
        HttpResponse<String> consent = http.send(HttpRequest.newBuilder(URI.create(authorize.group(1)))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(ALICE.getBytes(StandardCharsets.UTF_8))).build(),
                HttpResponse.BodyHandlers.ofString());
        HttpResponse<String> access = send(client, "GET", header(consent, "Location"), null);
        assertEquals(303, access.statusCode());
        assertEquals(base + "/web/index.html", header(access, "Location"));
    }

    private static void associate(String project, String rmProject) throws Exception {
        String provider = "http://localhost:8082/rm/oslc_rm/" + rmProject + "/services.xml";
        String body = "@prefix jp: <http://jazz.net/xmlns/prod/jazz/process/1.0/> . @prefix oslc: <http://open-services.net/ns/core#> ."
                + " @prefix dcterms: <http://purl.org/dc/terms/> . <urn:links> a jp:links ; jp:links [ a jp:link ; jp:link-type \"implements\" ; jp:url <" + provider + "> ] ."
                + " <" + provider + "> a oslc:ServiceProvider ; dcterms:title \"" + rmProject + "\" ; oslc:details <http://localhost:8082/rm/process/project-areas/" + rmProject + "> .";
        assertStatus(200, send("POST", "/process/project-area/" + project + "/association", body, BEHIND, "1", "X-XSRF-TOKEN", "1",
                "Content-Type", TURTLE, "Accept", TURTLE));
    }

    private static String fit(String cloudId) throws IOException {
        return ForgeTokens.mintFit(key, "YOUR-FORGE-APP-ID", "test", ForgeTokens.DEFAULT_ENVIRONMENT_APP_ID, "DEVELOPMENT", cloudId, null, 600);
    }

    private static HttpResponse<String> forge(String path, String fit) throws Exception {
        return forge(path, fit, "{}");
    }

    private static HttpResponse<String> forge(String path, String fit, String body, String... headers) throws Exception {
        List<String> all = new ArrayList<>(List.of("Authorization", "Bearer " + fit, "Content-Type", "application/json",
                "x-forge-oauth-system", ForgeTokens.mintSystemToken(key, "557058:f0e1d2c3-forge-system", 600)));
        all.addAll(List.of(headers));
        return send("POST", base + "/cloud/" + path, body, all.toArray(String[]::new));
    }

    private static HttpResponse<String> oauth(OAuthAccessor accessor, String method, String path) throws Exception {
        OAuthMessage message = accessor.newRequestMessage(method, base + path, List.of());
        return http.send(HttpRequest.newBuilder(URI.create(base + path)).method(method, HttpRequest.BodyPublishers.noBody())
                .header("Authorization", message.getAuthorizationHeader(null)).header("Accept", TURTLE).header(BEHIND, "1").build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /** Through the licence filter (403), then behind it. */
    private static HttpResponse<String> licensed(String path, String accept) throws Exception {
        HttpResponse<String> refused = send("GET", path, null, "Accept", TURTLE); // an HTML or other page passes on with the error attached
        assertEquals(403, refused.statusCode(), path);
        return send("GET", path, null, "Accept", accept, BEHIND, "1");
    }

    private static HttpResponse<String> get(String path, String accept) throws Exception {
        return send("GET", path, null, "Accept", accept);
    }

    private static HttpResponse<String> send(String method, String path, String body, String... headers) throws Exception {
        return send(http, method, path, body, headers);
    }

    private static HttpResponse<String> send(HttpClient client, String method, String path, String body, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : base + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String poll(String path, String expected) throws Exception {
        String body = "";
        for (int i = 0; i < 50 && !body.contains(expected); i++) {
            Thread.sleep(200);
            body = send("GET", path, null, "Accept", path.endsWith("export") ? "text/csv" : TURTLE, BEHIND, "1").body();
        }
        return body;
    }

    private static String jiraRest(String path) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(jira.baseUri() + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(ALICE.getBytes(StandardCharsets.UTF_8))).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    private static HttpResponse<String> assertStatus(int status, HttpResponse<String> response) {
        assertEquals(status, response.statusCode(), () -> response.uri() + ": " + response.body());
        return response;
    }

    private static void assertContains(String body, String expected) {
        assertTrue(body.contains(expected), () -> "no " + expected + " in " + body);
    }

    private static String header(HttpResponse<?> response, String name) {
        return response.headers().firstValue(name).orElse("");
    }

    private static String[] form(String body, String... names) {
        String[] values = new String[names.length];
        for (String pair : body.split("&")) {
            for (int i = 0; i < names.length; i++) {
                if (pair.startsWith(names[i] + "=")) {
                    values[i] = pair.substring(names[i].length() + 1);
                }
            }
        }
        assertFalse(values[0] == null, body);
        return values;
    }

    private static String multipart(String field, String content) {
        return "--b0undary\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"licence.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n" + content + "\r\n--b0undary--\r\n";
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
