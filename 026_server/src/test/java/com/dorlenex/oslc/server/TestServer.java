package com.dorlenex.oslc.server;

import com.dorlenex.oslc.client.oauth.OAuthHandler;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.audit.model.AuditEvent;
import com.dorlenex.oslc.server.audit.services.AuditService;
import com.dorlenex.oslc.server.core.PersonStore;
import com.dorlenex.oslc.server.core.services.JobConfigService;
import com.dorlenex.oslc.server.core.services.PersonService;
import com.dorlenex.oslc.server.oauth.AbstractOAuthApplication;
import com.dorlenex.oslc.server.oauth.FileSystemConsumerStore;
import com.dorlenex.oslc.server.oauth.FileSystemFriendStore;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.oauth.RedirectOAuthHandler;
import com.dorlenex.oslc.server.oauth.Stores;
import com.dorlenex.oslc.server.oauth.services.ConsumerService;
import com.dorlenex.oslc.server.oauth.services.FriendService;
import com.dorlenex.oslc.server.oauth.services.OAuthFilter;
import com.dorlenex.oslc.server.oauth.services.OslcOAuthService;
import com.dorlenex.oslc.server.security.model.LicenseConfiguration;
import com.dorlenex.oslc.server.security.services.LicenseConfigurator;
import com.dorlenex.oslc.server.security.services.LicenseFilter;
import com.dorlenex.oslc.server.security.services.LicenseService;
import com.dorlenex.oslc.server.security.services.SameSiteCookiesFilter;
import com.dorlenex.oslc.server.security.services.SecurityConfigurationService;
import com.dorlenex.oslc.server.security.services.XSRFFilter;
import com.dorlenex.oslc.server.security.services.XSSFilter;
import com.dorlenex.oslc.server.services.I18nService;
import com.dorlenex.oslc.server.services.LocalesFilter;
import com.dorlenex.oslc.server.services.OslcServerProviderRegistry;
import com.dorlenex.oslc.server.services.ProxyService;
import com.dorlenex.oslc.server.services.RootServicesService;
import com.dorlenex.oslc.server.services.WhoAmIService;
import com.dorlenex.licensing.ActivationException;
import com.dorlenex.licensing.License;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.Filter;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.auth.Credentials;
import org.eclipse.jetty.ee10.servlet.FilterHolder;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.lyo.server.oauth.core.utils.UnauthorizedException;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * Runs the server framework as an application registers it: the request listener, the XSS, XSRF,
 * OAuth and SameSite cookies filters, the licence filter on the proxy and the framework services in Jersey, under /oslc on a local port,
 * with file consumer and friend stores and in-memory settings, persons and audit events.
 */
final class TestServer {

    /**
     * Fixed accounts checked by TestApplication.login; admin is the only one that gets the
     * administrator flag.
     */
    static final String ADMIN = "admin";
    static final String ADMIN_PASSWORD = "admin-pw";
    static final String USER = "jdoe";
    static final String USER_PASSWORD = "jdoe-pw";

    /**
     * Built lazily by get; synchronized so that concurrent callers share one server and never
     * start a second.
     */
    private static TestServer instance;

    static synchronized TestServer get() throws Exception {
        if (instance == null) {
            instance = new TestServer();
        }
        return instance;
    }

    final URI base;
    /**
     * Keyed by identifier; backs the person store and is read by TestApplication.login.
     */
    final Map<String, Person> persons = new ConcurrentHashMap<>();
    final Map<String, String> settings = new ConcurrentHashMap<>();
    /**
     * CopyOnWriteArrayList lets tests stream the events while the server appends new ones.
     */
    final List<AuditEvent> auditEvents = new CopyOnWriteArrayList<>();

    private TestServer() throws Exception {
        // A fresh temporary directory per JVM for the consumer and friend XML files, so each run
        // starts with empty stores.
        Path data = Files.createTempDirectory("oslc-server-test");
        addPerson(ADMIN, "Ada Admin");
        addPerson(USER, "John Doe");
        SettingStore.setInstance(new TestStores.MapSettingStore(settings));
        PersonStore.setInstance(new TestStores.MapPersonStore(persons));
        AuditStore.setInstance(new CsvAuditStore());
        LicenseConfigurator.setInstance(new TestLicenseConfigurator());
        // The OAuth server needs the data directory for its two file stores.
        OAuthServer.setInstance(new TestOAuthServer(data));

        // Port 0 lets the system choose a free port, read back once the server has started.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        // SESSIONS enables HTTP sessions, which the login cookie relies on.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/oslc");
        context.addEventListener(new RequestContextProvider());
        // Filters mapped to the same pattern run in the order added, so parameters are cleaned by
        // the XSS filter before the XSRF and OAuth filters see the request.
        for (Filter filter : List.of(new LocalesFilter(), new XSSFilter(), new XSRFFilter(), new OAuthFilter(), new SameSiteCookiesFilter())) {
            context.addFilter(new FilterHolder(filter), "/*", EnumSet.of(DispatcherType.REQUEST));
        }
        // the licence filter stands on the licensed paths only; the framework services run as a library beside them
        context.addFilter(new FilterHolder(new LicenseFilter()), "/proxy/*", EnumSet.of(DispatcherType.REQUEST));
        // Starts from the framework's registered provider classes and adds the services under
        // test, including the test root services.
        Set<Class<?>> classes = OslcServerProviderRegistry.getInstances();
        classes.addAll(List.of(OslcOAuthService.class, ConsumerService.class, FriendService.class, PersonService.class,
                JobConfigService.class, SecurityConfigurationService.class, LicenseService.class, AuditService.class, I18nService.class,
                WhoAmIService.class, ProxyService.class, TestRootServicesService.class));
        // Jersey handles every path under the /oslc context.
        context.addServlet(new ServletHolder(new ServletContainer(new ResourceConfig(classes))), "/*");
        server.setHandler(context);
        server.start();
        // Reads back the port the system assigned.
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        this.base = URI.create("http://127.0.0.1:" + port + "/oslc");
    }

    private void addPerson(String id, String name) {
        Person person = new Person();
        person.setIdentifier(id);
        person.setName(name);
        persons.put(id, person);
    }

    URI uri(String path) {
        // Plain concatenation: the path must start with a slash and may carry a query, as in
        // uri("/person?filter=Doe").
        return URI.create(base + path);
    }

    /** Logs in by the OAuth login service and returns the session cookie. */
    String login(String id, String password) throws Exception {
        // The login POST carries an X-XSRF-TOKEN header to pass the XSRF filter; success is 204
        // with no body.
        var response = Http.post(uri("/oauth/login"), "id=" + id + "&password=" + password, Map.of("X-XSRF-TOKEN", "x"));
        if (response.statusCode() != 204) {
            throw new IllegalStateException("login failed: " + response.statusCode() + " " + response.body());
        }
        // Keeps only the name=value part before the first semicolon, so "JSESSIONID=abc;
        // Path=/oslc" gives "JSESSIONID=abc", ready for a Cookie header.
        return response.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0];
    }

    /** The application: users are the persons, logged in with their fixed passwords. */
    static class TestApplication extends AbstractOAuthApplication {
        @Override
        public String getName() {
            return "Test Server";
        }

        @Override
        public String getRealm(HttpServletRequest request) {
            return "oslc-test";
        }

        @Override
        public URI getLoginUri(HttpServletRequest request, URI referrer) {
            // The login page under the request's context, with the referring page passed as its
            // callback parameter.
            return Uris.builder(Uris.getContext(request)).path("/oauth/login").queryParam("callback", referrer).build();
        }

        @Override
        public Response logout(HttpServletRequest request) {
            // getSession(false) does not create a session just to end it; the answer is 204
            // whether a session existed or not.
            HttpSession session = request.getSession(false);
            if (session != null) {
                session.invalidate();
            }
            return Response.noContent().build();
        }

        @Override
        protected OAuthIdentity login(HttpServletRequest request, Credentials credentials) throws UnauthorizedException {
            String id = credentials.getUserPrincipal().getName();
            // Maps the id to its fixed password; any other id gets null and is refused just like a
            // wrong password.
            String expected = ADMIN.equals(id) ? ADMIN_PASSWORD : USER.equals(id) ? USER_PASSWORD : null;
            if (expected == null || !expected.equals(credentials.getPassword())) {
                throw new UnauthorizedException("Invalid User ID or password");
            }
            // Reads the person through the singleton instance, so the server must already be
            // constructed; only admin is flagged as administrator.
            return new OAuthIdentity(instance.persons.get(id), ADMIN.equals(id));
        }
    }

    private static class TestOAuthServer extends OAuthServer {
        TestOAuthServer(Path data) {
            // Each file store is wrapped by Stores.secure with its own key, and requests get their
            // OAuth handler from the handler method.
            super(Stores.secure(new FileSystemFriendStore(data.resolve("friends.xml").toFile()), "friend-key"),
                    Stores.secure(new FileSystemConsumerStore(data.resolve("consumers.xml").toFile()), "consumer-key"),
                    new TestApplication(), TestOAuthServer::handler);
        }

        private static OAuthHandler handler(HttpServletRequest request) {
            // The callback is /oauth/callback under the request's context; the redirect location
            // is read from the request itself.
            URI callback = Uris.builder(Uris.getContext(request)).path("/oauth/callback").build();
            return new RedirectOAuthHandler(callback, RedirectOAuthHandler.getRedirectLocation(request));
        }
    }

    /** The root services of the test server, with its OAuth provider. */
    public static class TestRootServicesService extends RootServicesService {
        @jakarta.ws.rs.core.Context
        private HttpServletRequest request;

        @Override
        protected RootServices createRootServices() {
            // All URIs are built from the calling request's context, so they use whichever host
            // name the client reached.
            URI context = Uris.getContext(request);
            RootServices rootServices = new RootServices();
            rootServices.setAbout(Uris.builder(context).path("/rootservices").build());
            rootServices.setTitle("Test Server");
            rootServices.setOAuthRequestToken(Uris.builder(context).path("/oauth/requestToken").build());
            rootServices.setOAuthUserAuthorization(Uris.builder(context).path("/oauth/authorize").build());
            rootServices.setOAuthAccessToken(Uris.builder(context).path("/oauth/accessToken").build());
            rootServices.setOAuthRequestConsumerKey(Uris.builder(context).path("/oauth/requestKey").build());
            rootServices.setOAuthApprovalModule(Uris.builder(context).path("/oauth/approveKey").build());
            // Matches the realm returned by TestApplication.getRealm.
            rootServices.setOAuthRealmName("oslc-test");
            return rootServices;
        }
    }

    /** Every path it is asked about needs the proxy feature of the licence. */
    private static class TestLicenseConfigurator extends LicenseConfigurator {
        @Override
        protected void validateAccess(HttpServletRequest request, License license) throws ActivationException {
            // Each access check demands the proxy feature; a failed activation throws
            // ActivationException.
            license.createActivationExecutor().activate("com.dorlenex.oslc.server.proxy");
        }

        @Override
        protected void validateConfiguration(HttpServletRequest request, Optional<License> license, LicenseConfiguration configuration) {
            // Fills the configuration with a fixed name and host name, whether a licence is
            // present or not.
            configuration.setName("Test Server");
            configuration.setHostName("127.0.0.1");
        }
    }

    /** Keeps the events; exports them as CSV lines of title and level. */
    private class CsvAuditStore extends TestStores.ListAuditStore {
        CsvAuditStore() {
            super(TestServer.this.auditEvents);
        }

        @Override
        public StreamingOutput getExporter(List<MediaType> mediaTypes) {
            if (mediaTypes.stream().noneMatch(new MediaType("text", "csv")::isCompatible)) {
                return super.getExporter(mediaTypes);
            }
            return output -> {
                // Reads the live event list when the output is written, not when getExporter is
                // called, writing one "title,level" line per event.
                for (AuditEvent event : auditEvents) {
                    output.write((event.getTitle() + "," + event.getLevel() + "\n").getBytes(StandardCharsets.UTF_8));
                }
            };
        }
    }
}
