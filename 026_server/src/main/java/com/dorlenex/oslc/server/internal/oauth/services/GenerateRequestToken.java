/*
 * Issues an OAuth request token. call() validates the signed request through OAuthUtils and has
 * the token strategy generate a request token. It then sets the consumer's OAuth version according
 * to whether the strategy holds a callback for that token. It returns the token, its secret and
 * the callback-confirmed flag. OAuth problems, including the one raised when there is no callback
 * and 1.0 is disallowed, become an OAuth problem response; other failures become a
 * ServletException.
 */
package com.dorlenex.oslc.server.internal.oauth.services;

import java.io.IOException;
import java.util.concurrent.Callable;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthException;
import net.oauth.OAuthProblemException;

import org.eclipse.lyo.server.oauth.core.OAuthConfiguration;
import org.eclipse.lyo.server.oauth.core.OAuthRequest;
import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;
import org.eclipse.lyo.server.oauth.core.token.TokenStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenerateRequestToken implements Callable<Response> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GenerateRequestToken.class);

    private final HttpServletRequest httpRequest;

    public GenerateRequestToken(HttpServletRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    @Override
    public Response call() throws IOException, ServletException {
        try {
            OAuthRequest oAuthRequest = OAuthUtils.validateRequest(httpRequest);

            OAuthConfiguration config = OAuthConfiguration.getInstance();
            TokenStrategy strategy = config.getTokenStrategy();

            strategy.generateRequestToken(oAuthRequest);
            // This must follow generateRequestToken, because the callback is looked up by the
            // newly generated token.
            boolean callbackConfirmed = confirmCallback(strategy, oAuthRequest);

            OAuthAccessor accessor = oAuthRequest.getAccessor();
            return OAuthUtils.respondWithToken(accessor.requestToken, accessor.tokenSecret, callbackConfirmed);
        } catch (WebApplicationException e) {
            // bubble up web application errors
            throw e;
        } catch (OAuthProblemException e) {
            LOGGER.error("An error occurred while generating an OAuth request token: {}", e.getProblem(), e);
            return OAuthUtils.respondWithOAuthProblem(httpRequest, e);
        } catch (OAuthException | RuntimeException e) {
            LOGGER.error("An error occurred while generating an OAuth request token", e);
            throw new ServletException(e);
        }
    }

    /**
     * A stored callback marks the consumer as 1.0a. Without one, the consumer is set to 1.0 if
     * that is allowed; otherwise "oauth_parameters_absent" is thrown, e.g. no callback and 1.0
     * disallowed ends in a problem response from call().
     */
    private boolean confirmCallback(TokenStrategy strategy, OAuthRequest oAuthRequest) throws OAuthException {
        boolean callbackConfirmed = strategy.getCallback(httpRequest, oAuthRequest.getAccessor().requestToken) != null;
        if (callbackConfirmed) {
            oAuthRequest.getConsumer().setOAuthVersion(LyoOAuthConsumer.OAuthVersion.OAUTH_1_0A);
        } else if (!OAuthConfiguration.getInstance().isV1_0Allowed()) {
            throw new OAuthProblemException("oauth_parameters_absent");
        } else {
            oAuthRequest.getConsumer().setOAuthVersion(LyoOAuthConsumer.OAuthVersion.OAUTH_1_0);
        }
        return callbackConfirmed;
    }
}
