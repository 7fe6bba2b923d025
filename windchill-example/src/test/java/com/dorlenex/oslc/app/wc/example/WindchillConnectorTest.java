/*
 * Starts the connector once in an embedded Jetty server on a free port and checks it through real
 * HTTP calls, plus some direct calls into its classes: discovery, licence refusals, setup, help,
 * OAuth sign-in, TRS naming, friend rehosting, database locks and JSP pages. The server and base
 * URL are static fields set in start before any test and shared by all of them, so every test sees
 * the same stored data, including configurations that other tests create. Two tests also add
 * servlets to the running context. Most HTTP checks go through send, which sets Accept,
 * Content-Type and Basic credentials, and through first, which fetches a stored object of a given
 * type.
 */
package com.dorlenex.oslc.app.wc.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.app.wc.server.am.command.GetWindchillPart;
import com.dorlenex.oslc.app.wc.server.am.trs.AMTrackedResourceCollector;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeRequestFactory;
import com.dorlenex.oslc.app.wc.server.common.AttributesTypeHelper;
import com.dorlenex.oslc.app.wc.server.common.db.OslcLock;
import com.dorlenex.oslc.app.wc.server.common.db.OslcLockDbOperation;
import com.dorlenex.oslc.app.wc.server.common.model.CustomAttributeDefinitionDTO;
import com.dorlenex.oslc.app.wc.server.common.services.JunitTestsService;
import com.dorlenex.oslc.app.wc.server.common.util.BasicUtils;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfiguration;
import com.dorlenex.oslc.app.wc.server.core.command.GetWindchillPerson;
import com.dorlenex.oslc.app.wc.server.oauth.WindchillOAuthApplication;
import com.dorlenex.oslc.app.wc.server.trs.ResourceSeedType;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.domain.config.model.Configuration;
import com.dorlenex.oslc.server.config.ConfigContexts;
import com.dorlenex.oslc.server.core.FriendRehostingManager;
import com.dorlenex.oslc.server.model.Task;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;
import com.dorlenex.oslc.server.oauth.model.Friend;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.ptc.core.lwc.server.PersistableAdapter;
import com.ptc.core.meta.common.CreateOperationIdentifier;
import com.ptc.core.meta.common.Hyperlink;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.WebApplicationException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.server.oauth.core.OAuthConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.filter.NavigationCriteria;
import wt.part.WTPart;
import wt.pdmlink.PDMLinkProduct;
import wt.change2.WTChangeRequest2;
import wt.query.QuerySpec;
import wt.units.FloatingPointWithUnits;

/**
 * The connector's jobs through the start: the servlet container the host part builds, the web.xml filters, the
 * dispatcher and the application. Licensed paths are refused by the licence filter (the licensing stand-in refuses
 * every licence), so they answer 403.
 */
class WindchillConnectorTest {

    /**
     * One client serves every request; a default java.net.http client does not follow redirects,
     * which lets the sign-in test see the 307 and its Location header.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static Server server;
    /**
     * Holds the scheme, host, port and the /Windchill context path; send prefixes every request
     * path with it, and the tests use it to build the absolute URLs they expect in bodies.
     */
    private static String base;

    /**
     * Runs once before all tests, so each test reuses this one server.
     */
    @BeforeAll
    static void start() throws Exception {
        int port;
        // Binding to port 0 makes the operating system pick a free port; the socket is closed
        // again before the host starts so that the server can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // A fresh temporary directory is passed to the host as its home, so each run starts from a
        // new home folder.
        server = WindchillHost.start(port, Files.createTempDirectory("windchill-home"));
        base = "http://localhost:" + port + "/Windchill";
    }

    @AfterAll
    static void stop() throws Exception {
        // Shuts down the server that start created, once all tests have finished.
        server.stop();
    }

    @Test
    void discoveryPublishesTheCatalogsAndThePublisher() throws Exception {
        // Root services is requested without a user, so discovery answers without credentials.
        HttpResponse<String> rootServices = send("GET", "/oslc-connect/rootservices", null, "application/rdf+xml", null);
        assertEquals(200, rootServices.statusCode());
        // Each of the three catalog URLs must appear as an absolute URL built from base; the
        // catalog name is passed as the failure message.
        for (String catalog : new String[] { "cm", "am", "config" }) {
            assertTrue(rootServices.body().contains(base + "/oslc-connect/" + catalog + "/catalog"), catalog);
        }
        // The publisher, unlike root services, is fetched with Basic credentials, yet its body
        // must name the public oslc-connect URL rather than the authenticated path that served it.
        HttpResponse<String> publisher = send("GET", "/ptc1/dorlenex/core/publisher", "alice", "application/rdf+xml", null);
        assertEquals(200, publisher.statusCode());
        assertTrue(publisher.body().contains(base + "/oslc-connect/core/publisher"));
    }

    @Test
    void changeRequestsAndPartsAreRefusedWithoutLicence() throws Exception {
        // Each identifier is URL-encoded so that its special characters reach the server as part
        // of a single query parameter.
        String changeRequest = "/ptc1/dorlenex/cm/changeRequest?changeRequest=" + encode(ObIdUtils.getUfid(first(WTChangeRequest2.class)));
        String part = "/ptc1/dorlenex/am/resource?resource=" + encode(ObIdUtils.getUfid(first(WTPart.class)));
        HttpResponse<String> get = send("GET", changeRequest, "alice", "application/rdf+xml", null);
        assertEquals(403, get.statusCode());
        // The refusal body itself must also carry the status code, not only the response line.
        assertTrue(get.body().contains("403"));
        // The refusal also covers writes: a PUT with an RDF body gets 403 too, so the licence
        // check does not depend on the method.
        assertEquals(403, send("PUT", changeRequest, "alice", "application/rdf+xml", "<rdf:RDF/>").statusCode());
        assertEquals(403, send("GET", part, "alice", "application/rdf+xml", null).statusCode());
        // With an HTML Accept header the same refusal comes back as a readable page with a
        // heading, instead of the RDF error body.
        assertTrue(send("GET", part, "alice", "text/html", null).body().contains("<h1>License not valid</h1>"));
    }

    @Test
    void localConfigurationCreatedInSetupIsServedAsConfiguration() throws Exception {
        String product = ObIdUtils.getUfid(first(PDMLinkProduct.class));
        String form = "name=Release+1&description=First+release&confType=stream&productOid=" + encode(product) + "&filterId="
                + encode(ObIdUtils.getUfid(first(NavigationCriteria.class)));
        // The form goes in the query string and the body is empty, so send labels the request as a
        // form; the response body is passed as the failure message.
        HttpResponse<String> created = send("POST", "/ptc1/dorlenex/setup/admin/localConfiguration?" + form, "wcadmin", "application/json", "");
        assertEquals(200, created.statusCode(), created.body());
        HttpResponse<String> configurations = send("GET", "/ptc1/dorlenex/config/configuration?component=" + encode(product), "wcadmin",
                "application/rdf+xml", null);
        // The new configuration must then be listed under the same product it was created for.
        assertEquals(200, configurations.statusCode(), configurations.body());
        assertTrue(configurations.body().contains("Release 1"), configurations.body());
        // a team member who does not administer the product cannot delete it
        String configuration = "/ptc1/dorlenex/setup/admin/localConfiguration?oids=" + encode(ObIdUtils.getUfid(first(OslcLocalConfiguration.class)));
        // Besides the 403, the follow-up GET shows that the refused DELETE left the configuration
        // stored.
        assertEquals(403, send("DELETE", configuration, "alice", "application/json", null).statusCode());
        assertTrue(send("GET", "/ptc1/dorlenex/config/configuration?component=" + encode(product), "wcadmin", "application/rdf+xml", null).body()
                .contains("Release 1"));
    }

    @Test
    void trsBaseNamesLocalConfigurationsAsTheyAreServed() throws Exception {
        String product = ObIdUtils.getUfid(first(PDMLinkProduct.class));
        String form = "name=Release+2&description=Second+release&confType=stream&productOid=" + encode(product) + "&filterId="
                + encode(ObIdUtils.getUfid(first(NavigationCriteria.class)));
        // Creates a second local configuration, so the TRS base below has at least one local
        // configuration to list for this product.
        assertEquals(200, send("POST", "/ptc1/dorlenex/setup/admin/localConfiguration?" + form, "wcadmin", "application/json", "").statusCode());
        String configurations = send("GET", "/ptc1/dorlenex/config/configuration?component=" + encode(product), "wcadmin", "application/rdf+xml", null).body();
        // A project area whose identifier is the product identifier is enough for the collector to
        // find that product's members.
        ProjectArea projectArea = new ProjectArea();
        projectArea.setIdentifier(product);
        List<ResourceSeed> seeds = new ArrayList<>();
        // The collector hands each base member to the consumer, so seeds::add gathers them all
        // into the list.
        new AMTrackedResourceCollector().collectBaseMembers(List.of(projectArea), seeds::add);
        // Each configuration seed's resource URL must occur as an rdf:about value in the served
        // RDF, with & written as &amp; because that is how XML escapes it inside an attribute.
        seeds.stream().filter(seed -> seed.getType() == ResourceSeedType.CONFIGURATION.getId()).forEach(seed -> assertTrue(
                configurations.contains("rdf:about=\"" + ResourceSeedType.CONFIGURATION.getResourceURL(seed.getId()).toString().replace("&", "&amp;") + "\""), configurations));
        // Without this check an empty seed list would pass the forEach above without testing
        // anything.
        assertTrue(seeds.stream().anyMatch(seed -> seed.getType() == ResourceSeedType.CONFIGURATION.getId()));
    }

    @Test
    void customAttributesAreSetFromTheValuesClientsSend() throws Exception {
        // The adapter is built for a create operation on a change request type and no container,
        // so no stored object is touched.
        PersistableAdapter changeRequest = new PersistableAdapter(WTChangeRequest2.class.getName(), Locale.ROOT, new CreateOperationIdentifier(), null);
        // The attribute has to be loaded before the adapter can set or read it.
        changeRequest.load("description");
        AttributesTypeHelper helper = new AttributesTypeHelper();
        // For a definition backed by Hyperlink, a Link value is stored as its URI alone; the
        // link's label is dropped.
        helper.setWindchillValue(changeRequest, "description", new Link(URI.create("https://example.com/spec"), "The specification"),
                Optional.of(new CustomAttributeDefinitionDTO(null, "description", "Link", Hyperlink.class.getName(), null)));
        assertEquals("https://example.com/spec", changeRequest.get("description"));
        // The text "twelve" cannot be read as a floating point value with units, so no value is
        // set and no exception reaches the test.
        helper.setWindchillValue(changeRequest, "description", "twelve",
                Optional.of(new CustomAttributeDefinitionDTO(null, "description", "Length", FloatingPointWithUnits.class.getName(), "mm")));
        // The earlier URI is still there, which shows the rejected value changed nothing.
        assertEquals("https://example.com/spec", changeRequest.get("description"));
    }

    @Test
    void rehostingAFriendMovesOnlyTheConfigurationsUnderItsContext() throws Exception {
        // Both URLs sit on the same host, but only the first lies under the source friend's root
        // services context; the second's path merely starts with the same letters.
        for (String url : new String[] { "http://gc.example/gc/configuration/1", "http://gc.example/gc2/configuration/2" }) {
            OslcGlobalConfiguration configuration = OslcGlobalConfiguration.newOslcConfiguration();
            configuration.setConfigurationname(url);
            configuration.setConfigurationurl(url);
            // Each configuration is stored under the first product, so the rehost has stored rows
            // to rewrite.
            configuration.setContainer((PDMLinkProduct) first(PDMLinkProduct.class));
            PersistenceHelper.manager.store(configuration);
        }
        // Source and target share one identifier and differ only in the root services host; that
        // identifier is also the key awaitTask polls.
        Friend source = new Friend();
        source.setIdentifier("gc-friend");
        source.setTitle("GC");
        source.setRootServices(URI.create("http://gc.example/gc/rootservices"));
        Friend target = new Friend();
        target.setIdentifier("gc-friend");
        target.setTitle("GC");
        target.setRootServices(URI.create("http://gc-new.example/gc/rootservices"));
        GetWindchillPerson persons = new GetWindchillPerson();
        Person wcadmin = persons.createPerson(persons.getUser("wcadmin"));
        FriendRehostingManager manager = FriendRehostingManager.getInstance();
        // The preview has to reach PREVIEWED first, because startRehost takes the task returned by
        // that preview.
        manager.startPreview(URI.create(base + "/oslc-connect/friend/rehost/gc-friend"), source, target, wcadmin);
        manager.startRehost(awaitTask(manager, FriendRehostingManager.Status.PREVIEWED), wcadmin);
        // Rehosting runs as a background task, so the test polls until it completes before reading
        // the stored configurations.
        awaitTask(manager, FriendRehostingManager.Status.COMPLETED);
        List<String> urls = new ArrayList<>();
        QueryResult configurations = PersistenceHelper.manager.find(new QuerySpec(OslcGlobalConfiguration.class));
        while (configurations.hasMoreElements()) {
            urls.add(((OslcGlobalConfiguration) configurations.nextElement()).getConfigurationurl());
        }
        // Only the URL under the source context moved to the new host; the prefix-only one kept
        // its address, so the move is decided by context and not by plain string prefix. The
        // comparison is made against the query's result order.
        assertEquals(List.of("http://gc-new.example/gc/configuration/1", "http://gc.example/gc2/configuration/2"), urls);
    }

    /**
     * Polls the task every 100 ms up to 100 times, so it waits about ten seconds before failing
     * with the status it expected.
     */
    private static Task awaitTask(FriendRehostingManager manager, FriendRehostingManager.Status status) throws Exception {
        for (int i = 0; i < 100; i++) {
            // orElseThrow makes the test fail at once if no task exists for the friend, instead of
            // polling for nothing.
            Task task = manager.getTask("gc-friend").orElseThrow();
            // The task keeps its status as a string, so it is compared with the enum's name.
            if (status.name().equals(task.getStatus())) {
                return task;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("The rehosting task did not reach " + status);
    }

    @Test
    void lockReleasedAfterAConcurrentChangeCanBeTakenAgain() throws Exception {
        OslcLockDbOperation locks = new OslcLockDbOperation();
        // Takes the lock named example and keeps the returned row as the holder's copy.
        OslcLock held = locks.acquireDatabaseLock("example");
        // Saving the stored row between acquire and release changes it under the held copy, as a
        // concurrent writer would.
        PersistenceHelper.manager.save(locks.query("example"));
        locks.releaseDatabaseLock(held);
        // The lock must still be free to take again after the release, even though the held copy
        // is older than the stored row.
        assertNotNull(locks.acquireDatabaseLock("example"));
    }

    @Test
    void setupReportsTheTrsUserQueuesAndRoles() throws Exception {
        // The setup report is JSON; it must name the TRS user setting.
        HttpResponse<String> setup = send("GET", "/ptc1/dorlenex/setup", "wcadmin", "application/json", null);
        assertEquals(200, setup.statusCode());
        assertTrue(setup.body().contains("trs_username"));
        HttpResponse<String> checks = send("GET", "/ptc1/dorlenex/setup/checkConnections", "wcadmin", "application/json", null);
        // The expected text includes a space after the colon, so it matches the exact formatting
        // of the check report.
        assertTrue(checks.body().contains("\"OslcConnectTRSCmEvent\": \"STARTED\""), checks.body());
        HttpResponse<String> roles = send("GET", "/ptc1/dorlenex/setup/admin/availableRoles", "wcadmin", "application/json", null);
        // Unlike the check report above, the roles list is written without a space after the
        // colon.
        assertTrue(roles.body().contains("\"selectedProductRole\":\"PRODUCT MANAGER\""), roles.body());
    }

    @Test
    void junitTrsControlIsForAdministratorsOnly() throws Exception {
        // the licence filter refuses the service before it runs, so a servlet calls it for the signed-in user as the proxy filter does
        ((ServletContextHandler) server.getHandler()).addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                try {
                    // Registers an OAuth identity for the user the request signed in as, so the
                    // service sees the same caller it would see behind the proxy filter.
                    OAuthIdentity.setInstance(request, ((WindchillOAuthApplication) OAuthConfiguration.getInstance().getApplication()).createIdentity(BasicUtils.getUserName()));
                    JunitTestsService service = new JunitTestsService();
                    // The service reads the caller from its private request field, so reflection
                    // sets it directly when the service is built by hand.
                    Field field = JunitTestsService.class.getDeclaredField("request");
                    field.setAccessible(true);
                    field.set(service, request);
                    // Only the status of the service's answer is passed on; a refusal thrown as
                    // WebApplicationException is mapped to its own status below.
                    response.setStatus(service.trsBaseUpdate(base + "/oslc-connect/cm/trs").getStatus());
                } catch (WebApplicationException e) {
                    response.setStatus(e.getResponse().getStatus());
                } catch (Exception e) {
                    // Any other failure surfaces as a servlet error, so it cannot pass as one of
                    // the expected statuses.
                    throw new ServletException(e);
                }
            }
        }), "/ptc1/junit/*");
        // Both users call the same endpoint; only the expected status differs.
        for (String user : new String[] { "alice", "wcadmin" }) {
            // These headers are built by hand instead of through send, because the added servlet
            // needs the extra test header and sits outside base paths that send handles with
            // Accept.
            HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/ptc1/junit/trs")).header("OSLC-Junit-Tests", "true").header("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString((user + ":" + ExampleData.PASSWORDS.get(user)).getBytes(StandardCharsets.UTF_8))).build();
            // the administrator reaches the service, which has no TRS control for that feed
            assertEquals("alice".equals(user) ? 403 : 400, CLIENT.send(request, BodyHandlers.ofString()).statusCode(), user);
        }
    }

    @Test
    void helpServesTheTableOfContentsAndTopics() throws Exception {
        // The help index is served without credentials.
        HttpResponse<String> index = send("GET", "/oslc-connect/help?topic=setup.html", null, "text/html", null);
        assertEquals(200, index.statusCode());
        assertTrue(index.body().contains("Windchill OSLC connector</h1></header>"));
        // The topic is shown in an embedded frame whose src is an absolute URL under the
        // documentation plug-in path.
        assertTrue(index.body().contains("src=\"" + base + "/oslc-connect/help/topic/com.dorlenex.oslc.doc.user/help/setup.html\""));
        // The topic URL taken from the index answers with the page itself.
        HttpResponse<String> topic = send("GET", "/oslc-connect/help/topic/com.dorlenex.oslc.doc.user/help/setup.html", null, "text/html", null);
        assertTrue(topic.body().contains("<h1>Setup and administration</h1>"));
        // only the documentation pages are topics, not the other resources of the class path
        assertEquals(404, send("GET", "/oslc-connect/help/topic/com.dorlenex.oslc.doc.user/plugin.xml", null, "text/html", null).statusCode());
    }

    @Test
    void oauthProviderIssuesProvisionalKeysPersonNeedsSignIn() throws Exception {
        // Asking for a consumer key needs no sign-in; the key the answer carries is provisional
        // until someone approves it.
        HttpResponse<String> key = send("POST", "/oslc-connect/oauth/requestKey", null, "application/json", "{\"name\":\"ELM\",\"secret\":\"s3cret\"}");
        assertEquals(200, key.statusCode());
        // The pattern keeps only the key value; because . does not match line breaks, this works
        // only while the JSON answer is on one line.
        String consumerKey = key.body().replaceAll(".*\"key\":\"([^\"]+)\".*", "$1");
        // The approval page, opened by the administrator, must show the consumer name sent with
        // the request.
        HttpResponse<String> approval = send("GET", "/ptc1/dorlenex/oauth/approveKey?key=" + consumerKey, "wcadmin", "text/html", null);
        assertTrue(approval.body().contains("value=\"ELM\""), approval.body());
        // The person service with no credentials gets 401 instead of a redirect.
        assertEquals(401, send("GET", "/ptc1/dorlenex/person/whoami", null, "application/json", null).statusCode());
        // the servlet root, without path info, is sent to sign in like any protected path
        HttpResponse<String> root = send("GET", "/oslc-connect", null, "text/html", null);
        assertEquals(307, root.statusCode());
        // The redirect target is the sign-in page.
        assertTrue(root.headers().firstValue("Location").orElse("").contains("/oauth/login.jsp"));
        // after sign-in the page comes back to the path asked for, with its query
        HttpResponse<String> catalog = send("GET", "/oslc-connect/cm/catalog?a=1&b=2", null, "text/html", null);
        // The encoded original URL followed by & shows that the callback holds the whole URL,
        // query included, and that another parameter comes after it.
        assertTrue(catalog.headers().firstValue("Location").orElse("").contains("callback=" + encode(base + "/oslc-connect/cm/catalog?a=1&b=2") + "&"),
                catalog.headers().toString());
    }

    @Test
    void pagesShowWhatTheirServicesForward() throws Exception {
        // the licence filter refuses these services before they forward, so a servlet forwards as they do
        ((ServletContextHandler) server.getHandler()).addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                try {
                    // Resolves the non-admin user as a person, used below as both creator and
                    // viewer.
                    GetWindchillPerson persons = new GetWindchillPerson();
                    Person alice = persons.createPerson(persons.getUser("alice"));
                    // The factory turns the first stored change request into the model object the
                    // change request pages render.
                    request.setAttribute("changeObject", new WindchillChangeRequestFactory(request).create((WTChangeRequest2) first(WTChangeRequest2.class), true));
                    request.setAttribute("typeLabel", "Change Request");
                    request.setAttribute("containerLabel", "Drive");
                    request.setAttribute("creator", alice);
                    request.setAttribute("person", alice);
                    // Loads the first stored part through the same command the part service uses,
                    // with the configuration context read from the request.
                    request.setAttribute("amResource", new GetWindchillPart(request, ConfigContexts.of(request), ObIdUtils.getObid(ObIdUtils.getUfid(first(WTPart.class)))).call());
                    Configuration configuration = new Configuration();
                    configuration.setTitle("Release 2");
                    request.setAttribute("configuration", configuration);
                    request.setAttribute("container", first(PDMLinkProduct.class));
                    request.setAttribute("contributors", "[{\"name\":\"Alice Martin\",\"uri\":\"http://localhost/person/alice\"}]");
                    request.setAttribute("queryUri", "http://localhost/cm/selectionDialog/query?serviceProvider=Drive");
                    request.setAttribute("serviceProvider", "Drive");
                } catch (Exception e) {
                    throw new ServletException(e);
                }
                // Only the path info is appended, so a row's query part stays in the request's
                // query string and the forwarded page can still read that parameter.
                request.getRequestDispatcher("/netmarkets/jsp/dorlenex/oslc" + request.getPathInfo()).forward(request, response);
            }
        }), "/ptc1/forward/*");
        // Each row names a page under the forward servlet and two strings that its HTML must
        // contain; the strings come from the request attributes set above or from the stored
        // example data.
        String[][] pages = { { "cm/changeobject_preview_small.jsp", "Motor overheats at full load", "Alice Martin" },
                { "am/am_resource_preview_small.jsp", "0000000001", "Motor" }, { "configuration/configuration_preview.jsp", "Release 2", "Alice Martin" },
                { "services/person_html.jsp", "alice@example.com", "Alice Martin" },
                { "cm/changeobject_selector.jsp", "selectionDialog/query?serviceProvider=Drive", "oslcRespond" },
                { "am/part_selector.jsp", "selectionDialog/query?serviceProvider=Drive", "oslcRespond" },
                { "administration/change-request-creation-dialog.jsp", "data-service-provider=\"Drive\"", "../changeRequest?serviceProvider=" },
                { "cm/plan_selector.jsp?serviceProvider=Drive", "data-service-provider=\"Drive\"", "type=ChangeNotice" },
                { "cm/deliverable_selector.jsp?serviceProvider=Drive", "data-service-provider=\"Drive\"", "forProduct?productOid=" },
                { "configuration/configuration_selector.jsp", "configuration?component=", "oslcRespond" },
                { "am/part_creator.jsp?serviceProvider=Drive", "Parts of Drive", "oslcRespond" } };
        for (String[] page : pages) {
            HttpResponse<String> answer = send("GET", "/ptc1/forward/" + page[0], "alice", "text/html", null);
            // The page path is put in front of the body in the failure message, so a failing row
            // is easy to spot.
            assertEquals(200, answer.statusCode(), page[0] + answer.body());
            assertTrue(answer.body().contains(page[1]) && answer.body().contains(page[2]), answer.body());
        }
    }

    /**
     * Returns the first object the query yields for the type, so callers need at least one stored
     * object of that type; the order is whatever the persistence layer returns.
     */
    private static Persistable first(Class<?> type) throws Exception {
        QueryResult result = PersistenceHelper.manager.find(new QuerySpec(type));
        return (Persistable) result.nextElement();
    }

    private static String encode(String value) {
        // Encodes a value as a form parameter in UTF-8, so spaces become + and reserved characters
        // become percent escapes.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static HttpResponse<String> send(String method, String path, String user, String accept, String body) throws IOException, InterruptedException {
        // A null body is sent as no body at all, so GET and DELETE carry no content.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).header("Accept", accept)
                .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body));
        if (body != null) {
            // The type is guessed from the first character: a body starting with { is JSON, one
            // starting with < is RDF/XML, and anything else is sent as a form.
            request.header("Content-Type", body.startsWith("{") ? "application/json" : body.startsWith("<") ? "application/rdf+xml"
                    : "application/x-www-form-urlencoded");
        }
        if (user != null) {
            // Builds Basic credentials from the user name and the password stored for that user in
            // the example data; a null user sends no Authorization header.
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + ExampleData.PASSWORDS.get(user)).getBytes(StandardCharsets.UTF_8)));
        }
        return CLIENT.send(request.build(), BodyHandlers.ofString());
    }
}
