package com.dorlenex.oslc.app.jira_cloud.core.util;

import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP response helpers, built upon the Apache HTTP Client API.
 */
public final class HttpResponses {

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpResponses.class);

    /**
     * An HTTP response body handler.
     *
     * @param <T> The type of the object built from the response body.
     * @see #readBodyStream(HttpResponse, HttpBodyHandler, HttpErrorHandler)
     */
    @FunctionalInterface
    public static interface HttpBodyHandler<T> {

        /**
         * Handles the provided successful HTTP response body.
         *
         * @param inputStream The response body input stream.
         * @return An object built from the response body.
         * @throws IOException If an error occurred while handling the response body.
         */
        T handle(InputStream inputStream) throws IOException;
    }

    /**
     * Handles an unsuccessful HTTP response. Unsuccessful response means an HTTP response with error status (all except
     * {@code 2xx} family status).
     *
     * @see #readBodyStream(HttpResponse, HttpBodyHandler, HttpErrorHandler)
     * @see #consumeBody(HttpResponse, HttpErrorHandler)
     */
    @FunctionalInterface
    public static interface HttpErrorHandler {

        /**
         * Handles an unsuccessful HTTP response.
         *
         * @param status       The HTTP response status, always outside the {@code 2xx} family.
         * @param responseBody The response body, as a string. May be {@code null} in case of error while parsing the body.
         * @throws IOException If an error occurred while handling the response.
         */
        void handle(int status, String responseBody) throws IOException;
    }

    /**
     * Reads the provided successful HTTP response body and build an object from it.
     * <p>
     * The HTTP response status will be checked against the error family before obtaining the response body by calling
     * {@link HttpResponse#getEntity()}. If the response status is not successful, the response entity will be parsed (to a
     * string) in an attempt to retrieve the response body, and the error handler will be called.
     * <p>
     * The response content stream is closed once handled, including in case of reading error.
     *
     * @param <T>          The type of the object built from the response body.
     * @param response     The HTTP response.
     * @param bodyHandler  The HTTP response body handler.
     * @param errorHandler The handler in case of unsuccessful status (non {@code 2xx} family status).
     * @return An object built from the provided successful response body.
     * @throws IOException If an IO operation error occurred.
     */
    public static <T> T readBodyStream(HttpResponse response, HttpBodyHandler<T> bodyHandler, HttpErrorHandler errorHandler)
            throws IOException {
        checkStatus(response, errorHandler);
        var entity = response.getEntity();
        if (entity == null) {
            return bodyHandler.handle(InputStream.nullInputStream());
        }
        try (var body = entity.getContent()) {
            return bodyHandler.handle(body);
        }
    }

    /**
     * Consumes the provided HTTP response body, if successful.
     * <p>
     * The HTTP response status will be checked against the error family before obtaining the response using
     * {@link HttpResponse#getEntity()} and calling {@link org.apache.http.util.EntityUtils#consume(HttpEntity)} with it. If
     * the response status is not successful, the response entity will be parsed (to a string) in an attempt to retrieve the
     * response body, and the error handler will be called.
     *
     * @param response     The HTTP response.
     * @param errorHandler The handler in case of unsuccessful status (non {@code 2xx} family status).
     * @throws IOException If an IO operation error occurred.
     */
    public static void consumeBody(HttpResponse response, HttpErrorHandler errorHandler) throws IOException {
        checkStatus(response, errorHandler);
        org.apache.http.util.EntityUtils.consume(response.getEntity());
    }

    /**
     * The full response body, for an error message.
     * <p>
     * It does not truncate and is not formatted.
     *
     * @param body A response body. May be {@code null} if an error occurred while parsing the response body.
     * @return The response body content, or {@code "(empty)"} if it is {@code null}. Never {@code null}.
     */
    public static String fullBody(String body) {
        return body != null ? body : "(empty)";
    }

    /**
     * Checks the status of the provided HTTP response against the error family.
     *
     * @param response     The HTTP response to check.
     * @param errorHandler The handler in case of unsuccessful status (non {@code 2xx} family status).
     * @throws IOException If the HTTP response status is not successful. The response status will have an error family.
     */
    private static void checkStatus(HttpResponse response, HttpErrorHandler errorHandler) throws IOException {
        var status = response.getStatusLine().getStatusCode();
        if (!isSuccessful(status)) {
            throw handleErrorStatus(response, status, errorHandler);
        }
    }

    /**
     * Checks whether the provided HTTP status is successful.
     *
     * @param status The HTTP status.
     * @return Whether the provided HTTP status is successful.
     */
    private static boolean isSuccessful(int status) {
        if (Response.Status.Family.familyOf(status) == Response.Status.Family.SUCCESSFUL) {
            return true;
        }
        return false;
    }

    /**
     * Handles an unsuccessful response, designed to be exclusively used when the response must be thrown.
     * <p>
     * The response entity is parsed (to a string) in an attempt to retrieve the response body.
     *
     * @param response     The HTTP response.
     * @param status       The HTTP response status, always of an error family.
     * @param errorHandler The handler in case of unsuccessful status (non {@code 2xx} family status).
     * @return An IO exception to be thrown, made from error response information.
     */
    private static IOException handleErrorStatus(HttpResponse response, int status, HttpErrorHandler errorHandler)
            throws IOException {
        var body = readBodySafely(response);
        errorHandler.handle(status, body);
        return new IOException("HTTP " + status + ": " + fullBody(body));
    }

    /**
     * Attempts to read the response entity and to parse in as a string. An exception may occur during this operation. The error
     * is then logged and {@code null} is returned.
     *
     * @param response The HTTP response, whose entity must be read. Cannot be {@code null}.
     * @return The response body, as a string. May be {@code null}.
     */
    private static String readBodySafely(HttpResponse response) {
        try {
            var entity = response.getEntity();
            if (entity == null) {
                return null;
            }
            return EntityUtils.toString(entity, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.warn("Could not parse the response body", e);
            return null;
        }
    }

    private HttpResponses() {
    }
}
