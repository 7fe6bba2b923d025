/*
 * Adapts the generic OAuth application to Windchill by building identities from Windchill users
 * and validating credentials with a basic-auth GET of the login JSP under the request's context.
 * When a request lacks authorization, sendUnauthorized picks one of three answers. Dialog, preview
 * and key-approval requests go to the login bridge. Requests accepting HTML are sent to the login
 * page with a callback to the original URL, built by getCallbackUrl and getLoginUri. All others
 * get the base class's answer. Logout only returns 200.
 */
package com.dorlenex.oslc.app.wc.server.oauth;

import com.dorlenex.oslc.app.wc.server.common.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.owasp.OslcSafeHttpUrlPolicy;
import com.dorlenex.oslc.app.wc.server.core.CoreURIFactory;
import com.dorlenex.oslc.app.wc.server.core.command.GetWindchillPerson;
import com.dorlenex.oslc.client.OslcClients;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.oauth.AbstractOAuthApplication;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.auth.Credentials;
import org.eclipse.lyo.server.oauth.core.utils.UnauthorizedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.org.WTUser;

public class WindchillOAuthApplication extends AbstractOAuthApplication {

    private static final Logger LOGGER = LoggerFactory.getLogger(WindchillOAuthApplication.class);
    /**
     * Used twice: as the target of the credential check in login, and as the page users are sent
     * to in getLoginUri.
     */
    private static final String LOGIN_PAGE = "/netmarkets/jsp/dorlenex/oslc/oauth/login.jsp";

    @Override
    public String getName() {
        return "Windchill";
    }

    @Override
    public String getRealm(HttpServletRequest request) {
        return "oslc-connect";
    }

    @Override
    public OAuthIdentity createIdentity(String userName) {
        GetWindchillPerson getWindchillPerson = new GetWindchillPerson();
        WTUser user = getWindchillPerson.getUser(userName);
        // The admin flag of the identity comes from the Windchill user itself, not from the OAuth
        // request.
        return new OAuthIdentity(getWindchillPerson.createPerson(user), getWindchillPerson.isAdmin(user));
    }

    /**
     * Request user identification. Throws an {@link UnauthorizedException} if the identity of the user cannot be
     * created.
     */
    @Override
    protected OAuthIdentity login(HttpServletRequest request, Credentials credentials) throws UnauthorizedException {
        // make dummy client request to the Windchill login, just to ensure the user/password is valid.
        OslcResource loginResource = OslcClients.basic(credentials).create().resource(
                UriBuilder.fromUri(Uris.getContext(request)).path(LOGIN_PAGE).build()
                );
        // The response is not read; the request only serves as the credential check before the
        // identity is built from the principal name.
        loginResource.get();

        // if the basic authentication was successful, then it is sufficient to proceed.
        try {
            // Any failure while resolving the user or building the person becomes an
            // UnauthorizedException; the cause is logged but not passed on to the caller.
            return createIdentity(credentials.getUserPrincipal().getName());
        } catch (Exception e) {
            LOGGER.error(Messages.WindchillOAuthApplication_INVALID_CREDENTIALS, e);
            throw new UnauthorizedException(Messages.WindchillOAuthApplication_INVALID_CREDENTIALS);
        }
    }

    @Override
    public void sendUnauthorized(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        // If the user is using a Windchill client (e.g. creationDialog.jsp), we will redirect them to the login bridge.
        if (shouldUseLoginBridge(request)) {
            // The full original URI is handed to the bridge URI factory so the bridge can lead
            // back to the requested resource.
            URI redirectUri = CoreURIFactory.getInstance().getLoginBridgeURI(OslcRequests.of(request).getFullUri());
            LOGGER.debug("No Windchill session exists to remotely access {}. Sending redirect to {}",
                    request.getRequestURI(), redirectUri);
            response.sendRedirect(redirectUri.toString());
        }

        else if (OslcRequests.of(request).isAccepted(MediaType.TEXT_HTML_TYPE)) {
            // we need to display an HTML page to let the user connects
            URI uri = getLoginUri(request, URI.create(getCallbackUrl(request)));

            // A 307 with a hand-set Location is used instead of sendRedirect, which would send a
            // 302; 307 keeps the original HTTP method.
            response.setStatus(Response.Status.TEMPORARY_REDIRECT.getStatusCode());
            response.setHeader("Location", uri.toString());
        } else {
            // return the standard unauthorized
            super.sendUnauthorized(request, response);
        }
    }

    private String getCallbackUrl(HttpServletRequest request) throws UnsupportedEncodingException {
        StringBuffer sbCallback = request.getRequestURL();
        if (request.getQueryString() != null) {
            sbCallback.append('?').append(request.getQueryString());
        }

        // The callback, query string included, is sanitized as a URL.
        return URLEncoder.encode(OslcSafeHttpUrlPolicy.sanitize(sbCallback.toString()), "UTF8");
    }

    @Override
    public Response logout(HttpServletRequest request) {
        // no logout support
        return Response.ok().build();
    }

    /**
     * Yields <context>/netmarkets/jsp/dorlenex/oslc/oauth/login.jsp with callback and
     * applicationName (always "Windchill") as query parameters.
     */
    public URI getLoginUri(HttpServletRequest request, URI returnUri) {
        return UriBuilder.fromUri(Uris.getContext(request)).path(LOGIN_PAGE).queryParam("callback", returnUri)
                .queryParam("applicationName", getName()).build();
    }

    private boolean shouldUseLoginBridge(HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        // The four dialog and preview names match anywhere in the URI, whereas approveKey matches
        // only as the final path segment.
        return requestUri.contains("creationDialog") || requestUri.contains("selectionDialog") ||
                requestUri.contains("smallPreview") || requestUri.contains("largePreview") ||
                requestUri.endsWith("/oauth/approveKey");
    }
}
