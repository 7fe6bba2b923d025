package com.dorlenex.oslc.app.jira_cloud.core.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Builds HTTP Basic authentication headers.
 */
public final class BasicAuthenticator {

    private BasicAuthenticator() {
    }

    /**
     * Builds the value of an {@code Authorization} header for HTTP Basic authentication.
     *
     * @param user   The user name.
     * @param secret The password or API token.
     * @return The whole header value, {@code "Basic " + base64(user:secret)}.
     */
    public static String buildHeader(String user, String secret) {
        String credentials = user + ":" + secret;
        return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }
}
