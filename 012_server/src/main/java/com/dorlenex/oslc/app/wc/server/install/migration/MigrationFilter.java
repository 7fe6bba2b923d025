/*
 * Pre-matching JAX-RS request filter that blocks the application while migrations are pending.
 * Requests on the allow list pass straight through. For any other request it asks
 * MigrationManager, which re-queries the pending migrations on every such request. Clients
 * accepting HTML are forwarded to the migration JSP, and other clients get a forbidden OSLC error.
 */
package com.dorlenex.oslc.app.wc.server.install.migration;

import com.dorlenex.oslc.app.wc.server.common.nls.Errors;
import com.dorlenex.oslc.app.wc.server.common.nls.Messages;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.OslcResponses;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.PreMatching;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;

import jakarta.annotation.Priority;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pre-matching makes it run before resource matching, and priority 1 places it early among
 * filters.
 */
@PreMatching
@Priority(1)
@Provider
public class MigrationFilter implements ContainerRequestFilter {

    private static final Logger LOGGER = LoggerFactory.getLogger(MigrationFilter.class);

    @Context
    private HttpServletRequest request;

    @Context
    private HttpServletResponse response;

    @Context
    private HttpHeaders httpHeaders;

    public MigrationFilter() {
    }

    @Override
    public void filter(ContainerRequestContext reqContext) throws IOException {
        // The allow list is checked first, so allowed paths skip the migration database queries.
        if (!isWhitelist(request) && MigrationManager.getInstance().isMigrationRequired()) {
            // Intercept request and redirect to a friendly rejection page
            redirectToFriendlyRejection();
        }
    }

    private boolean isWhitelist(HttpServletRequest request) {
        // Both the URI and the context path are lowercased, so matching ignores case.
        String uri = request.getRequestURI().toLowerCase();
        // The context root must match exactly; the other entries match as substrings anywhere in
        // the URI, e.g. "/app/x/help/y".
        if (uri.equals((request.getContextPath() + "/").toLowerCase()) ||
                uri.contains("licenserejection") ||
                uri.contains("/setup") ||
                uri.contains("/help") ||
                uri.contains("/core/publisher") ||
                uri.contains("/rootservices")) {
            return true;
        }
        return false;
    }


    private void redirectToFriendlyRejection() throws IOException {
        // The Accept header decides between the HTML page and an error response.
        if (OslcRequests.of(request).isAccepted(MediaType.TEXT_HTML_TYPE)) {
            try {
                request.getRequestDispatcher("/netmarkets/jsp/dorlenex/oslc/administration/migration.jsp").forward(request, response);
            } catch (ServletException e) {
                // A failed forward is only logged, and filter returns without throwing.
                LOGGER.error("Unable to redirect to migration page.", e);
            }
        } else {
            OslcError error = OslcErrors.forbidden(Errors.MigrationFilter_MIGRATION_NEEDED, Messages.MigrationFilter_MIGRATION_NEEDED).build();
            // Throwing from the filter carries the forbidden error to the client.
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }
}
