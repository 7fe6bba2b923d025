/*
 * Thin wrappers over one shared java.net.http client used by all the server tests, plus OAuth 1.0a
 * signing and form parsing from the net.oauth library. Every request goes through send, which sets
 * the method and body, an optional Content-Type and then the caller's headers, and reads the
 * response body as a String.
 */
package com.dorlenex.oslc.server;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;

/**
 * A plain HTTP client of the test server, which also signs OAuth 1.0a requests.
 */
final class Http {

    /**
     * A single client serves all tests; HttpClient instances are thread-safe and reusable.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    static HttpResponse<String> get(URI uri, Map<String, String> headers) throws Exception {
        return send("GET", uri, null, null, headers);
    }

    static HttpResponse<String> post(URI uri, String form, Map<String, String> headers) throws Exception {
        return send("POST", uri, form, "application/x-www-form-urlencoded", headers);
    }

    static HttpResponse<String> send(String method, URI uri, String body, String contentType, Map<String, String> headers) throws Exception {
        HttpRequest.Builder builder = HttpRequest.newBuilder(uri)
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (contentType != null) {
            builder.header("Content-Type", contentType);
        }
        // Caller headers are added after Content-Type, with builder.header adding values rather
        // than replacing them.
        headers.forEach(builder::header);
        return CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * The Authorization header of a request signed with HMAC-SHA1 by the consumer and, if any,
     * the token secret; the OAuth parameters go in the header.
     */
    static String authorization(String method, URI uri, String consumerKey, String consumerSecret, String tokenSecret,
            String... oauthParameters) throws Exception {
        // Only the key and secret are needed for signing; the callback URL and service provider
        // stay null.
        OAuthAccessor accessor = new OAuthAccessor(new OAuthConsumer(null, consumerKey, consumerSecret, null));
        accessor.tokenSecret = tokenSecret;
        // oauthParameters come as name, value pairs, for example "oauth_token", token,
        // "oauth_verifier", verifier.
        OAuthMessage message = new OAuthMessage(method, uri.toString(), OAuth.newList(oauthParameters));
        // Fills in the OAuth parameters the message still lacks, the signature among them, using
        // the consumer secret and the token secret set above.
        message.addRequiredParameters(accessor);
        return message.getAuthorizationHeader(null);
    }

    static Map<String, String> form(String body) {
        // Parses a form-encoded token reply such as oauth_token=...&oauth_token_secret=... into a
        // name-to-value map.
        return OAuth.newMap(OAuth.decodeForm(body));
    }

    static List<String> lines(String body) {
        // String.lines splits on any line terminator and gives no empty last element for a
        // trailing newline, so a CSV body yields one entry per record.
        return body.lines().toList();
    }

    private Http() {
    }
}
