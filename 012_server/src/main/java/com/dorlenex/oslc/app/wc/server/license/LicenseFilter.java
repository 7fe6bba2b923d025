/*
 * Checks the license on JAX-RS requests before resource matching. Whitelisted paths pass
 * unchecked; for the others the license configurator validates access. On an ActivationException,
 * the filter either throws a forbidden OSLC error for non-HTML clients, or forwards to a rejection
 * page and then aborts the request with 403.
 */
package com.dorlenex.oslc.app.wc.server.license;

import com.dorlenex.licensing.ActivationException;
import com.dorlenex.oslc.app.wc.server.common.nls.Errors;
import com.dorlenex.oslc.app.wc.server.common.nls.Messages;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.security.services.LicenseConfigurator;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.PreMatching;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;
import java.util.Arrays;
import java.util.Optional;

import jakarta.annotation.Priority;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pre-matching with priority 1 places this check ahead of resource selection and of
 * higher-numbered filters.
 */
@PreMatching
@Priority(1)
@Provider
public class LicenseFilter implements ContainerRequestFilter {

    /**
     * The injected request and response belong to the current call and are shared by the helper
     * methods below.
     */
    @Context
    HttpServletRequest request;
    @Context
    HttpServletResponse response;

    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseFilter.class);

    @Override
    public void filter(ContainerRequestContext reqContext) throws IOException {
        // if it's part of whitelist, we don't try to verify our filter criterias
        if (!isWhitelist(request)) {
            try {
                LicenseConfigurator.getInstance().validateAccess(request);
            } catch (ActivationException e) {
                redirectToFriendlyRejection();
                reqContext.abortWith(Response.status(Response.Status.FORBIDDEN).build()); // the request ends at the rejection page
            }

        }
    }

    /**
     * Matching is by substring of the lower-cased URI, so a fragment anywhere in the path is
     * enough, e.g. /app/help/x passes. The first test passes only the bare context root.
     */
    private boolean isWhitelist(HttpServletRequest request) {
        String uri = request.getRequestURI().toLowerCase();
        return uri.equals(request.getContextPath() + "/") ||
                uri.contains("licenserejection") || // require, otherwise we have a loop
                uri.contains("security/license") || // require, otherwie, we can't update license in tool
                uri.contains("/setup") ||
                uri.contains("/configuration") ||
                uri.contains("/oauth/friend") ||
                uri.contains("/help") ||
                uri.contains("/oauth/") ||
                uri.contains("/scr") ||
                uri.contains("/rootservices") ||
                uri.contains("/core/publisher");
    }

    /**
     * With no Accept header, the request is forwarded to the JSP. With a header lacking "html",
     * the method throws instead.
     */
    private void redirectToFriendlyRejection() throws IOException {
        // check Accept header, if it doesn't accept html, we don't forward, we generate an error
        Optional<String> acceptsHeader = Optional.ofNullable(request.getHeader(HttpHeaders.ACCEPT));
        if (acceptsHeader.isPresent()) {
            String accepts = acceptsHeader.get();
            if (!accepts.toLowerCase().contains("html")) {
                // split always returns at least one element, so this branch runs for every
                // non-HTML Accept value.
                Optional<String> firstTypeOfAny = Arrays.asList(accepts.split(",")).stream().findFirst();
                if (firstTypeOfAny.isPresent()) {
                    OslcError error = OslcErrors.forbidden(Errors.PluggableLicenserFilter_LICENSE_INVALID, Messages.PluggableLicenserFilter_LICENSE_INVALID).build();
                    // The thrown exception leaves filter before abortWith, so such clients get the
                    // OSLC forbidden error instead of the empty 403.
                    throw OslcResponses.of(error, LOGGER).buildException();
                }
            }
        }
        try {
            // After forwarding, filter still aborts with 403, so the rejection page content goes
            // out with that status.
            request.getRequestDispatcher("/netmarkets/jsp/dorlenex/oslc/administration/licenseRejection.jsp").forward(request, response);
        } catch (ServletException e) {
            LOGGER.error("Failed to dispatch request", e);
        }
    }
}
