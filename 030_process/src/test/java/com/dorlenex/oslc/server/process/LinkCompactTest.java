/*
 * Checks the link compact endpoint against remote friends played by a local HTTP server. Each
 * friend serves root services naming a publisher document, a publisher with an identifier chosen
 * by the test, and a compact r1 that has only a small preview. Serving a friend also registers it
 * with the test server under the identifier compact-{app}. The first test compares the compacts
 * returned for two publishers. The second sets the on-demand flag in the friend policy of pa2's
 * scheme and uses the static request counter to show that the remote compact is requested only
 * when the request says the user asked for it.
 */
package com.dorlenex.oslc.server.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStore;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicy;

import com.sun.net.httpserver.HttpServer;

import jakarta.ws.rs.core.MediaType;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.junit.jupiter.api.Test;

/**
 * The compact of a linked remote artifact: a friend whose root services name DOORS Next as publisher gets a large
 * preview made from the small one (hover=small becomes hover=large), a friend of another publisher gets none; a friend
 * whose compacts the scheme fetches on demand only is not asked for one unless the user requests it.
 */
class LinkCompactTest {

    /** The requests the remote friends received, by path. */
    private static final Map<String, Integer> HITS = new ConcurrentHashMap<>();

    /**
     * Envelope with the prefixes the fragments below use; %s takes one fragment.
     */
    private static final String RDF = "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" "
            + "xmlns:oslc=\"http://open-services.net/ns/core#\" xmlns:dcterms=\"http://purl.org/dc/terms/\">%s</rdf:RDF>";

    /** Serves, under /{app}, the root services, the publisher (identified by {@code publisher}) and compact r1 of a friend. */
    private static void serveFriend(HttpServer remote, String app, String publisher) throws Exception {
        String base = "http://127.0.0.1:" + remote.getAddress().getPort() + "/" + app;
        // The root services point to the publisher document, whose identifier is the value the
        // test varies between friends.
        String rootServices = "<rdf:Description rdf:about=\"" + base + "/rootservices\"><dcterms:title>" + app
                + "</dcterms:title><oslc:publisher rdf:resource=\"" + base + "/publisher\"/></rdf:Description>";
        String publisherDocument = "<oslc:Publisher rdf:about=\"" + base + "/publisher\"><dcterms:title>" + app
                + "</dcterms:title><dcterms:identifier>" + publisher + "</dcterms:identifier></oslc:Publisher>";
        // Only a small preview, 400px by 200px, at r1?hover=small; the first test expects a large
        // preview derived from it with the same height.
        String compact = "<oslc:Compact rdf:about=\"" + base + "/r1\"><dcterms:title>R1</dcterms:title><oslc:smallPreview><oslc:Preview>"
                + "<oslc:document rdf:resource=\"" + base + "/r1?hover=small\"/><oslc:hintWidth>400px</oslc:hintWidth>"
                + "<oslc:hintHeight>200px</oslc:hintHeight></oslc:Preview></oslc:smallPreview></oslc:Compact>";
        remote.createContext("/" + app, exchange -> {
            String path = exchange.getRequestURI().getPath();
            HITS.merge(path, 1, Integer::sum);
            // Picks the body by path suffix: root services, then publisher, and anything else gets
            // the compact.
            String body = String.format(RDF, path.endsWith("/rootservices") ? rootServices : path.endsWith("/publisher") ? publisherDocument : compact);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Only r1 is answered with the compact media type; the other documents are plain
            // RDF/XML.
            exchange.getResponseHeaders().add("Content-Type", path.endsWith("/r1") ? "application/x-oslc-compact+xml" : "application/rdf+xml");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        // The identifier compact-{app} is how the on-demand test finds this friend's entry in the
        // scheme policy.
        ProcessTestServer.addFriend("compact-" + app, app, URI.create(base + "/rootservices"));
    }

    /** Gets the link compact of r1 of the friend, asking for two-legged OAuth so that no user authorization is needed. */
    private static HttpResponse<byte[]> sendLinkCompact(ProcessTestServer server, HttpServer remote, String app, String query) throws Exception {
        String url = "http://127.0.0.1:" + remote.getAddress().getPort() + "/" + app + "/r1";
        // containerId pa2 is the project area whose scheme the on-demand test edits; query is
        // appended as given, so it must start with an ampersand.
        URI uri = URI.create(server.base + "/process/linking/compact?containerId=pa2&artifactId=a1&artifactType=bug&linkingType="
                + URLEncoder.encode("http://open-services.net/ns/rm#", StandardCharsets.UTF_8) + "&url=" + URLEncoder.encode(url, StandardCharsets.UTF_8) + query);
        HttpRequest request = HttpRequest.newBuilder(uri).header("Accept", "application/x-oslc-compact+xml")
                .header("Authorization", "OAuth oauth_token=\"\"").header("X-Test-User", ProcessTestServer.USER).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofByteArray());
    }

    private static Compact linkCompact(ProcessTestServer server, HttpServer remote, String app) throws Exception {
        HttpResponse<byte[]> response = sendLinkCompact(server, remote, app, "");
        // The message supplier decodes the body only when the status is wrong.
        assertEquals(200, response.statusCode(), () -> new String(response.body(), StandardCharsets.UTF_8));
        return OslcStreams.toEntity(Compact.class, new ByteArrayInputStream(response.body()), MediaType.valueOf("application/x-oslc-compact+xml"));
    }

    @Test
    void doorsNextCompactGetsLargePreview() throws Exception {
        ProcessTestServer server = ProcessTestServer.get();
        HttpServer remote = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        remote.start();
        try {
            serveFriend(remote, "dn", "http://jazz.net/application/rm");
            serveFriend(remote, "other", "http://example.com/application/other");

            Compact doorsNext = linkCompact(server, remote, "dn");
            assertNotNull(doorsNext.getLargePreview(), "DOORS Next compact has a large preview");
            assertEquals(URI.create("http://127.0.0.1:" + remote.getAddress().getPort() + "/dn/r1?hover=large"), doorsNext.getLargePreview().getDocument());
            // The hint height is carried over from the small preview's 200px.
            assertEquals("200px", doorsNext.getLargePreview().getHintHeight());

            Compact other = linkCompact(server, remote, "other");
            assertNotNull(other.getSmallPreview());
            // The other publisher keeps its small preview and gets no large one.
            assertNull(other.getLargePreview(), "no large preview for another publisher");
        } finally {
            remote.stop(0);
        }
    }

    @Test
    void onDemandCompactIsFetchedOnlyWhenTheUserRequestsIt() throws Exception {
        ProcessTestServer server = ProcessTestServer.get();
        HttpServer remote = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        remote.start();
        try {
            serveFriend(remote, "ondemand", "http://example.com/application/other");
            // The policy of whichever scheme pa2 is bound to, since the compact request names pa2
            // as container.
            String policyPath = "/process/scheme/" + ProcessSchemeStore.getInstance().getProjectAreaScheme("pa2") + "/policy";
            ProcessSchemePolicy policy = ProcessTestServer.read(server.send("GET", policyPath, ProcessTestServer.ADMIN, null), ProcessSchemePolicy.class);
            // orElseThrow fails the test if registering the friend put no entry for it into the
            // policy.
            policy.getFriendPolicies().stream().filter(p -> "compact-ondemand".equals(p.getFriend().getIdentifier())).findFirst().orElseThrow()
                    .setCompactFetchedOnDemand(true);
            assertEquals(200, server.send("PUT", policyPath, ProcessTestServer.ADMIN, policy).statusCode());

            // Without requestedByUser the answer is 409, and the remote r1 path stays uncounted.
            assertEquals(409, sendLinkCompact(server, remote, "ondemand", "").statusCode());
            assertNull(HITS.get("/ondemand/r1"), "no remote compact request without the user");
            assertEquals(200, sendLinkCompact(server, remote, "ondemand", "&requestedByUser=true").statusCode());
            // Exactly one request: the user-requested call fetched r1 once.
            assertEquals(1, HITS.get("/ondemand/r1"));
        } finally {
            remote.stop(0);
        }
    }
}
