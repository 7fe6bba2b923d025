/*
 * Checks scheme administration and scheme policies through ProcessTestServer. The first test
 * creates a scheme, binds pa2 to it and makes it the default, checking that deletion is refused in
 * both states while an unbound scheme is deleted. The second turns private linking on in pa1's
 * scheme policy and then back off. The third builds pa1's policy while a latch holds back a
 * friend's root services, releases them only after the policy is returned, and checks that the
 * late answer leaves the policy unchanged. It sets a timeout system property and removes the
 * friend afterwards.
 */
package com.dorlenex.oslc.server.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.process.internal.scheme.ProcessSchemePolicies;
import com.dorlenex.oslc.server.process.internal.scheme.ProcessSchemePolicyFactory;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStore;
import com.dorlenex.oslc.server.process.scheme.model.FriendPolicy;
import com.dorlenex.oslc.server.process.scheme.model.ProcessScheme;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicy;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.junit.jupiter.api.Test;

/**
 * Process schemes as the administrator manages them: created (with a title), bound to project areas, made the
 * default (one default at a time), never deleted while default or bound; and the policy of a scheme, stored and
 * read back, a friend that answers after the wait staying offline in it.
 */
class ProcessSchemeTest {

    static ProcessScheme scheme(String title) {
        ProcessScheme scheme = new ProcessScheme();
        scheme.setTitle(title);
        return scheme;
    }

    @Test
    void schemesAreCreatedBoundMadeDefaultAndProtected() throws Exception {
        ProcessTestServer server = ProcessTestServer.get();
        // A plain user may not create schemes, and an empty title is rejected with 400.
        assertEquals(403, server.send("POST", "/process/scheme", ProcessTestServer.USER, scheme("Team scheme")).statusCode());
        assertEquals(400, server.send("POST", "/process/scheme", ProcessTestServer.ADMIN, scheme("")).statusCode());
        ProcessScheme created = ProcessTestServer.read(server.send("POST", "/process/scheme", ProcessTestServer.ADMIN, scheme("Team scheme")), ProcessScheme.class);
        String id = created.getIdentifier();
        assertEquals("Team scheme", server.schemes.get(id).getTitle());
        // Before this scheme is made default, the default scheme titled Default OSLC Scheme is
        // already present.
        assertTrue(server.schemes.values().stream().anyMatch(s -> s.isDefaultScheme() && "Default OSLC Scheme".equals(s.getTitle())));

        ServiceProvider pa2 = new ServiceProvider();
        pa2.setIdentifier("pa2");
        ProjectArea binding = new ProjectArea();
        // The binding names the project area by its service provider identifier pa2.
        binding.setServiceProviders(new ServiceProvider[] { pa2 });
        assertEquals(200, server.send("POST", "/process/scheme/" + id + "/project-area", ProcessTestServer.ADMIN, binding).statusCode());
        assertEquals(id, ProcessSchemeStore.getInstance().getProjectAreaScheme("pa2"));
        // Being bound is enough to block deletion with 409.
        assertEquals(409, server.send("DELETE", "/process/scheme/" + id, ProcessTestServer.ADMIN, null).statusCode(), "bound to pa2");

        ProcessScheme asDefault = scheme("Team scheme");
        // This usage URI marks the scheme as default when the scheme is put.
        asDefault.setUsage(URI.create("http://open-services.net/ns/core#default"));
        assertEquals(200, server.send("PUT", "/process/scheme/" + id, ProcessTestServer.ADMIN, asDefault).statusCode());
        // Exactly one default afterwards: the earlier default lost its flag.
        assertEquals(1, server.schemes.values().stream().filter(ProcessScheme::isDefaultScheme).count());
        assertTrue(server.schemes.get(id).isDefaultScheme());
        assertEquals(409, server.send("DELETE", "/process/scheme/" + id, ProcessTestServer.ADMIN, null).statusCode(), "the default scheme");

        ProcessScheme other = ProcessTestServer.read(server.send("POST", "/process/scheme", ProcessTestServer.ADMIN, scheme("Other")), ProcessScheme.class);
        // An unbound, non-default scheme is deleted, removed from the store and answers 404
        // afterwards.
        assertEquals(200, server.send("DELETE", "/process/scheme/" + other.getIdentifier(), ProcessTestServer.ADMIN, null).statusCode());
        assertFalse(server.schemes.containsKey(other.getIdentifier()));
        assertEquals(404, server.send("GET", "/process/scheme/" + other.getIdentifier(), ProcessTestServer.ADMIN, null).statusCode());
    }

    @Test
    void schemePolicyIsStoredAndReadBack() throws Exception {
        ProcessTestServer server = ProcessTestServer.get();
        String id = ProcessSchemeStore.getInstance().getProjectAreaScheme("pa1");
        String path = "/process/scheme/" + id + "/policy";
        ProcessSchemePolicy policy = ProcessTestServer.read(server.send("GET", path, ProcessTestServer.ADMIN, null), ProcessSchemePolicy.class);
        // Boolean.TRUE.equals treats both null and false as not private.
        assertFalse(Boolean.TRUE.equals(policy.isPrivateLinking()));
        policy.setPrivateLinking(true);
        ProcessSchemePolicy updated = ProcessTestServer.read(server.send("PUT", path, ProcessTestServer.ADMIN, policy), ProcessSchemePolicy.class);
        assertEquals(Boolean.TRUE, updated.isPrivateLinking());
        // The stored policy is kept under the scheme id in the server's policy map.
        assertFalse(server.policies.get(id).isEmpty());
        assertEquals(Boolean.TRUE, ProcessTestServer.read(server.send("GET", path, ProcessTestServer.ADMIN, null), ProcessSchemePolicy.class).isPrivateLinking());

        // Set back to false so pa1's scheme policy is left as it was found; a plain user is then
        // refused the policy with 403.
        policy.setPrivateLinking(false);
        ProcessTestServer.read(server.send("PUT", path, ProcessTestServer.ADMIN, policy), ProcessSchemePolicy.class);
        assertEquals(403, server.send("GET", path, ProcessTestServer.USER, null).statusCode());
    }

    @Test
    void friendAnsweringAfterTheWaitStaysOfflineInThePolicy() throws Exception {
        ProcessTestServer.get();
        CountDownLatch answer = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        HttpServer remote = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The port is bound by create, so the address is known before start.
        String base = "http://127.0.0.1:" + remote.getAddress().getPort() + "/slow";
        remote.createContext("/slow", exchange -> {
            byte[] body = ("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:oslc_cm=\"http://open-services.net/xmlns/cm/1.0/\">"
                    + "<rdf:Description rdf:about=\"" + base + "/rootservices\"><oslc_cm:cmServiceProviders rdf:resource=\"" + base
                    + "/catalog\"/></rdf:Description></rdf:RDF>").getBytes(StandardCharsets.UTF_8);
            try {
                // Holds the answer until the test releases it after the policy was built, so the
                // server's wait runs out first.
                answer.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which the interrupted wait cleared.
                Thread.currentThread().interrupt();
            }
            exchange.getResponseHeaders().add("Content-Type", "application/rdf+xml");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Signals that the late response has been written.
            answered.countDown();
        });
        remote.start();
        ProcessTestServer.addFriend("slow", "Slow", URI.create(base + "/rootservices"));
        // Set before building the policy so the friend requests use this short wait; the finally
        // block clears it.
        System.setProperty("com.dorlenex.oslc.app.jazz.requests.gc-friends.timeout", "300");
        try {
            // Builds pa1's scheme policy directly; the slow friend is still blocked when this
            // returns.
            ProcessSchemePolicy policy = new ProcessSchemePolicyFactory(true, ProcessSchemePolicies.getSchemePolicies("pa1")).create();
            FriendPolicy slowPolicy = policy.getFriendPolicies().stream().filter(p -> "slow".equals(p.getFriend().getIdentifier())).findFirst().orElseThrow();
            answer.countDown();
            // Waits until the remote has written its late answer, then gives the server half a
            // second to process it before checking.
            answered.await();
            Thread.sleep(500);
            // The friend stays offline in the returned policy although it did answer.
            assertEquals("OFFLINE", slowPolicy.getFriend().getState());
            assertTrue(slowPolicy.getResourceTypePolicies().isEmpty(), "the returned policy is not filled in afterwards");
        } finally {
            System.clearProperty("com.dorlenex.oslc.app.jazz.requests.gc-friends.timeout");
            // Releasing the latch again has no effect once it is at zero, and frees the handler if
            // the test failed before releasing it.
            answer.countDown();
            // Removes the friend and stops the remote so later tests do not see them.
            OAuthServer.getInstance().getFriendStore().removeFriend("slow");
            remote.stop(0);
        }
    }
}
