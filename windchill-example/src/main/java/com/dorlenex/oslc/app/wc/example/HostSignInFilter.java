/*
 * Guards the host's own pages with HTTP Basic sign-in checked against ExampleData.PASSWORDS.
 * doFilter answers 401 with a Basic challenge when signedInUser finds no user. Otherwise it opens
 * a new session context, makes that user the principal, runs the rest of the chain in it and puts
 * the previous context back afterwards. signedInUser turns the Authorization header into a user
 * name, or null for a missing header, a scheme other than Basic, invalid Base64, no colon, or a
 * wrong password.
 */
package com.dorlenex.oslc.app.wc.example;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.util.WTException;

/**
 * The host's sign-in on its own pages: HTTP Basic against the example's users; the request then runs in a session of
 * the signed-in user, as the host's pages do.
 */
final class HostSignInFilter implements Filter {

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        String user = signedInUser(request.getHeader("Authorization"));
        if (user == null) {
            // Without the challenge header a browser does not prompt for credentials; the return
            // keeps the chain from running.
            response.setHeader("WWW-Authenticate", "Basic realm=\"Windchill\"");
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        // The per-request context keeps the principal set below from staying on this thread after
        // the request; finally restores it even if the chain throws.
        SessionContext previous = SessionContext.newContext();
        try {
            SessionHelper.manager.setPrincipal(user);
            chain.doFilter(request, response);
        } catch (WTException e) {
            throw new ServletException(e);
        } finally {
            SessionContext.setContext(previous);
        }
    }

    /** The user named by valid Basic credentials, else null. */
    static String signedInUser(String authorization) {
        // The case-insensitive match accepts "basic " or "BASIC " too; the six characters are the
        // scheme and its space.
        if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String credentials;
        try {
            // Example: "YWxpY2U6YWxpY2U=" decodes to "alice:alice"; invalid Base64 throws
            // IllegalArgumentException, caught below as no user.
            credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // Splitting at the first colon lets a password contain colons, but not a user name.
        int colon = credentials.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String user = credentials.substring(0, colon);
        String password = ExampleData.PASSWORDS.get(user);
        // An unknown user gives a null password and fails; "alice:alice" gives alice, "alice:bob"
        // gives null.
        return password != null && password.equals(credentials.substring(colon + 1)) ? user : null;
    }
}
