/*
 * Checks the filters the test server installs in front of its services: the licence filter on the
 * proxy, XSS cleaning of parameters, the XSRF check on cookie-authenticated posts and SameSite
 * marking of the session cookie. Tests share the singleton test server and an administrator cookie
 * from a one-time login. The SameSite test changes process-wide security settings and restores
 * them in a finally block so that other tests see the defaults again.
 */
package com.dorlenex.oslc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.server.internal.security.SecurityFilterConfiguration;
import com.dorlenex.oslc.server.internal.security.SecuritySettings;
import com.dorlenex.oslc.server.security.services.SameSiteCookies;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The licence, XSS, XSRF and SameSite cookies filters in front of the services.
 */
class SecurityFiltersTest {

    private static TestServer server;
    private static String adminCookie;

    @BeforeAll
    static void login() throws Exception {
        server = TestServer.get();
        adminCookie = server.login(TestServer.ADMIN, TestServer.ADMIN_PASSWORD);
    }

    @Test
    void licensedPathIsRefusedWhileExemptPathPasses() throws Exception {
        URI proxy = server.uri("/proxy?url=" + URLEncoder.encode(server.uri("/rootservices").toString(), StandardCharsets.UTF_8));
        Map<String, String> headers = Map.of("Cookie", adminCookie, "Accept", "text/turtle");
        HttpResponse<String> response = Http.get(proxy, headers);
        // No licence is configured, so even the administrator gets 403 with the no-licence
        // message.
        assertEquals(403, response.statusCode(), response.body());
        assertTrue(response.body().contains("No license is set."), response.body());
        // the licence page tells it too, in JSON as well
        HttpResponse<String> license = Http.get(server.uri("/security/license"), Map.of("Cookie", adminCookie, "Accept", "application/json"));
        assertEquals(200, license.statusCode(), license.body());
        assertTrue(license.body().contains("No license is set."), license.body());

        // a licence text is read by the licensing library, which refuses it
        Settings.server().setString("com.dorlenex.oslc.security.license", "licence text");
        response = Http.get(proxy, headers);
        assertEquals(403, response.statusCode(), response.body());

        // Root services lie outside the licence filter and need no login, so they answer 200.
        assertEquals(200, Http.get(server.uri("/rootservices"), Map.of("Accept", "application/rdf+xml")).statusCode());
    }

    @Test
    void scriptsAreRemovedFromRequestParameters() throws Exception {
        // A script element in front of a real callback URL.
        String callback = "<script>alert(1)</script>http://127.0.0.1/back";
        HttpResponse<String> response = Http.get(server.uri("/oauth/login?callback=" + URLEncoder.encode(callback, StandardCharsets.UTF_8)), Map.of());
        assertEquals(200, response.statusCode(), response.body());
        // The XSS filter removes the script, so only the URL reaches the login page's callback
        // variable.
        assertTrue(response.body().contains("var callback = \"http://127.0.0.1/back\";"), response.body());
        assertFalse(response.body().contains("alert(1)"), response.body());
    }

    @Test
    void cookieAuthenticatedPostNeedsXsrfProof() throws Exception {
        String consumer = "@prefix dcterms: <http://purl.org/dc/terms/> .\n@prefix oauth: <http://www.dorlenex.com/ns/oauth#> .\n"
                + "[] a oauth:Consumer ; dcterms:title \"Xsrf\" ; oauth:consumerKey \"xsrf-key\" ; oauth:consumerSecret \"xsrf-secret\" .";
        // A cookie-authenticated POST with a foreign Referer and no XSRF header is blocked with
        // 403.
        HttpResponse<String> response = Http.send("POST", server.uri("/oauth/consumer"), consumer, "text/turtle",
                Map.of("Cookie", adminCookie, "Accept", "text/turtle", "Referer", "http://elsewhere.example/page"));
        assertEquals(403, response.statusCode(), response.body());
        assertTrue(response.body().contains("blocked for security reasons"), response.body());

        // The same POST with a Referer on one of the server's own pages is accepted and the
        // consumer is created.
        response = Http.send("POST", server.uri("/oauth/consumer"), consumer, "text/turtle",
                Map.of("Cookie", adminCookie, "Accept", "text/turtle", "Referer", server.uri("/web/consumers.html").toString()));
        assertEquals(201, response.statusCode(), response.body());
    }

    @Test
    void sessionCookieIsMarkedSameSiteUnderEitherHostName() throws Exception {
        SecuritySettings settings = SecuritySettings.getInstance();
        // Turns on SameSite marking for the shared JSESSIONID cookie on /oslc, then invalidates
        // the filter configuration so the following requests use these settings.
        settings.setSameSite(true);
        settings.setSharedCookies(new String[] { "JSESSIONID" });
        SameSiteCookies.setPaths("/oslc");
        SecurityFilterConfiguration.invalidate();
        try {
            // the same server, reached first by its address, then by its name, each page referring to itself
            for (String host : new String[] { "127.0.0.1", "localhost" }) {
                // Only the host part changes; the port and /oslc path stay the same.
                URI login = URI.create(server.uri("/oauth/login").toString().replace("127.0.0.1", host));
                // The Referer resolves to a page on the same host as the login, so the XSRF check
                // passes under either host name.
                HttpResponse<String> response = Http.post(login, "id=" + TestServer.USER + "&password=" + TestServer.USER_PASSWORD,
                        Map.of("X-XSRF-TOKEN", "x", "Referer", login.resolve("../web/index.html").toString()));
                assertEquals(204, response.statusCode(), response.body());
                // Whichever host name was used, a Set-Cookie must carry SameSite=None.
                assertTrue(response.headers().allValues("Set-Cookie").stream().anyMatch(c -> c.contains("SameSite=None")),
                        host + ": " + response.headers().allValues("Set-Cookie"));
            }
        } finally {
            // Restores the defaults and invalidates again, even when an assertion failed.
            settings.setSameSite(false);
            settings.setSharedCookies(new String[0]);
            SameSiteCookies.setPaths();
            SecurityFilterConfiguration.invalidate();
        }
    }
}
