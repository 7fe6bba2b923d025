/*
 * Stand-in for Jira Cloud and Atlassian's auth/API hosts: one HTTP call (request reading, answer writing).
 */
package com.dorlenex.oslc.stub.jira_cloud;

import com.dorlenex.oslc.stub.server.Http;
import com.sun.net.httpserver.HttpExchange;

import jakarta.json.Json;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The request of one exchange, read once, and the means to answer it.
 */
final class Call {

    final HttpExchange exchange;
    final String method;
    final String path;
    final Map<String, List<String>> query;
    final String body;
    private final Http http;

    /** The user (and token) the call authenticated as; set by the REST and Atlassian handlers. */
    Principal principal;

    /** The status answered, once answered. */
    int status;

    Call(HttpExchange exchange) throws IOException {
        this.http = new Http(exchange);
        this.exchange = exchange;
        this.method = http.method;
        this.path = exchange.getRequestURI().getRawPath();
        this.query = http.query;
        this.body = http.body;
    }

    static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * The first value of a query parameter, or null.
     */
    String param(String name) {
        return http.param(name);
    }

    /**
     * Every value of a query parameter, each one also split at commas (Jira takes both forms).
     */
    List<String> params(String name) {
        List<String> result = new ArrayList<>();
        for (String value : query.getOrDefault(name, List.of())) {
            for (String part : value.split(",")) {
                if (!part.isBlank()) {
                    result.add(part.trim());
                }
            }
        }
        return result;
    }

    int intParam(String name, int defaultValue) {
        String value = param(name);
        if (value == null || value.isBlank()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw HttpError.jira(400, "The value '" + value + "' of parameter '" + name + "' is not a number.");
        }
    }

    String header(String name) {
        return http.header(name);
    }

    /**
     * The base URL this call reached, e.g. http://localhost:8090, from its Host header.
     */
    String base() {
        return http.baseUrl();
    }

    JsonObject jsonBody() {
        if (body.isBlank()) {
            throw HttpError.jira(400, "No content to map due to end-of-input");
        }
        try (JsonReader reader = Json.createReader(new StringReader(body))) {
            return reader.readObject();
        } catch (JsonException | ClassCastException e) {
            throw HttpError.jira(400, "Unexpected character in the request body: " + e.getMessage());
        }
    }

    /**
     * A form-encoded or JSON body, read as flat string parameters (as OAuth 2.0 token requests come).
     */
    Map<String, String> formOrJsonBody() {
        Map<String, String> values = new LinkedHashMap<>();
        String contentType = Optional.ofNullable(header("Content-Type")).orElse("");
        if (contentType.contains("json") || body.trim().startsWith("{")) {
            jsonBody().forEach((name, value) -> values.put(name,
                    value.getValueType() == JsonValue.ValueType.STRING ? ((jakarta.json.JsonString) value).getString() : value.toString()));
        } else {
            Http.parseForm(body).forEach((name, list) -> values.put(name, list.get(0)));
        }
        return values;
    }

    /**
     * The user and secret of a Basic Authorization header, if the call has one.
     */
    Optional<String[]> basicCredentials() {
        String authorization = header("Authorization");
        if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            return Optional.empty();
        }
        try {
            String decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = decoded.indexOf(':');
            return colon < 0 ? Optional.empty() : Optional.of(new String[] { decoded.substring(0, colon), decoded.substring(colon + 1) });
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    Optional<String> bearerToken() {
        String authorization = header("Authorization");
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return Optional.empty();
        }
        return Optional.of(authorization.substring(7).trim());
    }

    void sendJson(int status, JsonValue value) throws IOException {
        send(status, "application/json;charset=UTF-8", value.toString().getBytes(StandardCharsets.UTF_8));
    }

    void sendHtml(int status, String html) throws IOException {
        send(status, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    void sendEmpty(int status) throws IOException {
        this.status = status;
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    void redirect(int status, URI location) throws IOException {
        exchange.getResponseHeaders().set("Location", location.toString());
        sendEmpty(status);
    }

    void send(int status, String contentType, byte[] bytes) throws IOException {
        this.status = status;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    void setHeader(String name, String value) {
        exchange.getResponseHeaders().set(name, value);
    }
}
