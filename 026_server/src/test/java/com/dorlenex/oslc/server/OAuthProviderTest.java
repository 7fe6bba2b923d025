/*
 * Drives a full OAuth 1.0a three-legged flow against the test server and checks that unknown
 * consumers and bad signatures are refused. A consumer is put straight into the provider's
 * consumer store, then signs a request-token call. A logged-in user loads the authorize page,
 * whose script carries the verifier, and approves the token, after which the consumer trades the
 * request token and verifier for an access token. Each signed call uses the token secret from the
 * step before, so the steps must run in this order.
 */
package com.dorlenex.oslc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.server.oauth.OAuthServer;

import java.net.URI;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;
import org.junit.jupiter.api.Test;

/**
 * The OAuth 1.0a provider as a consumer meets it: request token, authorization by a logged-in
 * user, access token, then signed requests.
 */
class OAuthProviderTest {

    private static final String KEY = "flow-consumer";
    private static final String SECRET = "flow-secret";

    @Test
    void threeLeggedDanceGrantsAccessToSignedRequestsOnly() throws Exception {
        TestServer server = TestServer.get();
        LyoOAuthConsumer consumer = new LyoOAuthConsumer(KEY, SECRET);
        consumer.setName("Flow Consumer");
        // Stored directly in the provider's store, not through the consumer service; the name set
        // here is the one the authorize page shows.
        OAuthServer.getInstance().getConsumerStore().addConsumer(consumer);

        // request token
        URI requestTokenUri = server.uri("/oauth/requestToken");
        // No token secret exists yet; the 1.0a oauth_callback parameter is sent, and the reply
        // must confirm it with oauth_callback_confirmed=true.
        String authorization = Http.authorization("POST", requestTokenUri, KEY, SECRET, null, "oauth_callback", "http://127.0.0.1/cb");
        HttpResponse<String> response = Http.post(requestTokenUri, "", Map.of("Authorization", authorization));
        assertEquals(200, response.statusCode(), response.body());
        Map<String, String> requestToken = Http.form(response.body());
        assertEquals("true", requestToken.get("oauth_callback_confirmed"));
        String token = requestToken.get("oauth_token");

        // authorization needs a logged-in user
        URI authorizeUri = server.uri("/oauth/authorize?oauth_token=" + token);
        // Without a session the authorize page is refused.
        assertEquals(401, Http.get(authorizeUri, Map.of()).statusCode());
        String cookie = server.login(TestServer.USER, TestServer.USER_PASSWORD);
        // A token the provider never issued is refused even with a valid session.
        assertEquals(401, Http.get(server.uri("/oauth/authorize?oauth_token=expired-token"), Map.of("Cookie", cookie)).statusCode(), "unknown request token");
        response = Http.get(authorizeUri, Map.of("Cookie", cookie));
        assertEquals(200, response.statusCode(), response.body());
        assertTrue(response.body().contains("Flow Consumer requests access to your data in Test Server."), response.body());
        // The verifier is read from the page script: group 1 is the whole callback URL, group 2
        // the oauth_verifier value up to the next quote or ampersand.
        Matcher callback = Pattern.compile("var callback = \"(.*oauth_verifier=([^\"&]+).*)\";").matcher(response.body());
        assertTrue(callback.find(), response.body());
        String verifier = callback.group(2);
        // The approval is a cookie-authenticated POST, so it carries an X-XSRF-TOKEN header for
        // the XSRF filter; 204 means the request token is approved.
        response = Http.post(server.uri("/oauth/internal/approveToken"), "requestToken=" + token, Map.of("Cookie", cookie, "X-XSRF-TOKEN", "x"));
        assertEquals(204, response.statusCode(), response.body());

        // access token
        URI accessTokenUri = server.uri("/oauth/accessToken");
        // Signed with the request token secret and carrying the verifier read from the page, as
        // OAuth 1.0a requires for the access token exchange.
        authorization = Http.authorization("POST", accessTokenUri, KEY, SECRET, requestToken.get("oauth_token_secret"),
                "oauth_token", token, "oauth_verifier", verifier);
        response = Http.post(accessTokenUri, "", Map.of("Authorization", authorization));
        assertEquals(200, response.statusCode(), response.body());
        Map<String, String> accessToken = Http.form(response.body());

        // a signed request is served as the user who authorized
        URI whoami = server.uri("/whoami");
        // Signed with the access token secret; the server maps the token to the user who approved
        // it, so whoami must name John Doe rather than the consumer.
        authorization = Http.authorization("GET", whoami, KEY, SECRET, accessToken.get("oauth_token_secret"), "oauth_token", accessToken.get("oauth_token"));
        response = Http.get(whoami, Map.of("Authorization", authorization, "Accept", "application/rdf+xml"));
        assertEquals(200, response.statusCode(), response.body());
        assertTrue(response.body().contains("John Doe"), response.body());

        // a request signed with another token secret is refused
        authorization = Http.authorization("GET", whoami, KEY, SECRET, "not-the-secret", "oauth_token", accessToken.get("oauth_token"));
        response = Http.get(whoami, Map.of("Authorization", authorization, "Accept", "application/rdf+xml"));
        assertEquals(401, response.statusCode(), response.body());
        assertTrue(response.headers().firstValue("WWW-Authenticate").orElse("").contains("signature_invalid"));
    }

    @Test
    void unknownConsumerGetsNoRequestToken() throws Exception {
        TestServer server = TestServer.get();
        URI requestTokenUri = server.uri("/oauth/requestToken");
        // A key the consumer store does not hold, with the out-of-band callback oob.
        String authorization = Http.authorization("POST", requestTokenUri, "nobody", "nothing", null, "oauth_callback", "oob");
        HttpResponse<String> response = Http.post(requestTokenUri, "", Map.of("Authorization", authorization));
        assertEquals(401, response.statusCode(), response.body());
        assertTrue(response.body().contains("consumer_key_unknown"), response.body());
    }
}
