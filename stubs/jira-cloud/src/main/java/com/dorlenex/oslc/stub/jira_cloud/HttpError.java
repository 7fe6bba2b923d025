/*
 * Stand-in for Jira Cloud and Atlassian's auth/API hosts: an error answer, in the shape of the host that gives it.
 */
package com.dorlenex.oslc.stub.jira_cloud;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thrown by a handler to answer with an error status and body.
 */
final class HttpError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    final int status;
    final JsonObject body;
    final Map<String, String> headers = new LinkedHashMap<>();

    private HttpError(int status, JsonObject body) {
        super(body.toString());
        this.status = status;
        this.body = body;
    }

    HttpError header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /**
     * Jira's REST error shape: {"errorMessages":[...],"errors":{}}.
     */
    static HttpError jira(int status, String... messages) {
        JsonArrayBuilder array = Json.createArrayBuilder();
        for (String message : messages) {
            array.add(message);
        }
        return new HttpError(status, Json.createObjectBuilder()
                .add("errorMessages", array)
                .add("errors", Json.createObjectBuilder())
                .build());
    }

    /**
     * Jira's REST error shape with per-field errors: {"errorMessages":[],"errors":{"field":"message"}}.
     */
    static HttpError jiraFields(int status, Map<String, String> fieldErrors) {
        JsonObjectBuilder errors = Json.createObjectBuilder();
        fieldErrors.forEach(errors::add);
        return new HttpError(status, Json.createObjectBuilder()
                .add("errorMessages", Json.createArrayBuilder())
                .add("errors", errors)
                .build());
    }

    /**
     * The API gateway's shape for a refused token: {"code":401,"message":"Unauthorized"}.
     */
    static HttpError gateway(int status, String message) {
        return new HttpError(status, Json.createObjectBuilder()
                .add("code", status)
                .add("message", message)
                .build());
    }

    /**
     * The OAuth 2.0 token endpoint's shape: {"error":"...","error_description":"..."}.
     */
    static HttpError oauth(int status, String error, String description) {
        return new HttpError(status, Json.createObjectBuilder()
                .add("error", error)
                .add("error_description", description)
                .build());
    }
}
