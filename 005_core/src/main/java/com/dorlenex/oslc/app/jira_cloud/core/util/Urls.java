package com.dorlenex.oslc.app.jira_cloud.core.util;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * URL helpers.
 */
public final class Urls {

    private Urls() {
    }

    /**
     * Encodes a value to be sent as a single query parameter: reserved characters such as {@code :}, {@code /},
     * {@code ?}, {@code &}, {@code #} and {@code =} are percent-encoded (UTF-8), spaces become {@code %20}.
     *
     * @param value The query parameter value.
     * @return The encoded value.
     */
    public static String encodeQueryParam(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * Extracts the last path segment of a URL, ignoring its query, its fragment and trailing slashes: both
     * {@code https://host/items/42} and {@code https://host/items/42/?x=1} give {@code 42}.
     *
     * @param url The URL. May be {@code null}.
     * @return The trailing id, or {@code null} if the URL is {@code null} or has no non-empty trailing segment.
     */
    public static String extractTrailingId(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int cut = indexOfAny(path, '?', '#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int end = path.length();
        while (end > 0 && path.charAt(end - 1) == '/') {
            end--;
        }
        path = path.substring(0, end);
        int slash = path.lastIndexOf('/');
        if (slash < 0 || slash == path.length() - 1) {
            return null;
        }
        // "https://host" has no path: its last slash belongs to the scheme separator
        if (slash > 0 && path.charAt(slash - 1) == '/' && path.indexOf("//") == slash - 1) {
            return null;
        }
        return path.substring(slash + 1);
    }

    /**
     * Tells whether the value is a namespace URI: an absolute URI ending with {@code #} or {@code /}, such as
     * {@code http://open-services.net/ns/cm#}.
     *
     * @param value The value to check. May be {@code null}.
     * @return Whether the value is a namespace URI.
     */
    public static boolean isNamespace(String value) {
        if (value == null || value.isBlank() || !(value.endsWith("#") || value.endsWith("/"))) {
            return false;
        }
        try {
            URI uri = new URI(value);
            return uri.isAbsolute() && uri.getRawSchemeSpecificPart().startsWith("//") && uri.getHost() != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static int indexOfAny(String s, char a, char b) {
        int ia = s.indexOf(a);
        int ib = s.indexOf(b);
        if (ia < 0) {
            return ib;
        }
        return ib < 0 ? ia : Math.min(ia, ib);
    }
}
