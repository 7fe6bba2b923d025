/*
 * Runs a JDK HttpServer that answers root services documents for any path ending in /rootservices
 * and marks paths starting with /gc as global configuration providers. start registers three OAuth
 * friends pointing at it in file-backed stores and sets that OAuthServer as the static instance
 * that LinkIndexQueries reads. The tests call createTracksChangeSetQuery and check which friend's
 * root services and which global configuration URL the query carries. They also check the errors
 * for an empty target list and for a target no friend matches.
 */
package com.dorlenex.oslc.broker.process.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.broker.oauth.BrokerOAuthApplication;
import com.dorlenex.oslc.broker.oauth.BrokerOAuthServer;
import com.dorlenex.oslc.core.process.links.model.LinkIndexQuery;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.server.OslcWebApplicationException;
import com.dorlenex.oslc.server.oauth.FileSystemConsumerStore;
import com.dorlenex.oslc.server.oauth.FileSystemFriendStore;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.oauth.model.Friend;
import com.sun.net.httpserver.HttpServer;

import jakarta.servlet.http.HttpServletRequest;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The "tracks change set" link index query: the target's friend, and the global configuration friend chosen among the
 * friends (whose root services are served here) to run it.
 */
class LinkIndexQueriesTest {

    /**
     * Static so that the static start method can place friends.xml and consumers.xml in it; all
     * tests share these stores.
     */
    @TempDir
    static Path data;
    private static HttpServer server;
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 picks a free port; backlog 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            // the friends at /gc and /gcb are global configuration servers
            String gc = path.startsWith("/gc") ? "<gc:globalConfigServiceProviders rdf:resource=\"http://" + host + "/gc/catalog\"/>" : "";
            byte[] body = ("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:dcterms=\"http://purl.org/dc/terms/\""
                    + " xmlns:gc=\"http://jazz.net/ns/globalconfig#\"><rdf:Description rdf:about=\"http://" + host + path + "\">"
                    + "<dcterms:title>" + path + "</dcterms:title>" + gc + "</rdf:Description></rdf:RDF>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/rdf+xml");
            // Only paths ending in /rootservices answer 200; every other path gets 404 with the
            // same body.
            exchange.sendResponseHeaders(path.endsWith("/rootservices") ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        port = server.getAddress().getPort();

        // The friend and consumer stores live in the temporary folder; the login URI override
        // simply returns the return URI.
        OAuthServer oauthServer = new BrokerOAuthServer(new FileSystemFriendStore(data.resolve("friends.xml").toFile()),
                new FileSystemConsumerStore(data.resolve("consumers.xml").toFile()), new BrokerOAuthApplication() {
                    @Override
                    protected URI getBrokeredLoginUri(HttpServletRequest request, URI returnUri) {
                        return returnUri;
                    }
                });
        OAuthServer.setInstance(oauthServer);
        addFriend(oauthServer, "ccm", "http://127.0.0.1:" + port + "/ccm/rootservices");
        addFriend(oauthServer, "gc-elsewhere", "http://localhost:" + port + "/gc/rootservices");
        addFriend(oauthServer, "gc-same-host", "http://127.0.0.1:" + port + "/gcb/rootservices");
    }

    private static void addFriend(OAuthServer oauthServer, String id, String rootServices) throws Exception {
        Friend friend = new Friend();
        friend.setIdentifier(id);
        friend.setTitle(id);
        friend.setRootServices(URI.create(rootServices));
        // Key and secret derive from the identifier, for example ccm-key and ccm-secret.
        friend.setConsumerKey(id + "-key");
        friend.setConsumerSecret(id + "-secret");
        oauthServer.getFriendStore().addFriend(friend);
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void queryRunsOnTheGlobalConfigurationFriendOfTheTargetHost() {
        // The target lies under the ccm friend's host and /ccm path.
        URI target = URI.create("http://127.0.0.1:" + port + "/ccm/resource/itemName/com.ibm.team.scm.ChangeSet/_cs1");
        LinkIndexQuery query = LinkIndexQueries.createTracksChangeSetQuery(List.of(target));

        // The global configuration URL comes from the /gcb friend, the one registered with the
        // same host as the target, not from the /gc friend on localhost.
        assertEquals(URI.create("http://127.0.0.1:" + port + "/gcb/configuration/1"), query.getGcURL());
        // The query's root services are those of the ccm friend, whose root services share the
        // target's host and /ccm path.
        assertEquals(URI.create("http://127.0.0.1:" + port + "/ccm/rootservices"), query.getRootServices().getValue());
        assertEquals(List.of(LinkType.TRACKS_CHANGE_SET.getPropertyDefinition()), List.copyOf(query.getLinkTypes()));
        assertEquals(List.of(target), List.copyOf(query.getTargetURLs()));
    }

    @Test
    void queryNeedsATargetOfAKnownFriend() {
        // An empty target list is refused with 400.
        OslcWebApplicationException none = assertThrows(OslcWebApplicationException.class,
                () -> LinkIndexQueries.createTracksChangeSetQuery(List.of()));
        assertEquals(400, none.getResponse().getStatus());

        // Same host and port as the friends but under /rm, which no friend's root services cover,
        // so the query fails with 500 and a message naming this URI.
        URI unknown = URI.create("http://127.0.0.1:" + port + "/rm/resources/1");
        OslcWebApplicationException noFriend = assertThrows(OslcWebApplicationException.class,
                () -> LinkIndexQueries.createTracksChangeSetQuery(List.of(unknown)));
        assertEquals(500, noFriend.getResponse().getStatus());
        assertTrue(noFriend.getResponseError().orElseThrow().getMessage().contains(unknown.toString()),
                noFriend.getResponseError().orElseThrow().getMessage());
    }

}
