/*
 * Guards HTML pages with a per-request access check. Each request either goes on down the filter
 * chain or is forwarded to a fixed restricted-access page. Subclasses supply the check through
 * isAccessGranted and the page path through the constructor.
 */
package com.dorlenex.oslc.broker.internal.security.servlet;

import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.services.HttpFilter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Objects;

public abstract class HtmlAccessValidatorFilter extends HttpFilter {

    private final String restrictedAccessPagePath;

    protected HtmlAccessValidatorFilter(String restrictedAccessPagePath) {
        // The path is required up front, so a denied request always has a page to forward to.
        this.restrictedAccessPagePath = Objects.requireNonNull(restrictedAccessPagePath, "restrictedAccessPagePath cannot be null");
    }

    @Override
    protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        if (isAccessGranted(request)) {
            // Servlet can be invoked, let go
            chain.doFilter(request, response);
        } else {
            // Access denied, user shall be forwarded to the restricted access page
            OslcRequests.of(request).forwardTo(restrictedAccessPagePath, response);
        }
    }

    /**
     * Called once for each filtered request. Returning false forwards the request to the
     * restricted page, so the servlet is never reached.
     */
    protected abstract boolean isAccessGranted(HttpServletRequest request);

}
