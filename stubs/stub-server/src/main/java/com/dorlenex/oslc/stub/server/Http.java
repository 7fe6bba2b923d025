/*
 * Shared plumbing of the stand-ins (ELM, Jira Data Center, Polarion, Jira Cloud): one HTTP exchange (request reading, answer writing).
 */
package com.dorlenex.oslc.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * The request of one exchange, read once, and its answer. Every answer carries an {@code ETag}: the one the handler
 * set, otherwise a hash of the body.
 */
public final class Http {

    public final HttpExchange exchange;
    public final String method;
    /** The decoded request path. */
    public final String path;
    public final String rawQuery;
    public final Map<String, List<String>> query;
    public final String body;

    public Http(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        this.path = exchange.getRequestURI().getPath();
        this.rawQuery = exchange.getRequestURI().getRawQuery();
        this.query = parseForm(rawQuery);
        this.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The base URL the client used to reach this server, from its {@code Host} header. */
    public String baseUrl() {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "localhost:" + exchange.getLocalAddress().getPort());
    }

    /** The full URL of the request, as the client sent it. */
    public String url() {
        return baseUrl() + exchange.getRequestURI().getRawPath() + (rawQuery != null ? "?" + rawQuery : "");
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The first value of a query parameter, or {@code null}. */
    public String param(String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(name, n -> new ArrayList<>()).add(value);
        }
        return params;
    }

    public void send(int status, String contentType, String text) throws IOException {
        send(status, contentType, text, null);
    }

    public void send(int status, String contentType, String text, String eTag) throws IOException {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.getResponseHeaders().set("ETag", eTag != null ? eTag : eTagOf(bytes));
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /**
     * Answers GET with the resource's representation and its entity tag. A PUT needs {@code If-Match} with that tag
     * (428 without, 412 with another); {@code update} applies the body (400 when it throws
     * {@link IllegalArgumentException}) and the answer is the new representation. Other methods: 405.
     */
    public void sendEditable(String contentType, String url, Supplier<String> representation, Consumer<String> update) throws IOException {
        String current = representation.get();
        String eTag = eTagOf(current);
        if ("GET".equals(method)) {
            send(200, contentType, current, eTag);
        } else if ("PUT".equals(method)) {
            String ifMatch = header("If-Match");
            if (ifMatch == null) {
                send(428, "text/plain", "If-Match is required to update " + url);
            } else if (!ifMatch.equals(eTag)) {
                send(412, "text/plain", "The resource changed since it was read: " + url);
            } else {
                try {
                    update.accept(body);
                } catch (IllegalArgumentException e) {
                    send(400, "text/plain", e.getMessage());
                    return;
                }
                String updated = representation.get();
                send(200, contentType, updated, eTagOf(updated));
            }
        } else {
            send(405, "text/plain", "Method not allowed");
        }
    }

    /** A strong entity tag: the SHA-1 of the representation. */
    static String eTagOf(byte[] representation) {
        try {
            return '"' + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(representation)) + '"';
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String eTagOf(String representation) {
        return eTagOf(representation.getBytes(StandardCharsets.UTF_8));
    }

    /** Escapes text for XML content and attribute values. */
    public static String xml(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
