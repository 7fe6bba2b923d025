/*
 * Checks that the server's global configuration dialog endpoint reads the selection dialog from a
 * friend's catalog and refuses an address that belongs to no registered friend. A local HTTP
 * server plays two remote applications under different paths. Each serves root services that point
 * to a catalog with one selection dialog, and the server counts every request by path in a static
 * map. Only one application is registered as a friend. The test asks for both dialogs and checks
 * the status and whether the unregistered address was ever requested.
 */
package com.dorlenex.oslc.server.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

/**
 * The selection dialog of a global configuration friend: read from the friend's catalog; an address of no registered
 * friend is not fetched.
 */
class GlobalConfigurationDialogTest {

    /** The requests the remote server received, by path. */
    private static final Map<String, Integer> HITS = new ConcurrentHashMap<>();

    /** Serves, under /{app}, root services naming a configuration catalog, and a catalog with a selection dialog. */
    private static void serve(HttpServer remote, String app) {
        // The port was chosen by the system when the remote server was created, so the base
        // address is only known at this point.
        String base = "http://127.0.0.1:" + remote.getAddress().getPort() + "/" + app;
        String rootServices = "<rdf:Description rdf:about=\"" + base + "/rootservices\"><oslc_config:cmServiceProviders rdf:resource=\"" + base
                + "/catalog\"/></rdf:Description>";
        // The dialog's address is base/picker; the test expects that address to appear in the
        // server's answer for the registered friend.
        String catalog = "<oslc:ServiceProviderCatalog rdf:about=\"" + base + "/catalog\"><oslc:serviceProvider><oslc:ServiceProvider rdf:about=\"" + base
                + "/sp\"><oslc:service><oslc:Service><oslc:domain rdf:resource=\"http://open-services.net/ns/config#\"/><oslc:selectionDialog><oslc:Dialog>"
                + "<dcterms:title>Select a configuration</dcterms:title><oslc:dialog rdf:resource=\"" + base + "/picker\"/>"
                + "<oslc:resourceType rdf:resource=\"http://open-services.net/ns/config#Configuration\"/></oslc:Dialog></oslc:selectionDialog>"
                + "</oslc:Service></oslc:service></oslc:ServiceProvider></oslc:serviceProvider></oslc:ServiceProviderCatalog>";
        remote.createContext("/" + app, exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Counted before answering, so a path that was never requested stays absent from the
            // map.
            HITS.merge(path, 1, Integer::sum);
            // Paths ending in /rootservices get the root services, every other path the catalog,
            // both inside one RDF envelope declaring the prefixes they use.
            byte[] bytes = ("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:oslc=\"http://open-services.net/ns/core#\" "
                    + "xmlns:oslc_config=\"http://open-services.net/ns/config#\" xmlns:dcterms=\"http://purl.org/dc/terms/\">"
                    + (path.endsWith("/rootservices") ? rootServices : catalog) + "</rdf:RDF>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/rdf+xml");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /** Gets the dialog, asking for two-legged OAuth so that no user authorization is needed. */
    private static HttpResponse<String> dialog(ProcessTestServer server, String rootServices) throws Exception {
        URI uri = URI.create(server.base + "/process/gc/dialog?rootservices=" + URLEncoder.encode(rootServices, StandardCharsets.UTF_8));
        // The empty OAuth token makes the two-legged request named above; X-Test-User names the
        // caller to the test server.
        HttpRequest request = HttpRequest.newBuilder(uri).header("Accept", "application/rdf+xml")
                .header("Authorization", "OAuth oauth_token=\"\"").header("X-Test-User", ProcessTestServer.USER).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void dialogIsReadFromRegisteredFriendsOnly() throws Exception {
        ProcessTestServer server = ProcessTestServer.get();
        // Port 0 lets the system pick a free port, read back through getAddress; a backlog of 0
        // takes the system default.
        HttpServer remote = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        remote.start();
        try {
            String base = "http://127.0.0.1:" + remote.getAddress().getPort();
            serve(remote, "gc");
            serve(remote, "unregistered");
            // Only the gc application is registered; the unregistered one is served but never
            // added as a friend.
            ProcessTestServer.addFriend("gc", "GC", URI.create(base + "/gc/rootservices"));

            HttpResponse<String> registered = dialog(server, base + "/gc/rootservices");
            assertEquals(200, registered.statusCode(), registered.body());
            assertTrue(registered.body().contains(base + "/gc/picker"), registered.body());

            assertEquals(404, dialog(server, base + "/unregistered/rootservices").statusCode());
            // The remote must see no request for this path, so the refusal has to come before any
            // fetch, not after reading the root services.
            assertNull(HITS.get("/unregistered/rootservices"), "no request to an address of no friend");
        } finally {
            // Stops at once without waiting for open exchanges, also when an assertion failed.
            remote.stop(0);
        }
    }
}
