/*
 * Servlet filter that runs the base OAuth filter inside a Windchill session and lets requests
 * through according to its result. Paths under REDIRECTED_PATHS are answered with a 307 to a proxy
 * path before any OAuth work. Every other response carries an X-OSLC-Connect header, which the
 * wrapper sets again after each status change. performFilter switches to the administrator with
 * access enforcement off and runs the base filter against a no-op chain, only to see whether it
 * attached an OAuthIdentity. With an identity the session principal becomes that user and the real
 * chain runs. Otherwise only unprotected paths continue.
 */
package com.dorlenex.oslc.app.wc.server.oauth;

import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.oauth.OAuthApplication;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.oauth.services.OAuthFilter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpServletResponseWrapper;
import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.method.AuthenticationException;
import wt.method.MethodContext;
import wt.org.OrganizationServicesHelper;
import wt.org.WTUser;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.util.WTException;

public class WindchillOAuthFilter extends OAuthFilter {

    private static final Logger LOGGER = LoggerFactory.getLogger(WindchillOAuthFilter.class);

    /**
     * Matched as prefixes of the path info, so "/oauth/authorize" also covers "/oauth/authorizeX".
     */
    private static final String[] UNPROTECTED_PATHS = {
            "/core/publisher",
            "/help",
            "/oauth/accessToken",
            "/oauth/authorize",
            "/oauth/callback",
            "/oauth/login-bridge",
            "/oauth/requestKey",
            "/oauth/requestToken",
            "/rootservices",
            "/scr"
    };

    /**
     * Also prefix-matched against the path info; these are checked before the OAuth filter runs.
     */
    private static final String[] REDIRECTED_PATHS = {
            "/trs/feed/",
            "/cm/trs/download",
            "/am/trs/download",
            "/process/trs/download"
    };

    @Override
    public void doFilter(HttpServletRequest servletRequest, HttpServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        // Redirected requests return before the header wrapper and the OAuth check, so their
        // responses carry neither.
        if (isRedirected(servletRequest)) {
            redirectToProxy(servletRequest, servletResponse);
            return;
        }

        // The header is set once now and again by the wrapper after each status or error call.
        HttpServletResponse wrappedResponse = new HeaderInjectionWrapper(servletResponse);
        wrappedResponse.setHeader("X-OSLC-Connect", "True");
        performFilter(servletRequest, wrappedResponse, chain);
    }

    private void performFilter(HttpServletRequest servletRequest, HttpServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        // Cleared only once an identified request has passed through the chain without throwing;
        // then the user's session context stays in place, while any other path restores the
        // previous one.
        boolean restoreSessionContext = true;
        try {
            LOGGER.debug("Setting administrator user for the OAuth dance.");
            // newContext returns the context in place before the switch, which the finally block
            // puts back.
            SessionContext previousContext = SessionContext.newContext();
            SessionHelper.manager.setAdministrator();
            // setAccessEnforced returns the prior setting; it is kept so the finally block and the
            // identified path can put it back.
            boolean accessEnforced = MethodContext.getContext().setAccessEnforced(false);
            // Copies the administrator's authentication name into the session so it matches the
            // principal just set.
            setSessionUserName();

            try {
                // The filter's only responsibility is to add an Identity attribute to the request if the OAuth token is found
                // and valid. That is why we are ignoring the result of the SUPER and rely instead on the result of the attribute.
                super.doFilter(servletRequest, servletResponse, NoOpFilterChain.INSTANCE);
                OAuthIdentity oauthIdentity = OAuthIdentity.getInstance(servletRequest);

                if (oauthIdentity != null) {
                    String userId = oauthIdentity.getUser().getLogin();
                    setWindchillPrincipal(userId);
                    // Enforcement is restored before the chain runs so the identified user's
                    // permissions apply downstream.
                    MethodContext.getContext().setAccessEnforced(accessEnforced);
                    // Called again after the principal swap so the stored username follows the new
                    // user.
                    setSessionUserName();
                    LOGGER.debug("Request on protected endpoint was authorized by the OAuth filter for user {}.", userId);
                    chain.doFilter(servletRequest, servletResponse);
                    // Skipped when the chain throws, so a failed request still gets the previous
                    // context back.
                    restoreSessionContext = false;

                } else if (!isProtected(servletRequest)) {
                    LOGGER.debug("Request on unprotected endpoint was ignored by the oauth filter.");
                    chain.doFilter(servletRequest, servletResponse);

                } else {
                    // The chain is not called here, so the request goes no further than this
                    // filter.
                    LOGGER.debug("Request on protected endpoint was not authorized by the oauth filter.");
                }
            } finally {
                // Runs on every path out of the inner try; on the identified path it repeats the
                // restore already done.
                MethodContext.getContext().setAccessEnforced(accessEnforced);
                if (restoreSessionContext) {
                    SessionContext.setContext(previousContext);
                }
            }

        } catch (WTException e) {
            // Failures of setAdministrator or of the principal swap surface to the container as a
            // ServletException.
            String message = "Unable to set user on the Windchill session";
            throw new ServletException(message, e);
        }
    }

    /**
     * For example, path info "/trs/feed/1" with a=1&a=2 yields
     * <context>/ptc1/dorlenex/trs/feed/1?a=1&a=2.
     */
    private void redirectToProxy(HttpServletRequest servletRequest, HttpServletResponse servletResponse) {
        // Target is <context>/ptc1/dorlenex followed by the path info, with every parameter copied,
        // all values of multi-valued ones included.
        UriBuilder uriBuilder = Uris.builder(Uris.getContext(servletRequest))
                .path("ptc1/dorlenex")
                .path(servletRequest.getPathInfo());

        servletRequest.getParameterMap().forEach(uriBuilder::queryParam);

        // 307 rather than 302 so clients repeat the same method on the proxy path.
        servletResponse.setStatus(HttpServletResponse.SC_TEMPORARY_REDIRECT);
        servletResponse.setHeader("Location", uriBuilder.build().toString());
    }

    @Override
    protected OAuthApplication createOAuthApplication(ServletContext context) throws ServletException {
        return new WindchillOAuthApplication();
    }

    @Override
    protected OAuthServer createOAuthServer(ServletContext context) throws ServletException {
        return new WindchillOAuthServer(context);
    }

    /**
     * A request with null path info belongs to no list and so counts as protected.
     */
    protected boolean isProtected(HttpServletRequest request) {
        return !belongsToList(request.getPathInfo(), UNPROTECTED_PATHS);
    }

    private boolean isRedirected(HttpServletRequest request) {
        return belongsToList(request.getPathInfo(), REDIRECTED_PATHS);
    }

    private boolean belongsToList(String path, String[] list) {
        // A null path belongs to no list.
        return path != null && Arrays.stream(list).anyMatch(path::startsWith);
    }

    /**
     * The session principal is replaced by the authenticated Windchill user for the login; an
     * AuthenticationException is rewrapped so performFilter's WTException handler covers it.
     */
    private void setWindchillPrincipal(String userId) throws WTException {
        LOGGER.debug("Setting wt.session.principal to: {}.", userId);

        try {
            SessionContext.getContext().replace("wt.session.principal", OrganizationServicesHelper.manager.getAuthenticatedUser(userId));
        } catch (AuthenticationException e) {
            throw new WTException(e, "Failed to set session principal: " + userId);
        }
    }

    /**
     * When the principal is not a WTUser, the username entry is left as it was.
     */
    private void setSessionUserName() {
        Object wtPrincipal = SessionContext.getContext().get("wt.session.principal");

        if (wtPrincipal instanceof WTUser) {
            String authenticationName = ((WTUser) wtPrincipal).getAuthenticationName();
            LOGGER.debug("Setting wt.session.SessionAuthenticator.username to {}.", authenticationName);
            SessionContext.getContext().put("wt.session.SessionAuthenticator.username", authenticationName);
        }
    }

    /**
     * Stateless, so one shared instance serves all requests.
     */
    private static class NoOpFilterChain implements FilterChain {

        private static final NoOpFilterChain INSTANCE = new NoOpFilterChain();

        @Override
        public void doFilter(ServletRequest request, ServletResponse response) {
            // do nothing on purpose
        }
    }

    /**
     * Inner class that re-applies X-OSLC-Connect through the wrapped response after setStatus and
     * both sendError variants.
     */
    private class HeaderInjectionWrapper extends HttpServletResponseWrapper {

        public HeaderInjectionWrapper(HttpServletResponse response) {
            super(response);
        }

        @Override
        public void setStatus(int status) {
            super.setStatus(status);
            super.setHeader("X-OSLC-Connect", "True");
        }

        @Override
        public void sendError(int status, String msg) throws IOException {
            super.sendError(status, msg);
            super.setHeader("X-OSLC-Connect", "True");
        }

        @Override
        public void sendError(int status) throws IOException {
            super.sendError(status);
            super.setHeader("X-OSLC-Connect", "True");
        }
    }
}
