/*
 * Works out the configuration context of an HTTP request. It reads the oslc_config.context query
 * parameter and the Configuration-Context request header, falling back to an oslc_config.context
 * header when the standard header has no value. Both public entry points check their arguments for
 * null and then share one resolver. Conflicting values, or a header that is not a valid URI, end
 * the request with a bad-request error. A context taken from the header also marks the response as
 * varying on that header when a response is supplied.
 */
package com.dorlenex.oslc.server.config;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.config.internal.nls.Errors;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigContexts {

    /**
     * Handed to OslcResponses when the bad-request exceptions are built.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigContexts.class);

    /**
     * Retrieve a {@link ConfigContext} for the given HTTP {@code request}. The result can never be {@code null}, but it can be {@linkplain ConfigContext#empty() empty}.
     */
    public static ConfigContext of(HttpServletRequest request, HttpServletResponse response) {
        Objects.requireNonNull(request, "HttpServletRequest must not be null");
        Objects.requireNonNull(response, "HttpServletResponse must not be null");
        return resolve(request, response);
    }

    /**
     * Same as {@link #of(HttpServletRequest, HttpServletResponse)} where no response is at hand: no {@code Vary}
     * header is added when the context comes from a header.
     */
    public static ConfigContext of(HttpServletRequest request) {
        Objects.requireNonNull(request, "HttpServletRequest must not be null");
        return resolve(request, null);
    }

    private static ConfigContext resolve(HttpServletRequest request, HttpServletResponse response) {
        // get the configuration context
        Optional<URI> parameter = RequestParameters.of(request).getURI("oslc_config.context");
        // The header is read and parsed before the parameter is checked, so a malformed header URI
        // fails the request even when a parameter is present.
        Optional<URI> header = getConfigurationContextHeader(request);
        if (parameter.isPresent()) {
            if (header.isPresent()) {
                // Optional.equals compares the two contained URIs with URI.equals.
                if (parameter.equals(header)) {
                    // we have both, but identical
                    return ConfigContext.of(parameter.get());

                } else {
                    // we have both, but conflicting
                    String message = NLS.bind("Configuration context mismatch between {0} query parameter and {1} header", new Object[] { "oslc_config.context", "Configuration-Context" });
                    OslcError error = OslcErrors.badRequest(Errors.ConfigurationContext_CONFIGURATION_MISMATCH, message).build();
                    // The built exception is thrown here, so conflicting inputs never produce a
                    // context.
                    throw OslcResponses.of(error, LOGGER).buildException();
                }
            } else {
                // get from parameter
                return ConfigContext.of(parameter.get());
            }
        } else if (header.isPresent()) {
            ConfigContext context = ConfigContext.of(header.get());
            // Only a context taken from the header adds Vary; the query parameter is already part
            // of the URL, so caches tell those responses apart anyway.
            if (response != null) {
                response.addHeader("Vary", "Configuration-Context");
            }
            return context;

        } else {
            // With neither source present, the result is an empty context rather than null.
            return ConfigContext.empty();
        }
    }

    private static Optional<URI> getConfigurationContextHeader(HttpServletRequest request) {
        String headerName = "Configuration-Context";
        String headerValue = request.getHeader(headerName);
        // The fallback header is read only when the standard header gives no value.
        if (Strings.isEmpty(headerValue)) {
            // fall back to the 'oslc_config.context' header
            headerName = "oslc_config.context";
            headerValue = request.getHeader(headerName);
        }
        if (Strings.nonEmpty(headerValue)) {
            try {
                return Optional.of(new URI(headerValue));

            } catch (URISyntaxException e) {
                // headerName names whichever header actually supplied the bad value.
                String message = NLS.bind("Invalid URI as header ''{0}'': {1}", new Object[] { headerName, headerValue });
                OslcError error = OslcErrors.badRequest(Errors.ConfigurationContext_INVALID_URI, message).cause(e).build();
                throw OslcResponses.of(error, LOGGER).buildException();
            }
        } else {
            return Optional.empty();
        }
    }

    /**
     * Blocks instantiation; every member is static.
     */
    private ConfigContexts() {
    }
}
