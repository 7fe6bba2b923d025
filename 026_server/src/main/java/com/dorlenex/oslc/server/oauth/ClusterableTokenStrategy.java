/*
 * Issues and checks OAuth 1.0a tokens, holding all state in three caches keyed by token string:
 * request token data, access token data, and the secret of each token. The three-legged flow runs
 * generateRequestToken, then markRequestTokenAuthorized and generateVerificationCode once the user
 * approves, then validateVerificationCode and generateAccessToken. After that, validateAccessToken
 * and getTokenSecret serve signed requests. Two-legged identities reuse the access token cache
 * under a prefixed key. Each cache is locked on its own object, and mutable token data is written
 * back after every change.
 */
package com.dorlenex.oslc.server.oauth;

import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;
import com.dorlenex.oslc.server.internal.oauth.AccessTokenData;
import com.dorlenex.oslc.server.internal.oauth.RequestTokenData;

import java.io.IOException;
import java.io.Serializable;
import java.util.UUID;

import jakarta.servlet.http.HttpServletRequest;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;

import org.eclipse.lyo.server.oauth.core.OAuthRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A strategy for serving OAuth request and access tokens, keeping its state in caches.
 */
public class ClusterableTokenStrategy implements OAuthIdentityTokenStrategy {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(ClusterableTokenStrategy.class);

    /**
     * Each cache name is this class name plus its own suffix, so the three caches have distinct
     * names.
     */
    private final Cache<String, RequestTokenData> requestTokens = Caches
          .<RequestTokenData>oauthTokens(ClusterableTokenStrategy.class.getName() + ".requestTokens");
    
    private final Cache<String, AccessTokenData> accessTokens  = Caches
          .<AccessTokenData>oauthTokens(ClusterableTokenStrategy.class.getName() + ".accessTokens");

    /**
     * Holds the secret for request tokens and access tokens alike. generateAccessToken swaps the
     * request token's entry for one keyed by the new access token.
     */
    private final Cache<String, String> tokenSecrets = Caches
          .<String>oauthTokens(ClusterableTokenStrategy.class.getName() + ".tokenSecrets");


    /**
     * Random UUID strings serve as request tokens, access tokens, secrets and verification codes.
     */
    private String generateTokenString() {
        return UUID.randomUUID().toString();
    }

    /**
     * Missing entries and values of the wrong class both become an OAuthProblemException with
     * "token_rejected". Any other runtime failure from the cache is wrapped in an OAuthException
     * naming the token. The problem exception is checked, so the RuntimeException catch never
     * swallows it.
     */
    private static <T extends Serializable > T getCacheData(String token, Cache<String,T> cache)
            throws OAuthException
    {
        T data;

        try {
            data = cache.getIfPresent(token);

            if (data == null) {
                LOGGER.debug("no cached value found for key: {}", token); //$NON-NLS-1$
                throw new OAuthProblemException("token_rejected"); //$NON-NLS-1$
            }
        } catch (ClassCastException ce) {
            // This catch must come before the RuntimeException one, because ClassCastException is
            // a subclass of it and Java rejects an unreachable catch.
            LOGGER.debug("PRDOSLC-320: could not cast cached value to actual class"); //$NON-NLS-1$
            throw new OAuthProblemException("token_rejected"); //$NON-NLS-1$
        } catch (RuntimeException e) {
            throw new OAuthException("Could not resolve cached data for token " //$NON-NLS-1$
                    + token, e);
        }

        return data;
    }

    private RequestTokenData getCacheRequestToken(final String requestToken)
            throws OAuthException
    {
        // Reads of each cache take the same lock that its writers use.
        synchronized (this.requestTokens) {
            return getCacheData(requestToken, this.requestTokens);
        }
    }

    private AccessTokenData getCacheAccessToken(final String accessToken)
            throws OAuthException
    {
        synchronized (this.accessTokens) {
            return getCacheData(accessToken, this.accessTokens);
        }
    }

    private String getCacheTokenSecret(final String token) throws OAuthException
    {
        synchronized (this.tokenSecrets) {
            return getCacheData(token, this.tokenSecrets);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void generateRequestToken(OAuthRequest oAuthRequest)
            throws OAuthException, IOException {

        // The callback is stored as getParameter returns it and is later handed out by
        // getCallback.
        String callback = oAuthRequest.getMessage().getParameter("oauth_callback"); //$NON-NLS-1$
        OAuthAccessor accessor = oAuthRequest.getAccessor();
        // The token and secret are written onto the accessor and into the caches. The request
        // token data records the consumer key so that validateRequestToken can return it later.
        accessor.requestToken = generateTokenString();
        accessor.tokenSecret = generateTokenString();
        synchronized (this.tokenSecrets) {
            this.tokenSecrets.put(accessor.requestToken, accessor.tokenSecret);
        }

        synchronized (this.requestTokens) {
            this.requestTokens.put(accessor.requestToken,
                    new RequestTokenData(accessor.consumer.consumerKey, callback));
        }
    }

    private RequestTokenData getRequestTokenData(OAuthRequest oAuthRequest)
            throws OAuthException, IOException
    {
        // Looks the data up by the token carried in the OAuth message.
        return getCacheRequestToken(oAuthRequest.getMessage().getToken());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String validateRequestToken(HttpServletRequest httpRequest,
            OAuthMessage message)
                    throws OAuthException, IOException
    {
        // Fails with "token_rejected" for an unknown token; otherwise returns the consumer key
        // stored when the token was generated.
        return getCacheRequestToken(message.getToken()).getConsumerKey();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCallback(HttpServletRequest httpRequest,
            String requestToken) throws OAuthException {
        return getCacheRequestToken(requestToken).getCallback();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void markRequestTokenAuthorized(HttpServletRequest httpRequest,
            String requestToken) throws OAuthException {
        // Binds the identity of the current session to the token. From now on getOAuthIdentity can
        // return it, and generateAccessToken copies it to the access token.
        RequestTokenData data = getCacheRequestToken(requestToken);
        data.setOAuthIdentity(OAuthIdentity.getInstance(httpRequest));
        data.setAuthorized(true);
        // Writes the changed data back, so the cache holds the update without relying on the
        // looked-up object being the cached instance.
        synchronized (this.requestTokens) {
            this.requestTokens.put(requestToken, data);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isRequestTokenAuthorized(HttpServletRequest httpRequest,
            String requestToken) throws OAuthException {
        return getCacheRequestToken(requestToken).isAuthorized();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String generateVerificationCode(HttpServletRequest httpRequest,
            String requestToken) throws OAuthException {
        // Each call creates a fresh code and overwrites the previous one, so only the latest code
        // validates.
        String verificationCode = generateTokenString();

        RequestTokenData data = getCacheRequestToken(requestToken);
        data.setVerificationCode(verificationCode);
        synchronized (this.requestTokens) {
            this.requestTokens.put(requestToken, data);
        }

        return verificationCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validateVerificationCode(OAuthRequest oAuthRequest)
            throws OAuthException, IOException {

        String verificationCode =
                oAuthRequest.getMessage().getParameter("oauth_verifier"); //$NON-NLS-1$
        // A missing verifier is reported as "oauth_parameters_absent" before the token is looked
        // up. A wrong one is reported as "oauth_parameters_rejected", and so is any code for a
        // token that never had one generated.
        if (verificationCode == null) {
            LOGGER.debug("missing verificationCode in request"); //$NON-NLS-1$
            throw new OAuthProblemException("oauth_parameters_absent"); //$NON-NLS-1$
        }

        RequestTokenData tokenData = getRequestTokenData(oAuthRequest);
        if (!verificationCode.equals(tokenData.getVerificationCode())) {

            LOGGER.debug("incoming verificationCode mismatches cached one"); //$NON-NLS-1$
            throw new OAuthProblemException("oauth_parameters_rejected"); //$NON-NLS-1$
        }
    }

    /**
     * Stores fresh AccessTokenData under the key, replacing any entry already there. It serves
     * both real access tokens and two-legged keys.
     */
    private void setOAuthIdentity(final String token, final String consumerKey, final OAuthIdentity oAuthIdentity) {
       synchronized (this.accessTokens) {
          AccessTokenData data = new AccessTokenData(consumerKey, oAuthIdentity);
          this.accessTokens.put(token, data);           
       }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void generateAccessToken(OAuthRequest oAuthRequest) throws OAuthException,
            IOException
    {
        OAuthAccessor accessor = oAuthRequest.getAccessor();

        String requestToken = oAuthRequest.getMessage().getToken();
        RequestTokenData requestTokenData;

        // The authorized check and the invalidation happen under one lock, so on this instance two
        // exchanges of the same request token cannot both pass. The nested lock taken by
        // getCacheRequestToken is reentrant.
        synchronized (this.requestTokens) {
           requestTokenData = getCacheRequestToken(requestToken);

            if (!requestTokenData.isAuthorized()) {
                LOGGER.debug("request token is not authorized: {}", requestToken); //$NON-NLS-1$
                throw new OAuthProblemException("additional_authorization_required"); //$NON-NLS-1$
            }

            // A request token can be exchanged only once; later lookups of it fail with
            // "token_rejected".
            this.requestTokens.invalidate(requestToken);
        }

        accessor.accessToken = generateTokenString();
        // The new access token carries the exchanging consumer's key and the identity stored when
        // the request token was authorized.
        setOAuthIdentity(accessor.accessToken, accessor.consumer.consumerKey, requestTokenData.getOAuthIdentity());
        
        // generate a new token secret for the access token, dropping the request token's one
        accessor.tokenSecret = generateTokenString();
        synchronized (this.tokenSecrets) {
            // Drops the request token's secret and registers the new one for the access token
            // under a single lock.
            this.tokenSecrets.invalidate(requestToken);
            this.tokenSecrets.put(accessor.accessToken, accessor.tokenSecret);
        }
        
        // invalidate the request token once used
        accessor.requestToken = null;
    }

    /**
     * {@inheritDoc}
     */
    public void validateAccessToken(OAuthRequest oAuthRequest) throws OAuthException,
            IOException
    {
      // An unknown access token fails with "token_rejected". A known token presented by a
      // different consumer is rejected as well, since each token is tied to the key that obtained
      // it.
      AccessTokenData data = getCacheAccessToken(oAuthRequest.getMessage().getToken());

      if (!oAuthRequest.getConsumer().consumerKey.equals(data.getConsumerKey())) {
          LOGGER.debug("wrong consumer key in request for token: {}", oAuthRequest.getMessage().getToken()); //$NON-NLS-1$
          throw new OAuthProblemException("token_rejected"); //$NON-NLS-1$
      }
    }

    /**
     * {@inheritDoc}
     */
    public String getTokenSecret(HttpServletRequest httpRequest, String token)
            throws OAuthException {

        // Serves secrets for request and access tokens alike, since both kinds live in the same
        // cache.
        return getCacheTokenSecret(token);
    }
   
    /**
     * Returns the OAuthIdentity for the oauth token
     * 
     * @param oauthToken
     *           the OAuth access token or request token  
     * @return
     *           OAuthIdentity or null
     */
    @Override
    public OAuthIdentity getOAuthIdentity(String oauthToken) {
       // Access tokens are tried first, then request tokens. A request token yields an identity
       // only after markRequestTokenAuthorized, and null is returned when neither cache knows the
       // token.
       try {
          AccessTokenData data = getCacheAccessToken(oauthToken);
          return data.getOAuthIdentity();
       } catch (OAuthException e) {
          // ignore exceptions to handle none-existing key  
       }
       
       try {
          RequestTokenData data = getCacheRequestToken(oauthToken);
          return data.getOAuthIdentity();
       } catch (OAuthException e) {
           // ignore exceptions to handle none-existing key  
       }
       return null;
    }
    
    /**
     * The prefix never matches the form of a UUID token, so two-legged entries never clash with
     * token keys in the shared access token cache.
     */
    private String getTwoLeggedOAuthIdentityCacheKey(final String consumerKey) {
       return "OAuthFilter-two-legged/" + consumerKey; //$NON-NLS-1$
    }
    
    @Override
    public void setTwoLeggedOAuthIdentity(final String consumerKey, final OAuthIdentity oauthIdentity) {
       setOAuthIdentity(getTwoLeggedOAuthIdentityCacheKey(consumerKey), consumerKey, oauthIdentity);
    }

    @Override
    public OAuthIdentity getTwoLeggedOAuthIdentity(final String consumerKey) {
       // Goes through getOAuthIdentity, so the lookup also tries the request token cache, where
       // prefixed keys are never stored. It yields null when no identity was set for the consumer.
       return getOAuthIdentity(getTwoLeggedOAuthIdentityCacheKey(consumerKey));
    }
    
    @Override
    public void removeTwoLeggedOAuthIdentity(String consumerKey) {
       // Only the identity entry is dropped; the two-legged path puts nothing into the secret or
       // request token caches.
       synchronized (this.accessTokens) {
          this.accessTokens.invalidate(getTwoLeggedOAuthIdentityCacheKey(consumerKey));           
       }
    }
}
