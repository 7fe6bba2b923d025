package com.dorlenex.oslc.server;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Optional;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods to get query parameters.
 */
public class RequestParameters {

    private static final Logger LOGGER = LoggerFactory.getLogger(RequestParameters.class);

    private HttpServletRequest request;

    /**
     * Returns the request parameters handler.
     */
    public static RequestParameters of(HttpServletRequest request) {
        // Fails early so every accessor can use the request without null checks.
        if (request == null) {
            throw new IllegalArgumentException("HttpServletRequest must not be null");
        }
        return new RequestParameters(request);
    }

    private RequestParameters(HttpServletRequest request) {
        this.request = request;
    }

    /**
     * Returns a request parameter, or empty if not specified or empty.
     */
    public Optional<String> getString(String name) {
        String value = this.request.getParameter(name);
        // An empty value is treated like a missing parameter, for example "?name=" gives empty.
        return Optional.ofNullable(value).filter(Strings::nonEmpty);
    }

    /**
     * Returns a request parameter, or throws a jakarta.ws.rs.WebApplicationException if not specified.
     */
    public String getRequiredString(String name) {
        Optional<String> value = getString(name);
        if (value.isPresent()) {
            return value.get();
        } else {
            // An empty value counts as missing here too and gives 400 Bad Request.
            throw createMissingParameterError(name);
        }
    }

    /**
     * Returns a parameter, or default if not specified.
     */
    public String getString(String name, String defaultValue) {
        Optional<String> value = getString(name);
        if (value.isPresent()) {
            return value.get();
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns a boolean. If parameter is not specified, throws jakarta.ws.rs.WebApplicationException.
     */
    public boolean getRequiredBoolean(String name) {
        Optional<String> value = getString(name);
        if (value.isPresent()) {
            // Only "true", in any case, gives true; any other value such as "yes" or "1" gives
            // false without an error.
            return Boolean.valueOf(value.get());
        } else {
            throw createMissingParameterError(name);
        }
    }

    /**
     * Returns a boolean. If parameter is not specified, returns default.
     */
    public boolean getBoolean(String name, boolean defaultValue) {
        Optional<String> value = getString(name);
        if (value.isPresent()) {
            return Boolean.valueOf(value.get());
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns an URI value.
     * <p>
     * URI is specified in query parameter following rules in {@link #unescapeUri(String)}.
     * <p>
     * If the URI is not valid, throws jakarta.ws.rs.WebApplicationException with a 400 Bad Request.
     */
    public Optional<URI> getURI(String name) {
        // The raw parameter is read, so unlike getString an empty value is not treated as missing
        // and is parsed as a URI.
        String value = this.request.getParameter(name);
        if (value == null) {
            return Optional.empty();
        } else {
            try {
                value = unescapeUri(value);
                return Optional.of(new URI(value));
            } catch (URISyntaxException e) {
                String message = NLS.bind("Invalid format of URI as query parameter ''{0}'': {1}",
                        new Object[]{name, value});
                OslcError error = OslcErrors.badRequest(Errors.RequestParameters_INVALID_QUERY, message).cause(e).build();
                // The 400 error carries the parse exception as its cause and is logged with this
                // class's logger.
                throw OslcResponses.of(error, LOGGER).buildException();
            }
        }
    }

    /**
     * Unescapes an URI value that may be in OSLC query parameter form.
     * <p>
     * The angle bracket delimiters are removed if the URI string starts with '{@code <}' and ends with '{@code >}'.
     */
    private static String unescapeUri(String value) {
        if (value.startsWith("<") && value.endsWith(">")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * Returns an URI value. If URI is not specified, throws jakarta.ws.rs.WebApplicationException.
     */
    public URI getRequiredURI(String name) {
        Optional<URI> value = getURI(name);
        if (value.isPresent()) {
            return value.get();
        } else {
            // Reached only when the parameter is absent, because an invalid URI already throws in
            // getURI.
            throw createMissingParameterError(name);
        }
    }

    /**
     * Ensures parameter is non-null.
     */
    public static <T> T requireNonNull(T parameter, String name) {
        // Static, so it also reports values that did not come from query parameters as a missing
        // query parameter with 400 Bad Request.
        if (parameter == null) {
            throw createMissingParameterError(name);
        }
        return parameter;
    }

    /**
     * The exception is returned rather than thrown so that callers write "throw", which lets the
     * compiler see the method ends there.
     */
    private static WebApplicationException createMissingParameterError(String name) {
        String message = NLS.bind("Missing required query parameter: {0}", new Object[]{name});
        OslcError error = OslcErrors.badRequest(Errors.RequestParameters_NOT_FOUND, message).build();
        return OslcResponses.of(error, LOGGER).buildException();
    }

    /**
     * Not allowed.
     */
    private RequestParameters() {
        // cannot be constructed
    }
}
