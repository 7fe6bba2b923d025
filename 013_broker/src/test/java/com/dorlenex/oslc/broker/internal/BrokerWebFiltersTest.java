/*
 * Starts an embedded Jetty server on a free port with two contexts, /broker and /failing, each
 * with the start-up filter then the licence filter in front of a servlet that echoes the URL it
 * receives. Real HTTP requests are sent with the JDK client, and the tests check status codes, the
 * redirect location, error messages and the echoed URL. start installs an in-memory SettingStore
 * before the server starts. The licence test installs a LicenseConfigurator, which stop clears
 * again, since both stores are held in static state.
 */
package com.dorlenex.oslc.broker.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.broker.internal.core.servlet.StartupFilter;
import com.dorlenex.oslc.broker.internal.security.services.BrokerLicenseFilter;
import com.dorlenex.oslc.broker.security.services.BrokerLicenseConfigurator;
import com.dorlenex.oslc.broker.security.services.BrokerLicenseSettings;
import com.dorlenex.oslc.server.RequestContextProvider;
import com.dorlenex.oslc.server.SettingStore;
import com.dorlenex.oslc.server.security.services.LicenseConfigurator;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.Filter;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.EnumSet;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.ee10.servlet.FilterHolder;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.http.UriCompliance;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The broker's start-up and licence filters in a servlet container, as the whiteboard registers them (start-up filter
 * first, licence filter after it), in front of a servlet that echoes the request URL it receives. The broker is the
 * test broker: {@code /broker} starts, {@code /failing} fails to initialize.
 */
class BrokerWebFiltersTest {

    /**
     * Backing map of the test SettingStore; each key is the scope, or an empty string, then "/"
     * then the setting key.
     */
    private static final Map<String, String> SETTINGS = new ConcurrentHashMap<>();
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static Server server;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        // Set before the server starts, so it is already in place for anything the contexts read
        // while starting.
        SettingStore.setInstance(new SettingStore() {
            @Override
            protected Optional<String> getValue(String key, Optional<String> scope) {
                // Key "k" without scope is stored as "/k", and with scope "s" as "s/k"; the three
                // operations build the same form, so a value set is found again.
                return Optional.ofNullable(SETTINGS.get(scope.orElse("") + "/" + key));
            }

            @Override
            protected void setValue(String key, String value, Optional<String> scope) {
                SETTINGS.put(scope.orElse("") + "/" + key, value);
            }

            @Override
            protected void delete(String key, Optional<String> scope) {
                SETTINGS.remove(scope.orElse("") + "/" + key);
            }
        });
        // Port 0 lets the system pick a free port; the real one is read from the connector once
        // the server has started.
        server = new Server(0);
        // let "//" through to the broker's own check, as a lenient container does
        server.getConnectors()[0].getConnectionFactory(HttpConnectionFactory.class).getHttpConfiguration().setUriCompliance(UriCompliance.LEGACY);
        // /broker gets the public host, so its initializer succeeds; /failing gets test.fail, so
        // its initializer throws.
        server.setHandler(new ContextHandlerCollection(
                context("/broker", Map.of("oslc.broker.host", "https://oslc.example.com")),
                context("/failing", Map.of("test.fail", "true"))));
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    private static ServletContextHandler context(String path, Map<String, String> parameters) {
        ServletContextHandler context = new ServletContextHandler(path);
        // the container hands the bare context path to the filters, as the broker's start-up filter expects
        context.setAllowNullPathInContext(true);
        // Lets paths that Jetty finds ambiguous, such as one with "//", reach the filters so the
        // broker's own check answers them.
        context.getServletHandler().setDecodeAmbiguousURIs(true);
        parameters.forEach(context::setInitParameter);
        context.addEventListener(new RequestContextProvider());
        // Filters are added in chain order: the start-up filter runs before the licence filter for
        // every request.
        for (Filter filter : new Filter[] { new StartupFilter(), new BrokerLicenseFilter() }) {
            context.addFilter(new FilterHolder(filter), "/*", EnumSet.of(DispatcherType.REQUEST));
        }
        // Echoing getRequestURL shows whether the filters replaced the local address with the
        // public location.
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                response.setContentType("text/plain");
                response.getWriter().print(request.getRequestURL());
            }
        }), "/*");
        return context;
    }

    @AfterAll
    static void stop() throws Exception {
        // Clears the configurator set by the licence test so it does not stay in static state for
        // later tests.
        LicenseConfigurator.setInstance(null);
        server.stop();
    }

    private static HttpResponse<String> get(String path) throws Exception {
        // The default JDK client follows no redirects, so a 302 and its Location header reach the
        // test unchanged.
        return HTTP.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void failedInitializationAnswersEveryRequestWithItsError() throws Exception {
        // Both a resource path and the context root of the failed context answer 500 with the
        // initialization error.
        for (String path : new String[] { "/failing/rootservices", "/failing/" }) {
            HttpResponse<String> response = get(path);
            assertEquals(500, response.statusCode(), path);
            assertTrue(response.body().contains("The application failed to initialize"), response.body());
        }
    }

    @Test
    void startedBrokerRedirectsTheRootRefusesEmptySegmentsAndShowsItsPublicUrl() throws Exception {
        // The root with and without a trailing slash; the bare form reaches the filters because
        // null path in context is allowed.
        for (String path : new String[] { "/broker", "/broker/" }) {
            HttpResponse<String> root = get(path);
            assertEquals(302, root.statusCode(), path);
            assertTrue(root.headers().firstValue("Location").orElseThrow().endsWith("/broker/web/index.html"));
        }

        HttpResponse<String> emptySegment = get("/broker/cm//provider");
        assertEquals(400, emptySegment.statusCode());
        assertTrue(emptySegment.body().contains("The request path contains an empty segment"), emptySegment.body());

        HttpResponse<String> passed = get("/broker/rootservices?x=1");
        assertEquals(200, passed.statusCode());
        assertEquals("https://oslc.example.com/broker/rootservices", passed.body());
    }

    @Test
    void licensedPathsAreRefusedWhileExemptPathsPass() throws Exception {
        // Requires a base key "test.base" and a global configuration key "test.gc"; the exempt
        // rootservices path passes while the change request path is refused with 403.
        LicenseConfigurator.setInstance(new BrokerLicenseConfigurator(
                BrokerLicenseSettings.builder("test.base").globalConfigurationKey("test.gc").build()) {
        });
        assertEquals(200, get("/broker/rootservices").statusCode());
        assertEquals(403, get("/broker/cm/change-request/1").statusCode());
    }

}
