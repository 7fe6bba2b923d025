package com.dorlenex.oslc.server;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.server.internal.provider.ProviderResponseUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;

import org.apache.http.ConnectionClosedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builder for {@link Response} that eases CRUD, HTTP headers, errors handling and entity transcoding.
 */
public class OslcResponses {

    /**
     * Creates a builder from a {@link ResourceResponse}. HTTP headers are copied from {@link ResourceResponse}.
     */
    public static OslcResponseBuilder from(ResourceResponse<?> response) {
        // The entity is passed to the builder as is, with a 200 status; only the ETag and
        // Last-Modified headers are copied from the response.
        return new OslcResponseBuilder(response);
    }

    /**
     * Creates a builder from a {@link ClientResponse}. HTTP headers are copied from {@link ClientResponse}. The
     * content is copied from input stream.
     */
    public static OslcResponseBuilder from(ClientResponse response) throws IOException {
        // The entity ends up as a fully buffered ByteArrayInputStream, or null when it cannot be
        // read; the builder below reads it back as an InputStream.
        try {
            // reads all in an ByteArrayInputStream, because underlying input stream may be incompatible with markSupported()
            InputStream is = response.getEntity(InputStream.class);
            if (is != null) {
                try {
                    // A stream reporting no available bytes may have been consumed earlier, so
                    // reset rewinds it to its mark before the full content is buffered below.
                    if (is.available() == 0) {
                        // mark/reset already performed on input stream
                        is.reset();
                    }
                } catch (IOException ioe) {
                    // not mark support: should be ok, because we read all stream with *readAllBytes()*
                    LoggerFactory.getLogger(OslcResponses.class).debug("Error on inputstream reset", ioe);
                }

                // A stream that is already buffered is kept as is, so calling this twice on the
                // same response does not read the content twice.
                if (!(is instanceof ByteArrayInputStream)) {
                    try {
                        response.setEntity(new ByteArrayInputStream(is.readAllBytes()));
                    } catch (IOException e) {
                        // the client connection may already be closed: the response then has no entity
                        String message = e.getMessage();
                        // && binds tighter than ||, so both message fragments must match together,
                        // while either exception type matches on its own.
                        if (message != null && message.contains("Attempted read") && message.contains("closed stream")
                                || e instanceof SocketException /* Socket is closed */
                                || e instanceof ConnectionClosedException /* Connection is closed */) {
                            response.setEntity(null);
                        } else {
                            throw e;
                        }
                    } finally {
                        // even though is.readAllBytes() may have closed input stream, close it again for safety
                        is.close();
                    }
                }
            }
        } catch (ClassCastException e) {
            // the entity cannot be provided as an input stream: the response then has no entity
            response.setEntity(null);
        }
        // The constructor takes the entity from the response again, so it sees the buffered copy
        // or null set above.
        return new OslcResponseBuilder(response);
    }

    /**
     * HTTP <code>200</code> and no entity.
     */
    public static OslcResponseBuilder ok() {
        return new OslcResponseBuilder(Status.OK);
    }

    /**
     * HTTP <code>200</code> and an entity.
     */
    public static OslcResponseBuilder ok(Object entity) {
        return new OslcResponseBuilder(Status.OK, entity);
    }

    /**
     * HTTP <code>204</code> and no content.
     */
    public static OslcResponseBuilder noContent() {
        return new OslcResponseBuilder(Status.NO_CONTENT);
    }

    /**
     * HTTP <code>201</code> and no entity.
     * @param location The location URI of the new entity.
     */
    public static OslcResponseBuilder created(URI location) {
        return created(location, null);
    }

    /**
     * HTTP <code>201</code> and an entity.
     * @param location The location URI of the new entity.
     * @param entity The created entity.
     */
    public static OslcResponseBuilder created(URI location, Object entity) {
        // A null location becomes a null header value, which removes the Location header instead
        // of writing an empty one.
        String headerValue = location == null ? null : location.toString();
        return new OslcResponseBuilder(Status.CREATED, entity).header(HttpHeaders.LOCATION, headerValue);
    }

    /**
     * HTTP <code>202</code> and no entity.
     */
    public static OslcResponseBuilder accepted() {
        return new OslcResponseBuilder(Status.ACCEPTED);
    }

    /**
     * HTTP <code>202</code> and an entity.
     */
    public static OslcResponseBuilder accepted(Object entity) {
        return new OslcResponseBuilder(Status.ACCEPTED, entity);
    }

    /**
     * HTTP <code>404</code> and a default error entity.
     * @deprecated Use {@link OslcErrors} static methods to build the error, then call {@link #of(OslcError, Logger)}.
     */
    @Deprecated(since = "1.13.0", forRemoval = false)
    public static OslcResponseBuilder notFound() {
        return error(Status.NOT_FOUND);
    }

    /**
     * HTTP <code>404</code> and an error entity with the given message.
     * @deprecated Use {@link OslcErrors} static methods to build the error, then call {@link #of(OslcError, Logger)}.
     */
    @Deprecated(since = "1.13.0", forRemoval = false)
    public static OslcResponseBuilder notFound(String message) {
        return error(Status.NOT_FOUND, message);
    }

    /**
     * HTTP <code>400</code> and a default error entity.
     * @deprecated Use {@link OslcErrors} static methods to build the error, then call {@link #of(OslcError, Logger)}.
     */
    @Deprecated(since = "1.13.0", forRemoval = false)
    public static OslcResponseBuilder badRequest() {
        return error(Status.BAD_REQUEST);
    }

    /**
     * HTTP <code>400</code> and an error entity with the given message.
     * @deprecated Use {@link OslcErrors} static methods to build the error, then call {@link #of(OslcError, Logger)}.
     */
    @Deprecated(since = "1.13.0", forRemoval = false)
    public static OslcResponseBuilder badRequest(String message) {
        return error(Status.BAD_REQUEST, message);
    }

    /**
     * HTTP <code>503</code> and a default error entity.
     * @deprecated Use {@link OslcErrors} static methods to build the error, then call {@link #of(OslcError, Logger)}.
     */
    @Deprecated(since = "1.13.0", forRemoval = false)
    public static OslcResponseBuilder serviceUnavailable() {
        return error(Status.SERVICE_UNAVAILABLE);
    }

    /**
     * HTTP <code>503</code> and an error entity with the given message.
     * @deprecated Use {@link OslcErrors} static methods to build the error, then call {@link #of(OslcError, Logger)}.
     */
    @Deprecated(since = "1.13.0", forRemoval = false)
    public static OslcResponseBuilder serviceUnavailable(String message) {
        return error(Status.SERVICE_UNAVAILABLE, message);
    }

    /**
     * HTTP <code>401</code> and a default error entity.
     * @deprecated Use {@link OslcErrors} static methods to build the error, then call {@link #of(OslcError, Logger)}.
     */
    @Deprecated(since = "1.13.0", forRemoval = false)
    public static OslcResponseBuilder unauthorized() {
        return error(Status.UNAUTHORIZED);
    }

    /**
     * HTTP <code>401</code> and an error entity with the given message.
     * @deprecated Use {@link OslcErrors} static methods to build the error, then call {@link #of(OslcError, Logger)}.
     */
    @Deprecated(since = "1.13.0", forRemoval = false)
    public static OslcResponseBuilder unauthorized(String message) {
        return error(Status.UNAUTHORIZED, message);
    }

    /**
     * HTTP <code>403</code> and a default error entity.
     * @deprecated Use {@link OslcErrors} static methods to build the error, then call {@link #of(OslcError, Logger)}.
     */
    @Deprecated(since = "1.13.0", forRemoval = false)
    public static OslcResponseBuilder forbidden() {
        return error(Status.FORBIDDEN);
    }

    /**
     * HTTP <code>403</code> and an error entity with the given message.
     * @deprecated Use {@link OslcErrors} static methods to build the error, then call {@link #of(OslcError, Logger)}.
     */
    @Deprecated(since = "1.13.0", forRemoval = false)
    public static OslcResponseBuilder forbidden(String message) {
        return error(Status.FORBIDDEN, message);
    }

    /**
     * HTTP <code>500</code> and a default error entity.
     * @deprecated Use {@link OslcErrors} static methods to build the error, then call {@link #of(OslcError, Logger)}.
     */
    @Deprecated(since = "1.13.0", forRemoval = false)
    public static OslcResponseBuilder serverError() {
        return error(Status.INTERNAL_SERVER_ERROR);
    }

    /**
     * HTTP <code>500</code> and an error entity with the given message.
     * @deprecated Use {@link OslcErrors} static methods to build the error, then call {@link #of(OslcError, Logger)}.
     */
    @Deprecated(since = "1.13.0", forRemoval = false)
    public static OslcResponseBuilder serverError(String message) {
        return error(Status.INTERNAL_SERVER_ERROR, message);
    }

    /**
     * HTTP <code>412</code> and a default error entity.
     * @deprecated Use {@link OslcErrors} static methods to build the error, then call {@link #of(OslcError, Logger)}.
     */
    @Deprecated(since = "1.13.0", forRemoval = false)
    public static OslcResponseBuilder preconditionFailed() {
        return error(Status.PRECONDITION_FAILED);
    }

    /**
     * HTTP <code>412</code> and an error entity with the given message.
     * @deprecated Use {@link OslcErrors} static methods to build the error, then call {@link #of(OslcError, Logger)}.
     */
    @Deprecated(since = "1.13.0", forRemoval = false)
    public static OslcResponseBuilder preconditionFailed(String message) {
        return error(Status.PRECONDITION_FAILED, message);
    }

    /**
     * Default error entity.
     * @deprecated Use {@link OslcErrors} static methods to build the error, then call {@link #of(OslcError, Logger)}.
     */
    @Deprecated(since = "1.13.0", forRemoval = false)
    public static OslcResponseBuilder error(Status status) {
        return error(status.getStatusCode());
    }

    /**
     * Error entity with the given message.
     * @deprecated Use {@link OslcErrors} static methods to build the error, then call {@link #of(OslcError, Logger)}.
     */
    @Deprecated(since = "1.13.0", forRemoval = false)
    public static OslcResponseBuilder error(Status status, String message) {
        return error(status.getStatusCode(), message);
    }

    /**
     * Default error entity.
     * @deprecated Use {@link OslcErrors} static methods to build the error, then call {@link #of(OslcError, Logger)}.
     */
    @Deprecated(since = "1.13.0", forRemoval = false)
    public static OslcResponseBuilder error(int status) {
        return error(status, null);
    }

    /**
     * Error entity with the given message.
     * @deprecated Use {@link OslcErrors} static methods to build the error, then call {@link #of(OslcError, Logger)}.
     */
    @Deprecated(since = "1.13.0", forRemoval = false)
    public static OslcResponseBuilder error(int status, String message) {
        // For a status below 400, createError returns null, so the response carries no entity.
        return new OslcResponseBuilder(status, createError(status, message));
    }

    /**
     * Uses the given error entity.
     * @deprecated Use {@link #of(OslcError, Logger)}.
     */
    @Deprecated(since = "1.13.0", forRemoval = false)
    public static OslcResponseBuilder of(OslcError error) {
        return of(error, null);
    }

    /**
     * Uses the given error entity, with an optional logger for the error.
     */
    public static OslcResponseBuilder of(OslcError error, Logger logger) {
        // The logger may be null, which is the case when called through of(OslcError).
        error.getServerDetails().setLogger(logger);
        int statusCode;
        try {
            // A missing or non-numeric status code falls back to 500; for example "abc" gives 500,
            // while "404" gives 404.
            statusCode = Integer.parseInt(error.getStatusCode());
        } catch (NumberFormatException e) {
            statusCode = Status.INTERNAL_SERVER_ERROR.getStatusCode();
        }
        return new OslcResponseBuilder(statusCode, error);
    }

    private static OslcError createError(int status, String message) {
        // Statuses below 400 are not errors and get no error entity.
        if (status < 400) {
            return null;
        }
        // The status is stored as a string; the message is only set when one is given.
        OslcError error = new OslcError();
        error.setStatusCode(String.valueOf(status));
        if (message != null) {
            error.setMessage(message);
        }
        return error;
    }

    /**
     * HTTP Resource builder.
     */
    public static class OslcResponseBuilder {
        /**
         * Names are stored in lower case so that headers() can match them without regard to case.
         */
        private static final Set<String> RESOURCE_RESPONSE_HEADERS = new HashSet<>(Arrays.asList(
            HttpHeaders.ETAG.toLowerCase(),
            HttpHeaders.LAST_MODIFIED.toLowerCase()));
        /**
         * Array form of the set, passed as the default names to the varargs headers() methods.
         */
        private static final String[] RESOURCE_RESPONSE_HEADERS_ARRAY = RESOURCE_RESPONSE_HEADERS.toArray(new String[RESOURCE_RESPONSE_HEADERS.size()]);

        private static final Set<String> CLIENT_RESPONSE_HEADERS = new HashSet<>(Arrays.asList(
            HttpHeaders.CACHE_CONTROL.toLowerCase(),
            HttpHeaders.CONTENT_TYPE.toLowerCase(),
            HttpHeaders.CONTENT_LENGTH.toLowerCase(),
            HttpHeaders.ETAG.toLowerCase(),
            HttpHeaders.EXPIRES.toLowerCase(),
            HttpHeaders.LAST_MODIFIED.toLowerCase(),
            // OAuth headers
            "X-com-dorlenex-oauth-redirect-location".toLowerCase(),
            "X-com-dorlenex-oauth-downstream-redirect-location".toLowerCase(),
            "X-com-dorlenex-oauth-two-legged-authenticate".toLowerCase()));
        private static final String[] CLIENT_RESPONSE_HEADERS_ARRAY = CLIENT_RESPONSE_HEADERS.toArray(new String[CLIENT_RESPONSE_HEADERS.size()]);

        private static final String HEADER_PRAGMA = "Pragma";

        private final Response.ResponseBuilder builder;
        /**
         * Entity may be not set by {@link Response.ResponseBuilder#entity(Object)}, since entity can be transcoded lately
         * in {@link #build(HttpServletRequest, HttpHeaders)}. We keep the entity here when it is set to state that
         * entity could have been set.
         */
        private Object entity; 
        /**
         * Headers copied by the constructor, which later header copies must not overwrite.
         */
        private Set<String> initiallyCopiedHeaders;
    
        /**
         * The status-only constructors do not set an entity.
         */
        private OslcResponseBuilder(Response.Status status) {
            this(status.getStatusCode(), null);
        }
    
        private OslcResponseBuilder(Response.Status status, Object entity) {
            this(status.getStatusCode(), entity);
        }
        
        /**
         * A null entity is not passed to the JAX-RS builder and leaves the entity field null.
         */
        private OslcResponseBuilder(int status, Object entity) {
            this.builder = Response.status(status);
            if (entity != null) {
                this.entity = entity;
                this.builder.entity(entity);
            }
    
            // Every response built here carries this header, including error responses.
            this.builder.header("OSLC-Core-Version", "2.0");
            // Nothing is blocked yet, so headers() copies every requested name.
            this.initiallyCopiedHeaders = Collections.emptySet();
        }
    
        private OslcResponseBuilder(ResourceResponse<?> response) {
            // The entity comes from the resource response, with a 200 status.
            this(Response.Status.OK, response.getEntity());
            // This copy must run before initiallyCopiedHeaders is set below, otherwise every name
            // would be skipped and nothing would be copied.
            headers(response, RESOURCE_RESPONSE_HEADERS_ARRAY);
            this.initiallyCopiedHeaders = RESOURCE_RESPONSE_HEADERS;
        }
    
        private OslcResponseBuilder(ClientResponse response) {
            // Status and entity are taken from the client response; the entity is read as an
            // InputStream.
            this(response.getStatusCode(), response.getEntity(InputStream.class));
            // Same order as the other constructor: the headers are copied first, then blocked from
            // later copies.
            headers(response, CLIENT_RESPONSE_HEADERS_ARRAY);
            this.initiallyCopiedHeaders = CLIENT_RESPONSE_HEADERS;
        }
    
        /**
         * Sets HTTP header. If value is <code>null</code>, the header entry is removed.
         */
        public OslcResponseBuilder header(String name, Object value) {
            // A non-null value is added to any existing values for the name; a null value removes
            // them all.
            this.builder.header(name, value);
            return this;
        }
    
        /**
         * Sets HTTP headers from given response.<br>
         * If names are not specified, the default resource response headers are set.
         */
        public OslcResponseBuilder headers(ResourceResponse<?> response, String... names) {
            // An empty varargs array means the default names.
            if (names.length == 0) {
                // no names: default headers
                names = RESOURCE_RESPONSE_HEADERS_ARRAY;
            }
            return headers(response.getHeaders(), names);
        }
    
        /**
         * Sets HTTP headers from given response.<br>
         * If names are not specified, the default client response headers are set.
         */
        public OslcResponseBuilder headers(ClientResponse response, String... names) {
            if (names.length == 0) {
                // no names: default headers
                names = CLIENT_RESPONSE_HEADERS_ARRAY;
            }
            return headers(response.getHeaders(), names);
        }
    
        /**
         * Copies specified response headers from given response. Names are case-insensitive.
         */
        public OslcResponseBuilder headers(MultivaluedMap<String, ?> headers, String ... names) {
            for (String name: names) {
                // header copy may be forbidden (initial call to constructor)
                final String nameLowerCase = name.toLowerCase();
                // Headers the constructor already copied are skipped so later copies do not add a
                // second value.
                if (this.initiallyCopiedHeaders.contains(nameLowerCase)) {
                    continue;
                }
    
                for (Map.Entry<String, ?> header: headers.entrySet()) {
                    // Keys are compared in lower case, so "etag" and "ETag" both match; every
                    // matching key is copied.
                    if (header.getKey().toLowerCase().equals(nameLowerCase)) {
                        List<?> values = (List<?>) header.getValue();
                        if (values != null) {
                            for (Object value: values) {
                                // Each value is added under the name as the caller spelled it, not
                                // the original key.
                                this.builder.header(name, value);
                            }
                        }
                    }
                }
            }
            return this;
        }
    
        /**
         * Adds no cache directive in HTTP headers.
         */
        public OslcResponseBuilder noCache() {
            // Each header is first cleared with null, because header() adds values, so a header
            // copied earlier does not keep its old value beside the new one.
            return header(HttpHeaders.CACHE_CONTROL, null)
                   .header(HttpHeaders.CACHE_CONTROL, "no-cache")
                   .header(HEADER_PRAGMA, null)
                   .header(HEADER_PRAGMA, "no-cache")
                   .header(HttpHeaders.EXPIRES, null)
                   .header(HttpHeaders.EXPIRES, "-1");
        }
    
        /**
         * Adds a success message that can be transmitted to caller, who can display it to user.
         */
        public OslcResponseBuilder alertSuccess(String message) {
            return header("X-com-dorlenex-web-alert-success", message);
        }
    
        /**
         * Adds an info message that can be transmitted to caller, who can display it to user.
         */
        public OslcResponseBuilder alertInfo(String message) {
            return header("X-com-dorlenex-web-alert-info", message);
        }
    
        /**
         * Adds a warning message that can be transmitted to caller, who can display it to user.
         */
        public OslcResponseBuilder alertWarning(String message) {
            return header("X-com-dorlenex-web-alert-warning", message);
        }
        
        /**
         * Builds the response. An error entity gets its description from the given request, and an entity that is
         * not a standard JAX-RS entity is serialized to a stream depending on the given request and headers.
         */
        public Response build(HttpServletRequest request, HttpHeaders headers) {
            // Both arguments are required, even when the entity needs no transcoding.
            Objects.requireNonNull(request, "Request cannot be null");
            Objects.requireNonNull(headers, "Headers cannot be null");
            
            // The description is filled in before serialization so that it is part of the written
            // entity.
            if (this.entity instanceof OslcError) {
                OslcErrors.buildDescription((OslcError) this.entity, request);
            }
            
            // A non-standard entity is replaced by a stream computed from the request and headers,
            // both in this builder and in the entity field.
            if (!ProviderResponseUtils.isStandardJaxrsEntity(this.entity)) {
                this.entity = OslcStreams.toStream(this.entity, request, headers);
                this.builder.entity(this.entity);
            }
            return this.builder.build();
        }

        /**
         * Builds the response. The response entity is not transcoded and is sent as is.
         * @deprecated Response must be associated to a request to compute entity transcoding:
         * use {@link #build(HttpServletRequest, HttpHeaders)} instead.
         */
        @Deprecated(since = "1.13.0", forRemoval = false)
        public Response build() {
            // The entity goes out as set; no error description is built and nothing is serialized.
            return this.builder.build();
        }

        /**
         * When built with OSLC errors, exception can be thrown with link to backend exception, for log report.
         * See {@link OslcErrors} static methods to build your OSLC error.
         */
        public WebApplicationException buildException() {
            // The entity is not transcoded here; the exception keeps it apart and takes the cause
            // from an OslcError entity.
            return new OslcWebApplicationException(this.builder.build());
        }
    }

    /**
     * Not allowed.
     */
    private OslcResponses() {
        // static methods only
    }
}
