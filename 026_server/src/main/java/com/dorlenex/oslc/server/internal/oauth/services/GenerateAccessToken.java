/*
 * Exchanges a request token for an access token. call() validates the signed request through
 * OAuthUtils, checks the request token with the token strategy, and works out the consumer's OAuth
 * version. It then requires the verification code unless OAuth 1.0 is allowed and the consumer is
 * not 1.0a, has the strategy generate the access token, and returns that token with its secret.
 * OAuthProblemException becomes an OAuth problem response; other OAuth and runtime failures are
 * logged and rethrown as ServletException.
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

public class GenerateAccessToken implements Callable<Response> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GenerateAccessToken.class);

    private final HttpServletRequest httpRequest;

    public GenerateAccessToken(HttpServletRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    @Override
    public Response call() throws IOException, ServletException {
        try {
            OAuthRequest oAuthRequest = OAuthUtils.validateRequest(httpRequest);

            OAuthConfiguration config = OAuthConfiguration.getInstance();
            TokenStrategy strategy = config.getTokenStrategy();
            strategy.validateRequestToken(httpRequest, oAuthRequest.getMessage());
            // The version must be set before the next test, which reads it from the consumer.
            OAuthUtils.computeOAuthVersion(httpRequest, config, oAuthRequest.getMessage(), oAuthRequest.getConsumer());
            // The verifier is skipped only when 1.0 is allowed and the consumer is not 1.0a; e.g.
            // 1.0 allowed with a 1.0 consumer skips it, while 1.0 disallowed always checks it.
            if (!config.isV1_0Allowed() || oAuthRequest.getConsumer().getOAuthVersion() == LyoOAuthConsumer.OAuthVersion.OAUTH_1_0A) {
                strategy.validateVerificationCode(oAuthRequest);
            }
            strategy.generateAccessToken(oAuthRequest);
            OAuthAccessor accessor = oAuthRequest.getAccessor();
            // Passes false for the callback-confirmed flag that GenerateRequestToken sets to true
            // when it finds a callback.
            return OAuthUtils.respondWithToken(accessor.accessToken, accessor.tokenSecret, false);
        } catch (WebApplicationException e) {
            // bubble up web application errors
            throw e;
        } catch (OAuthProblemException e) {
            LOGGER.error("An error occurred while generating an OAuth access token: {}", e.getProblem(), e);
            return OAuthUtils.respondWithOAuthProblem(httpRequest, e);
        } catch (OAuthException | RuntimeException e) {
            LOGGER.error("An error occurred while generating an OAuth access token", e);
            throw new ServletException(e);
        }
    }
}
