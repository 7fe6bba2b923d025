package com.dorlenex.oslc.server;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.internal.util.OverriddenHttpServletRequest;
import com.dorlenex.oslc.server.internal.util.RequestLocaleProvider;
import com.dorlenex.solstice.core.util.Strings;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OslcRequests {

    private static final Logger LOGGER = LoggerFactory.getLogger(OslcRequests.class);

    /**
     * Wraps the given request without copying it. Every query reads the live request.
     */
    public static OslcRequests of(HttpServletRequest request) {
        Objects.requireNonNull(request, "HttpServletRequest must not be null");
        return new OslcRequests(request);
    }

    private final HttpServletRequest request;

    private OslcRequests(HttpServletRequest request) {
        this.request = request;
    }

    public boolean isAccepted(MediaType type) {
        String accept = request.getHeader(HttpHeaders.ACCEPT);
        if (Strings.isEmpty(accept)) {
            return true;
        }
        // comma-separated list of media ranges, each parsed by MediaType.valueOf
        String[] acceptedTypes = accept.split(",");
        for (String acceptedType : acceptedTypes) {
            MediaType acceptedMediaType;
            try {
                acceptedMediaType = MediaType.valueOf(acceptedType.trim());
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (type.isCompatible(acceptedMediaType)) {
                return true;
            }
        }
        return false;
    }

    public URI getFullUri() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(request.getRequestURL().toString());
        if (request.getQueryString() != null) {
            buffer.append('?');
            buffer.append(request.getQueryString());
        }
        return URI.create(buffer.toString());
    }

    public List<Locale> getLocales() {
        return RequestLocaleProvider.getInstance().getRequestLocales(request);
    }

    /**
     * @return the path of the request within the web application, that is the request URI without
     *         the context path, e.g. "/oauth/authorize"
     */
    public String getPathInContext() {
        return request.getRequestURI().substring(request.getContextPath().length());
    }

    /**
     * Forwards the request to a resource of the web application, which writes the response.
     *
     * @param path the path of the resource within the web application, e.g. "/web/page.html"
     * @param response the response of the request
     * @return <code>null</code>, since the response has been written by the resource
     */
    public Response forwardTo(String path, HttpServletResponse response) {
        RequestDispatcher dispatcher = request.getRequestDispatcher(path);
        if (dispatcher == null) {
            String message = "No dispatcher is available for " + path;
            OslcError error = OslcErrors.serverError(Errors.OslcRequests_NO_DISPATCHER, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        try {
            dispatcher.forward(request, response);
            return null;
        } catch (ServletException | IOException e) {
            String message = "Unable to forward the request to " + path;
            OslcError error = OslcErrors.serverError(Errors.OslcRequests_FORWARD_FAILED, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Builder to create a {@link HttpServletRequest} wrapper.
     */
    public HttpServletRequestWrapperBuilder wrapper() {
        return new HttpServletRequestWrapperBuilder(request);
    }

    public static class HttpServletRequestWrapperBuilder {

        private final HttpServletRequest request;

        private Optional<String> method;
        private Optional<String> authType;
        private final Map<String, String[]> headers;

        private HttpServletRequestWrapperBuilder(HttpServletRequest request) {
            this.request = request;
            this.method = Optional.empty();
            this.authType = Optional.empty();
            // Names are case-insensitive, so "accept" and "Accept" are one entry and the last call
            // wins.
            this.headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        }

        /**
         * Overrides the {@link HttpServletRequest#getMethod()} value.
         */
        public HttpServletRequestWrapperBuilder method(String method) {
            // Passing null clears an earlier override rather than setting a null method.
            this.method = Optional.ofNullable(method);
            return this;
        }

        /**
         * Overrides the {@link HttpServletRequest#getAuthType()} value.
         */
        public HttpServletRequestWrapperBuilder authType(String authType) {
            this.authType = Optional.ofNullable(authType);
            return this;
        }

        /**
         * Adds or override an {@link HttpServletRequest#getHeader(String) header} value.
         */
        public HttpServletRequestWrapperBuilder header(String name, String... values) {
            // Replaces all values previously given for this name. The varargs array is stored as
            // passed.
            headers.put(name, values);
            return this;
        }

        /**
         * Removes an {@link HttpServletRequest#getHeader(String) header} value.
         */
        public HttpServletRequestWrapperBuilder removeHeader(String name) {
            // Stores a null entry, not an absent key. The name stays recorded in the map passed to
            // the wrapper.
            headers.put(name, null);
            return this;
        }

        /**
         * Builds the final {@link HttpServletRequest} wrapper.
         */
        public HttpServletRequest build() {
            return new OverriddenHttpServletRequest(request, method, authType, headers);
        }

    }
}
