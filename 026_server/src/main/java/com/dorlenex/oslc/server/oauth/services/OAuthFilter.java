/*
 * Authenticates each request before it goes on down the filter chain. init must run first: it
 * registers the OAuth server and puts the application, a ClusterableTokenStrategy and the consumer
 * store into the shared OAuthConfiguration that request handling reads. For paths the
 * AccessController marks as protected, failed authentication writes an error or unauthorized
 * response and stops the chain. Unprotected paths only pick up an identity already on the request
 * or in the session, and always continue. Every successful path leaves the identity on the request
 * through OAuthIdentity.setInstance, where later code such as the rehosting service reads it.
 */
package com.dorlenex.oslc.server.oauth.services;

import com.dorlenex.licensing.LicenseService;
import com.dorlenex.oslc.server.ContextParameters;
import com.dorlenex.oslc.server.internal.oauth.AccessController;
import com.dorlenex.oslc.server.oauth.ClusterableTokenStrategy;
import com.dorlenex.oslc.server.oauth.OAuthApplication;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;
import com.dorlenex.oslc.server.oauth.OAuthIdentityTokenStrategy;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.services.HttpFilter;
import com.dorlenex.solstice.core.util.Strings;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;
import net.oauth.server.OAuthServlet;

import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.eclipse.lyo.server.oauth.core.AuthenticationException;
import org.eclipse.lyo.server.oauth.core.OAuthConfiguration;
import org.eclipse.lyo.server.oauth.core.OAuthRequest;
import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;
import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;
import org.eclipse.lyo.server.oauth.core.token.TokenStrategy;
import org.eclipse.lyo.server.oauth.core.utils.UnauthorizedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Authenticates each request before the chain continues. A present OAuth token is tried first,
 * then an Authorization header, then a session identity. The OAuth server and application are
 * the registered {@link OAuthServer} and its application, unless a subclass supplies them.
 */
public class OAuthFilter extends HttpFilter {
	/**
	 * Compared case-sensitively and with its trailing space, so only headers that start exactly
	 * with "Basic " are accepted.
	 */
	private static final String PREFIX_BASIC = "Basic ";
	private static final Logger LOGGER = LoggerFactory.getLogger(OAuthFilter.class);

	/**
	 * Created on the first isProtected call instead of in init.
	 */
	private AccessController accessController;
	/**
	 * Assigned in init; it supplies realms, unauthorized responses, Basic login and two-legged
	 * identities.
	 */
	private OAuthApplication application;

	/**
	 * Identity lookups need the configured strategy to be an OAuthIdentityTokenStrategy. Any other
	 * strategy raises an OAuthException, which validateOAuth logs and writes as an OAuth error
	 * response.
	 */
	static OAuthIdentityTokenStrategy getOAuthIdentityTokenStrategy() throws OAuthException {
		TokenStrategy strategy = OAuthConfiguration.getInstance().getTokenStrategy();
		if (strategy instanceof OAuthIdentityTokenStrategy) {
			return (OAuthIdentityTokenStrategy) strategy;
		}
		String cause = "The TokenStrategy is other than IdentityTrackerTokenStrategy: " + strategy.getClass().getName();
		throw new OAuthException("OSLC application is not properly configured. " + cause);
	}

	public OAuthFilter() {
		// Hidden
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// The license is activated before any OAuth state is set up.
		LicenseService.activate("com.dorlenex.oslc.server");

		ServletContext context = filterConfig.getServletContext();

		// initialize OAuth server
		OAuthServer.setInstance(createOAuthServer(context));

		// initialize OAuth configuration
		OAuthConfiguration config = OAuthConfiguration.getInstance();

		// initialize OAuth application configuration
		application = createOAuthApplication(filterConfig.getServletContext());
		// The same application object is kept in the field and in the shared configuration.
		config.setApplication(application);

		// The token strategy installed here is the one getOAuthIdentityTokenStrategy later reads
		// and casts.
		config.setTokenStrategy(new ClusterableTokenStrategy());
		try {
			// The consumer store comes from the server registered just above.
			config.setConsumerStore(OAuthServer.getInstance().getConsumerStore());
		} catch (ConsumerStoreException e) {
			// A store failure is only logged: init still completes and the filter goes on serving
			// requests.
			LOGGER.error("Error initializing the OAuth consumer store", e);
		}
	}

	/**
	 * By default, the OAuth server registered before the filter initializes.
	 */
	protected OAuthServer createOAuthServer(ServletContext context) throws ServletException {
		// Subclasses may override this; the default hands back the server already registered, so
		// setInstance re-registers the same object.
		return OAuthServer.getInstance();
	}

	/**
	 * By default, the application of the OAuth server.
	 */
	protected OAuthApplication createOAuthApplication(ServletContext context) throws ServletException {
		// init calls this after OAuthServer.setInstance, so it reads the application of the server
		// that was just registered.
		return OAuthServer.getInstance().getApplication();
	}

	protected boolean isProtected(HttpServletRequest request) {
		if (accessController == null) {
			accessController = new AccessController();
		}
		return accessController.isProtected(request);
	}

	@Override
	protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		initializeRequestParameters(request);

		// Only protected paths need authentication; the others keep an existing identity if there
		// is one.
		if (isProtected(request)) {
			if (validateAuthentication(request, response) == false) {
				// The failure response has already been written, so the chain is not continued.
				return;
			}
		} else {
			// The result is ignored: an unprotected request continues whether or not an identity
			// was found.
			validateLoggedInUserIdentity(request);
		}

		// continue filter chain
		chain.doFilter(request, response);
	}

	private void initializeRequestParameters(HttpServletRequest request) {
		request.getParameterMap(); // force parameters and attributes initialization
	}

	private boolean validateAuthentication(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// The order of precedence is a token in the OAuth message, then any Authorization header,
		// then an identity already known from the request or session.
		OAuthMessage oauthMessage = OAuthServlet.getMessage(request, null);
		if (oauthMessage.getToken() != null) {
			return validateOAuth(request, response, oauthMessage);
		} else {
			String authorization = request.getHeader("Authorization");
			// A present but empty Authorization header is treated like a missing one.
			if (Strings.nonEmpty(authorization)) {
				return validateBasic(request, response, authorization);
			} else {
				return validateLoggedInUser(request, response);
			}
		}
	}

	private boolean validateOAuth(HttpServletRequest request, HttpServletResponse response, OAuthMessage message)
			throws IOException, ServletException {
		try {
			OAuthIdentity identity = validateOAuthIdentity(request, message);
			OAuthIdentity.setInstance(request, identity);
			return true;
		} catch (OAuthProblemException e) {
			String errorMsg = "Could not perform OAuth authentication. Cause: {}, Parameters: {}";
			// The OAuth problem is mapped to an HTTP code only to choose a log level: 400 and 401
			// are client faults logged at debug, 503 at warn, and unmapped or other codes at
			// error.
			Integer appropiateResponseCode = OAuth.Problems.TO_HTTP_CODE.get(e.getProblem());
			if (appropiateResponseCode == null) {
				LOGGER.error(errorMsg, e.getProblem(), e.getParameters().toString());
			} else {
				switch (appropiateResponseCode.intValue()) {
					case HttpServletResponse.SC_BAD_REQUEST:
					case HttpServletResponse.SC_UNAUTHORIZED:
						LOGGER.debug(errorMsg, e.getProblem(), e.getParameters().toString());
						break;
					case HttpServletResponse.SC_SERVICE_UNAVAILABLE:
						LOGGER.warn(errorMsg, e.getProblem(), e.getParameters().toString());
						break;
					default:
						LOGGER.error(errorMsg, e.getProblem(), e.getParameters().toString());
						break;
				}
			}
			// Writes the OAuth error response for the application's realm; returning false stops
			// the chain.
			OAuthServlet.handleException(response, e, application.getRealm(request));
			return false;
		} catch (OAuthException e) {
			LOGGER.error("Could not authenticate access using OAuth", e);
			OAuthServlet.handleException(response, e, application.getRealm(request));
			return false;
		}
	}

	private OAuthIdentity validateOAuthIdentity(HttpServletRequest request, OAuthMessage message)
			throws IOException, ServletException, OAuthException {
		// The token is known to be non-null here, because validateAuthentication only comes here
		// when getToken is set.
		if (message.getToken().isEmpty()) {
			// an empty token denotes two-legged OAuth
			return validateTwoLeggedOAuthIdentity(request, message);
		} else {
			return validateThreeLeggedOAuthIdentity(request, message);
		}
	}

	private OAuthIdentity validateTwoLeggedOAuthIdentity(HttpServletRequest request, OAuthMessage message)
			throws IOException, ServletException, OAuthException {
		// The consumer is checked in a fixed order: unknown gives consumer_key_unknown,
		// provisional gives consumer_key_rejected and untrusted gives consumer_key_refused.
		String consumerKey = message.getConsumerKey();
		LOGGER.trace("Validating two-legged authentication with consumer key: {}", consumerKey);

		final OAuthIdentityTokenStrategy tokenStrategy = getOAuthIdentityTokenStrategy();

		LyoOAuthConsumer consumer;
		try {
			consumer = OAuthConfiguration.getInstance().getConsumerStore().getConsumer(consumerKey);
		} catch (OAuthException e) {
			LOGGER.error("Failed to fetch a consumer from the store: {}", consumerKey);
			throw e;
		}
		if (consumer == null) {
			LOGGER.warn("Consumer key does not resolve to a registered consumer for two legged OAuth: {}", consumerKey);
			throw new OAuthProblemException("consumer_key_unknown");
		}
		if (consumer.isProvisional()) {
			LOGGER.warn("Consumer is provisional for two legged OAuth: {}", consumerKey);
			throw new OAuthProblemException("consumer_key_rejected");
		}
		if (consumer.isTrusted() == false) {
			LOGGER.warn("Consumer is untrusted for two legged OAuth: {}", consumerKey);
			throw new OAuthProblemException("consumer_key_refused");
		}

		try {
			// The signature is checked against the consumer's credentials with blank request token
			// and token secret, since a two-legged request carries no token.
			OAuthAccessor accessor = new OAuthAccessor(consumer);
			accessor.requestToken = "";
			accessor.tokenSecret = "";
			OAuthConfiguration.getInstance().getValidator().validateMessage(message, accessor);
		} catch (OAuthException e) {
			LOGGER.warn("Invalid OAuth message for two legged OAuth: {}", e.getMessage());
			throw e;
		} catch (URISyntaxException e) {
			// A bad message URL becomes a ServletException, which validateOAuth does not catch, so
			// it leaves doFilter.
			LOGGER.warn("Invalid OAuth message URL for two legged OAuth", e);
			throw new ServletException(e);
		}

		// Lookup or create the identity
		OAuthIdentity identity = tokenStrategy.getTwoLeggedOAuthIdentity(consumerKey);
		// An identity cached for this consumer key skips the application lookup.
		if (identity != null) {
			return identity;
		}

		try {
			// The application resolves the consumer's functional user. If there is none the
			// consumer is refused; an UnauthorizedException becomes token_rejected.
			Optional<OAuthIdentity> identityOpt = application.getTwoLeggedOAuthIdentity(request, consumer);
			if (identityOpt.isPresent() == false) {
				LOGGER.warn("Consumer has no associated functional user for two legged OAuth: {}", consumer.getKey());
				throw new OAuthProblemException("consumer_key_refused");
			}
			identity = identityOpt.get();
		} catch (UnauthorizedException e) {
			LOGGER.warn("Functional user cannot be resolved for two legged OAuth with consumer: {}", consumer.getKey(),
					e);
			throw new OAuthProblemException("token_rejected");
		}
		// The identity is cached so later requests with this consumer key hit the lookup above.
		tokenStrategy.setTwoLeggedOAuthIdentity(consumerKey, identity);

		LOGGER.trace("Validated two legged authentication with functional user: {}",
				identity.getUser().getLogin());
		return identity;
	}

	private OAuthIdentity validateThreeLeggedOAuthIdentity(HttpServletRequest request, OAuthMessage message)
			throws OAuthException, IOException, ServletException {
		String token = message.getToken();
		LOGGER.trace("Validating three-legged authentication with token: {}", token);
		// OAuthRequest resolves the consumer from the request. The provisional check runs before
		// signature validation.
		OAuthRequest oauthRequest = new OAuthRequest(request);

		if (oauthRequest.getConsumer().isProvisional()) {
			LOGGER.warn("Consumer is provisional for three legged OAuth: {}", oauthRequest.getConsumer().getKey());
			throw new OAuthProblemException("consumer_key_rejected");
		}

		// Validate the request signature before accessing the token.
		// The exceptions are handled upstream in the validateOAuth() method.
		oauthRequest.validate();

		// The token is mapped to the identity stored for it. An unknown token gives
		// token_rejected, which validateOAuth answers with an OAuth error.
		OAuthIdentity identity = getOAuthIdentityTokenStrategy().getOAuthIdentity(token);
		if (identity == null) {
			throw new OAuthProblemException("token_rejected");
		}
		return identity;
	}

	private boolean validateBasic(HttpServletRequest request, HttpServletResponse response, String authorization)
			throws IOException, ServletException {
		LOGGER.trace("Validating BASIC authentication");
		try {
			// Basic is refused over plain HTTP unless the context parameter enableBasicUnsecure is
			// true; it defaults to false.
			if (request.isSecure() == false //
					&& ContextParameters.of(request).getBoolean("com.dorlenex.oslc.server.oauth.enableBasicUnsecure",
							false) == false) {
				throw new UnauthorizedException("BASIC authentication is enabled only for HTTPS protocol.");
			}

			Credentials credentials = getBasicCredentials(authorization);
			OAuthIdentity identity = login(credentials, request);
			OAuthIdentity.setInstance(request, identity);
			return true;
		} catch (UnauthorizedException e) {
			LOGGER.debug("BASIC authentication failed: {}", e.getMessage());
			// Any Basic failure, including a bad scheme or failed login, is answered by the
			// application's unauthorized response.
			application.sendUnauthorized(request, response);
			return false;
		}
	}

	private Credentials getBasicCredentials(String authorization) throws UnauthorizedException {
		if (authorization.startsWith(PREFIX_BASIC) == false) {
			String message = "Only BASIC access authentication is supported";
			LOGGER.warn(message);
			throw new UnauthorizedException(message);
		}
		authorization = authorization.substring(PREFIX_BASIC.length());
		// The MIME decoder skips line separators in the encoded text. UsernamePasswordCredentials
		// splits the decoded text at its first colon, so "user:pa:ss" gives user "user" and
		// password "pa:ss".
		String usernamePassword = new String(Base64.getMimeDecoder().decode(authorization), StandardCharsets.UTF_8);
		return new UsernamePasswordCredentials(usernamePassword);
	}

	/**
	 * After login the identity is read back from the request, so login must have attached one
	 * there.
	 */
	private OAuthIdentity login(Credentials credentials, HttpServletRequest request) throws UnauthorizedException {
		try {
			application.login(request, credentials.getUserPrincipal().getName(), credentials.getPassword());
			// the identity is read back from the request after login
			return OAuthIdentity.getInstance(request);
		} catch (AuthenticationException e) {
			// A wrapped UnauthorizedException is rethrown as it is, and any other cause is
			// wrapped, so validateBasic always sees an UnauthorizedException.
			Throwable cause = e.getCause();
			if (cause instanceof UnauthorizedException) {
				throw (UnauthorizedException) cause;
			}
			throw new UnauthorizedException(e);
		}
	}

	private boolean validateLoggedInUser(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// Only reached on protected paths that have no OAuth token and no Authorization header; an
		// identity from the request or session is accepted as it stands.
		boolean loggedInUser = validateLoggedInUserIdentity(request);
		if (loggedInUser == false) {
			LOGGER.debug("Authentication failed: no Authorization header on the HTTP request");
			application.sendUnauthorized(request, response);
		}
		return loggedInUser;
	}

	private boolean validateLoggedInUserIdentity(HttpServletRequest request) {
		if (OAuthIdentity.getInstance(request) != null) {
			// We already have identity in the request, we assume it is valid
			return true;
		}
		Optional<OAuthIdentity> loggedInUser = getLoggedInUser(request);
		// A session identity is also put on the request, so later code finds it through
		// OAuthIdentity.getInstance.
		if (loggedInUser.isPresent()) {
			OAuthIdentity.setInstance(request, loggedInUser.get());
			return true;
		}
		return false;
	}

	protected Optional<OAuthIdentity> getLoggedInUser(HttpServletRequest request) {
		try {
			// getSession(false) never creates a session; without one, no identity is found.
			HttpSession session = request.getSession(false);
			if (session != null) {
				// The identity is stored in the session under the OAuthIdentity class name.
				OAuthIdentity identity = (OAuthIdentity) session.getAttribute(OAuthIdentity.class.getName());
				if (identity != null) {
					LOGGER.trace("Using OAuthIdentity from HTTP session");
					return Optional.of(identity);
				}
			}
		} catch (ClassCastException e) {
			// happens when the session holds an identity from classes loaded before a restart
			LOGGER.trace("Discarding OAuthIdentity from HTTP session, application was restarted");
		}
		// Reached when there is no session, no attribute or an attribute that cannot be cast.
		return Optional.empty();
	}

}
