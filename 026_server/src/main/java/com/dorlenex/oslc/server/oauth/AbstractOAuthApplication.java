package com.dorlenex.oslc.server.oauth;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.core.PersonStore;
import com.dorlenex.oslc.server.core.PersonStoreException;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.internal.nls.Messages;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Optional;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.eclipse.lyo.server.oauth.core.AuthenticationException;
import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;
import org.eclipse.lyo.server.oauth.core.utils.UnauthorizedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract OAuth application that provides basic HTTP authentication handling
 * on top of the application specific implementation of the
 * {@link OAuthApplication} interface methods.
 */
public abstract class AbstractOAuthApplication implements
        OAuthApplication {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(AbstractOAuthApplication.class);

    private static final String HEADER_REFERER = "Referer";

    /**
     * @see OAuthApplication#isAuthenticated(jakarta.servlet.http.HttpServletRequest)
     */
    @Override
    public boolean isAuthenticated(HttpServletRequest request) {
        // A request counts as authenticated once an OAuthIdentity is bound to it, for example by
        // login below.
        if (OAuthIdentity.getInstance(request) != null) {
            return true;
        }
        return false;
    }

    
    /**
     * Test context as Administrative. Checks if the principal user is an administrator.
     * 
     * @see com.dorlenex.oslc.server.oauth.OAuthApplication#isAdminSession(jakarta.servlet.http.HttpServletRequest)
     * 
     */
    @Override
    public boolean isAdminSession(HttpServletRequest request) {
       OAuthIdentity identity = OAuthIdentity.getInstance(request);
       if (identity != null && isAdminSession(identity)) {
          return true;
       }
       return false;
    }

    /**
     * Checks if the given identity is an administrator. By default, the identity's administrator
     * flag decides.
     *
     * @param identity the identity of the session, never null
     * @return whether the identity is an administrator
     */
    protected boolean isAdminSession(OAuthIdentity identity) {
       return identity.isAdministrator();
    }

    /**
     * @see OAuthApplication#login(jakarta.servlet.http.HttpServletRequest,
     *      java.lang.String, java.lang.String)
     */
    @Override
    public void login(HttpServletRequest request, String userId,
            String password) throws AuthenticationException {

        // Every failure, including the UnauthorizedException thrown inside, is rethrown as
        // AuthenticationException. The message comes from the cause when there is one, otherwise
        // from the exception itself.
        try {

            Credentials credentials =
                    new UsernamePasswordCredentials(userId, password);

            OAuthIdentity oAuthIdentity = login(request, credentials);

            // by default login(HttpServletRequest, Credentials) should throw an
            // exception, but if any subclasses have returned null, then throw
            // unauthorized
            if (oAuthIdentity == null) {
                LoggerFactory.getLogger(AbstractOAuthApplication.class).warn("OAuthApplication.login() should not return null"); //$NON-NLS-1$
                throw new UnauthorizedException("Invalid User ID or password");
            }
            // Reached only with a non-null identity, so a failed login binds nothing to the
            // request.
            OAuthIdentity.setInstance(request, oAuthIdentity);
        } catch (Exception e) {
            if (null != e.getCause()) {
                throw new AuthenticationException(e.getCause().getMessage(), e);
            } else {
                throw new AuthenticationException(e.getMessage(), e);
            }
        }
    }

    /**
     * Subclasses should authenticate and authorize users in this method.
     * 
     * @param request
     *            The HTTP request.
     * @param credentials
     *            Username and password credentials.
     * @return A {@link OAuthIdentity} representing the authenticated user.
     *         Subclasses should never return null.
     * @throws UnauthorizedException
     *             Subclasses should throw this if authentication is
     *             unsuccessful.
     */
    protected abstract OAuthIdentity login(
            final HttpServletRequest request, Credentials credentials)
            throws UnauthorizedException;

    /**
     * @see OAuthApplication#sendUnauthorized(jakarta.servlet.http.HttpServletRequest,
     *      jakarta.servlet.http.HttpServletResponse)
     */
    @Override
    public void sendUnauthorized(HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {
        // The OAuth challenge is always sent. The Basic challenge is added only when the request
        // has no Referer header. Both headers are added before the exception is thrown.
        String realm = getRealm(request);
        response.addHeader("WWW-Authenticate",
                MessageFormat.format("OAuth realm=\"{0}\"", realm)); //$NON-NLS-1$
        
        String refererHeader = request.getHeader(HEADER_REFERER);
        if (refererHeader == null) {
           // also offer basic authentication when no referer is present
           response.addHeader("WWW-Authenticate",
                 MessageFormat.format("Basic realm=\"{0}\", charset=\"UTF-8\"", realm)); //$NON-NLS-1$
        } 
        
        String message = Messages.getInstance().AbstractOAuthApplication_UNAUTHORIZED;

        // This method never returns normally; it always ends by throwing the built exception.
        OslcError error = OslcErrors.unauthorized(Errors.AbstractOAuthApplication_UNAUTHORIZED, message).build();

        // It is equivalent to 'response.sendError(401)'
        throw OslcResponses.of(error, LOGGER).buildException();
    }

    /**
     * Creates the identity of a user known to the person store, without administrator privilege.
     *
     * @param userName the identifier of the user in the person store
     * @return the identity of the user
     * @throws IllegalArgumentException if the person store does not know the user
     * @throws IllegalStateException if the person store cannot be read
     */
    public OAuthIdentity createIdentity(String userName) {
       try {
          Person user = PersonStore.getInstance().getPerson(userName)
                .orElseThrow(() -> new IllegalArgumentException("User not found: " + userName));
          return new OAuthIdentity(user, false);
       } catch (PersonStoreException e) {
          throw new IllegalStateException("Cannot read the user " + userName, e);
       }
    }

    @Override
    public Optional<OAuthIdentity> getTwoLeggedOAuthIdentity(HttpServletRequest request, LyoOAuthConsumer consumer)
         throws UnauthorizedException {
       // When no functional user is found for the consumer, the result is empty rather than an
       // error.
       Optional<FunctionalUser> user = FunctionalUser.of(consumer);
       if (!user.isPresent()) {
          return Optional.empty();
       }

      // The user is specified in the consumer key, so simply check that the user id exists
      try {
         // An unknown user id and a failing person store both end as UnauthorizedException.
         Optional<Person> functionalUser = PersonStore.getInstance().getPerson(user.get().getIdentifier());
         if (functionalUser.isPresent()) {
            return Optional.of(new OAuthIdentity(functionalUser.get(), false));
         } else {
            throw new UnauthorizedException("User not found.");
         }
      } catch (PersonStoreException e) {
         throw new UnauthorizedException(e);
      }
    }
}
