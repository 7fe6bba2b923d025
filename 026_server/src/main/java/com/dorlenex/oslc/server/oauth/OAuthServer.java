package com.dorlenex.oslc.server.oauth;

import com.dorlenex.oslc.client.OslcClientFactory;
import com.dorlenex.oslc.client.OslcClients;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.client.oauth.OAuthHandler;
import com.dorlenex.oslc.client.oauth.OAuthStore;
import com.dorlenex.oslc.client.oauth.OAuthStoreListener;
import com.dorlenex.oslc.client.oauth.OAuthStoreManager;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.internal.oauth.CachedConsumerStore;
import com.dorlenex.oslc.server.internal.oauth.CachedFriendStore;
import com.dorlenex.oslc.server.internal.oauth.FriendProviderImpl;
import com.dorlenex.oslc.server.internal.oauth.ServerOslcClientFactory;
import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;

import net.oauth.OAuthException;
import net.oauth.OAuthProblemException;

import org.eclipse.lyo.server.oauth.core.OAuthConfiguration;
import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the main entry point to configure this OSLC server to support OAuth authentication.
 * <p>
 * A {@code OAuthServer} instance must be registered using {@link #setInstance(OAuthServer)}, typically by {@code OAuthFilter}.
 * A {@code OAuthServer} requires to be sub-classed so that {@link #createFriendStore(ServletContext)},
 * {@link #createConsumerStore(ServletContext)} and {@link #createOAuthHandler(HttpServletRequest)} are implemented.
 */
public abstract class OAuthServer {

	private static final Logger LOGGER = LoggerFactory.getLogger(OAuthServer.class);

	private static OAuthServer instance;
	private static OAuthStoreListener oauthStoreListenerInstance;
	
	/**
	 * Gets the registered OAuthServer.
	 * @return the unique instance of OAuthServer
	 */
	public static synchronized OAuthServer getInstance() {
		// An unregistered singleton raises a server error response instead of returning null.
		if (instance == null) {
			String message =  "OAuthServer is not configured; OAuthFilter is probably not registered or initialized";
			OslcError error = OslcErrors.serverError(Errors.OAuthServer_SINGLETON_UNDEFINED, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		return instance;
	}

	/**
	 * Gets the registered OAuthServer.
	 * @return the unique instance of OAuthServer
	 * @deprecated since 3.8.0. Use {@link #getInstance()} instead.
	 */
	@Deprecated(since = "3.8.0", forRemoval = false)
	public static synchronized OAuthServer getInstance(ServletContext context) {
		// context is ignored since a unique instance is used
		return getInstance();
	}

	/**
	 * Registers the OAuthServer singleton, replacing any previous one.
	 * @param oauthServer a OAuthServer instance
	 */
	public static synchronized void setInstance(OAuthServer oauthServer) {
		Objects.requireNonNull(oauthServer, "An OAuthServer instance must be provided");
		
		// Registering the same instance again returns early, so the listener below is not removed
		// and re-added.
		if (oauthServer == instance) {
			// already registered
			return;
		}
		
		if (instance == null) {
			LOGGER.debug("Initializing OAuthServer singleton");
		} else {
			LOGGER.debug("Replacing OAuthServer singleton");
		}
		instance = oauthServer;
		
		// update the listener of the OAuthStoreListener as used by OAuthStoreManager
		if (oauthStoreListenerInstance != null) {
			// The previous listener is removed first so a replaced server's cache stops receiving
			// updates and listeners never pile up across re-registrations.
			OAuthStoreManager.getInstance().removeListener(oauthStoreListenerInstance);
		}
		// The listener captures the server being registered, not the static field, so store
		// changes always go into this server's cache, keyed by store identifier.
		oauthStoreListenerInstance = oauthStore -> oauthServer.oAuthStoreCache.put(oauthStore.getIdentifier(), oauthStore.getExternalizable());
		OAuthStoreManager.getInstance().addListener(oauthStoreListenerInstance);
	}

	
	private final ServletContext context;
	private FriendStore friendStore;
	private FriendProvider friendProvider;
	private ConsumerStore consumerStore;
	private final Cache<String, OAuthStore.OAuthStoreSerializable> oAuthStoreCache;

	/**
	 * Given to the 4-argument constructor; null when the server is built from a servlet context and
	 * its subclass creates the stores and handlers.
	 */
	private final FriendStore givenFriendStore;
	private final ConsumerStore givenConsumerStore;
	private final OAuthApplication application;
	private final Function<HttpServletRequest, OAuthHandler> oauthHandlerFactory;
	
	protected OAuthServer(ServletContext context) {
		this.context = context;
		// The store cache is named after the OAuthStore class name.
		this.oAuthStoreCache = Caches.oauthStore(OAuthStore.class.getName());
		this.givenFriendStore = null;
		this.givenConsumerStore = null;
		this.application = null;
		this.oauthHandlerFactory = null;
	}

	/**
	 * Creates a server on the given stores and application, creating an OAuth handler per request
	 * with the given factory. The stores are cached like the ones created by subclasses.
	 */
	protected OAuthServer(FriendStore friendStore, ConsumerStore consumerStore, OAuthApplication application, Function<HttpServletRequest, OAuthHandler> oauthHandlerFactory) {
		this.context = null;
		this.oAuthStoreCache = Caches.oauthStore(OAuthStore.class.getName());
		this.givenFriendStore = Objects.requireNonNull(friendStore, "FriendStore cannot be null");
		this.givenConsumerStore = Objects.requireNonNull(consumerStore, "ConsumerStore cannot be null");
		this.application = Objects.requireNonNull(application, "OAuthApplication cannot be null");
		this.oauthHandlerFactory = Objects.requireNonNull(oauthHandlerFactory, "OAuthHandler factory cannot be null");
	}

	/**
	 * Gets the OAuth application of this server: the one given at construction, else the one
	 * configured by the OAuth filter.
	 * @return the OAuth application
	 */
	public OAuthApplication getApplication() {
		if (this.application != null) {
			return this.application;
		}
		try {
			return (OAuthApplication) OAuthConfiguration.getInstance().getApplication();
		} catch (OAuthProblemException | ClassCastException e) {
			String message = "OAuth Application is not set";
			OslcError error = OslcErrors.serverError(Errors.OAuthServer_APPLICATION_UNDEFINED, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}
	
	/**
	 * Get the OSLC runtime friend store.
	 * @return the cached {@code FriendStore}
	 */
	public final synchronized FriendStore getFriendStore() {
		// Each store is created lazily and at most once per server, so the subclass factory method
		// runs once.
		if (this.friendStore == null) {
			this.friendStore = new CachedFriendStore(createFriendStore(this.context));
		}
		return this.friendStore;
	}

	/**
	 * Create a {@code FriendStore} to be cached internally in this {@code OAuthServer}.
	 * The {@code FriendStore} returned here will be called for all kind of requests and should not require too many resources to be allocated.
	 * @return a {@code FriendStore}
	 */
	protected FriendStore createFriendStore(ServletContext context) {
		return Objects.requireNonNull(this.givenFriendStore, "createFriendStore must be implemented when no FriendStore is given");
	}
	
	/**
	 * Get the OSLC runtime friend provider.
	 * @return the cached {@code FriendProvider}
	 */
	public final synchronized FriendProvider getFriendProvider() {
		if (this.friendProvider == null) {
			// The cast holds because getFriendStore always wraps the created store in a
			// CachedFriendStore.
			this.friendProvider = new FriendProviderImpl((CachedFriendStore) getFriendStore());
		}
		return this.friendProvider;
	}
	
	/**
	 * Get the OSLC runtime consumer store.
	 * @return the cached {@code ConsumerStore}
	 */
	public final synchronized ConsumerStore getConsumerStore() {
		// As with the friend store, the subclass store is wrapped in a caching layer and created
		// only on first use.
		if (this.consumerStore == null) {
			this.consumerStore = new CachedConsumerStore(createConsumerStore(this.context));
		}
		return this.consumerStore;
	}
	
	/**
	 * Create a {@code ConsumerStore} to be cached internally in this {@code OAuthServer}.
	 * The {@code ConsumerStore} returned here will be called for all kind of requests and should not require too many resources to be allocated.
	 * @return a {@code ConsumerStore}
	 */
	protected ConsumerStore createConsumerStore(ServletContext context) {
		return Objects.requireNonNull(this.givenConsumerStore, "createConsumerStore must be implemented when no ConsumerStore is given");
	}

	/**
	 * Get a client factory to perform HTTP requests to any external available service, based on the incoming HTTP request.
	 * It may be required to dance OAuth to have the credentials to access the external OSLC resources.
	 * @return a client factory, created once per request and stored in the request attributes
	 * @see #getClientFactory(OAuthIdentity)
	 */
	public synchronized OslcClientFactory getClientFactory(HttpServletRequest request) {
		// The factory is kept as a request attribute, so every call within one request returns the
		// same instance. The synchronized method serializes creation across concurrent requests.
		OslcClientFactory clientFactory = (OslcClientFactory) request.getAttribute(OslcClientFactory.class.getName());
		if (clientFactory == null) {
			// The wrapping order is fixed: the OAuth factory first, then ServerOslcClientFactory
			// around it, then the concurrent wrapper outermost.
			clientFactory = createOAuthClientFactory(request);
			clientFactory = new ServerOslcClientFactory(request, clientFactory);
			clientFactory = OslcClients.concurrent(clientFactory);
			request.setAttribute(OslcClientFactory.class.getName(), clientFactory);
		}
		return clientFactory;
	}
	
	/**
	 * Get a client factory for a given identity rather than for an incoming HTTP request.
	 * The OAuth dance is not started automatically with this client factory.
	 * @param identity the identity whose OAuth store is used to access downstream servers
	 * @return a new client factory
	 * @see #getClientFactory(HttpServletRequest)
	 */
	public OslcClientFactory getClientFactory(OAuthIdentity identity) {
		Objects.requireNonNull(identity, "OAuthIdentity cannot be null");
		// Auto-start is forced off, so the handler should never be reached. Unlike the
		// request-based factory, no locales are set.
		OslcClientFactory clientFactory = OslcClients.oauth(getOAuthStore(identity), new UnsupportedOAuthHandler())
				.header("OSLC-Core-Version", "2.0")
				.attribute("X-com-dorlenex-oauth-dance-auto-start", false);
		clientFactory = OslcClients.concurrent(clientFactory);
		return clientFactory;
	}
	
	private OslcClientFactory createOAuthClientFactory(HttpServletRequest request) {
		// Basic is tested before the two-legged check. A Basic request from a browser still gets a
		// three-legged client, so the user can be sent through the OAuth dance.
		if (isBasicAuthorization(request)) {
			if (isBrowserRequest(request)) {
				LOGGER.trace("Creating a three-legged OAuth client for Basic browser incoming HTTP request");
				return createOAuthThreeLeggedClientFactory(request);
			} else {
				LOGGER.trace("Creating a two-legged OAuth client for Basic incoming HTTP request");
				return OslcClients.oauthTwoLegged(getFriendProvider());
			}
		}
		if (isTwoLeggedOAuth(request)) {
			LOGGER.trace("Creating a two-legged OAuth client for two-legged incoming HTTP request");
			return OslcClients.oauthTwoLegged(getFriendProvider());
		}
		LOGGER.trace("Creating a three-legged OAuth client for three-legged incoming HTTP request");
		return createOAuthThreeLeggedClientFactory(request);
	}
	
	/**
	 * Identify browser requests as those having a referer or a browser user agent.
	 * @param request the incoming HTTP request
	 * @return whether the incoming HTTP request comes from a browser
	 */
	private static boolean isBrowserRequest(HttpServletRequest request) {
		// check if referer header is set
		if (Strings.nonEmpty(request.getHeader("Referer"))) {
			return true;
		}
		// check if user agent is a browser
		String userAgent = Optional.ofNullable(request.getHeader("User-Agent")).orElse("");
		// These are case-sensitive substring tests. "Mozilla" alone matches most browser user
		// agents, and a missing header counts as empty and never matches.
		if (userAgent.contains("Mozilla") || userAgent.contains("Firefox") || userAgent.contains("Chrome") || userAgent.contains("Edge")) {
			return true;
		}
		return false;
	}
	
	private OslcClientFactory createOAuthThreeLeggedClientFactory(HttpServletRequest request) {
		OAuthHandler oauthHandler = createOAuthHandler(request);
		OslcClientFactory clientFactory = OslcClients.oauth(getOAuthStore(request), oauthHandler)
				.header("OSLC-Core-Version", "2.0")
				.locale(Locales.getLocales().toArray(new Locale[0]));
		
		// check if client request overrides auto-start attribute
		String autoStart = request.getHeader("X-com-dorlenex-oauth-dance-auto-start");
		// Boolean.valueOf yields true only for "true", ignoring case. Any other value, including
		// an empty one, turns auto-start off.
		if (autoStart != null) {
			clientFactory = clientFactory.attribute("X-com-dorlenex-oauth-dance-auto-start", Boolean.valueOf(autoStart));
		}
		
		return clientFactory;
	}
	
	/**
	 * Identify Basic authorization from the incoming HTTP request.
	 * @param request the incoming HTTP request
	 * @return whether the incoming HTTP request uses Basic authorization or not.
	 */
	private static boolean isBasicAuthorization(HttpServletRequest request) {
		String authorization = request.getHeader("Authorization");
		if (authorization != null && authorization.startsWith("Basic ")) {
			return true;
		}
		return false;
	}
	
	private static boolean isTwoLeggedOAuth(HttpServletRequest request) {
		String authorization = request.getHeader("Authorization");
		// Two-legged OAuth is recognised by an empty token in the header, e.g. `oauth_token=""`.
		// The match is a plain substring test.
		if (authorization != null && authorization.contains("oauth_token=\"\"")) {
			return true;
		}
		return false;
	}
	
	private OAuthStore getOAuthStore(HttpServletRequest request) {
		OAuthIdentity identity = OAuthIdentity.getInstance(request);
		if (identity != null) {
			return getOAuthStore(identity);
		}
		LOGGER.warn("Cannot obtain an OAuthStore with no OAuthIdentity set on the request. Empty OAuthStore will be used instead.");
		// Without an identity the store has no user id and is not cached, so nothing it gathers
		// outlives this request.
		return new OAuthStore(getFriendProvider());
	}
	
	private OAuthStore getOAuthStore(OAuthIdentity identity) {
		// Both the user and its identifier are required, because the identifier is the cache key.
		Person user = Objects.requireNonNull(identity.getUser(), "OAuthIdentity user cannot be null");
		String userId = Objects.requireNonNull(user.getIdentifier(), "OAuthIdentity user identifier cannot be null");
		
		LOGGER.debug("Fetching OAuth store for user id: {}", userId);
		
		// fetch from cache or create if there is none
		OAuthStore.OAuthStoreSerializable oAuthStore = this.oAuthStoreCache.get(userId, key -> {
			// no store cached yet for this user: a new empty one is created
			LOGGER.debug("No OAuth store for user id: {}. Initializing a new one.", userId);
			return new OAuthStore(userId, getFriendProvider()).getExternalizable();
		});
		
		// A fresh OAuthStore wraps the cached state on every call. Changes reach the cache again
		// only through the listener installed in setInstance.
		return new OAuthStore(userId, getFriendProvider(), oAuthStore);
	}
	
	protected OAuthHandler createOAuthHandler(HttpServletRequest request) {
		return Objects.requireNonNull(this.oauthHandlerFactory, "createOAuthHandler must be implemented when no OAuthHandler factory is given").apply(request);
	}
	
	public void validateAdministratorAccess(HttpServletRequest request) {
		try {
			// isAdminSession can throw OAuthProblemException when no application is configured.
			// That is mapped to a server error, while a non-admin session gets a forbidden error.
			if (!OAuthConfiguration.getInstance().getApplication().isAdminSession(request)) {
				String message = "This service requires administrator privilege";
				OslcError error = OslcErrors.forbidden(Errors.OAuthServer_ADMINISTRATOR_PERMISSION, message).build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}
		} catch (OAuthProblemException e) {
			String message = "OAuth Application is not set";
			OslcError error = OslcErrors.serverError(Errors.OAuthServer_APPLICATION_UNDEFINED, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();			
		}
	}
	
	/**
	 * Used only with auto-start off, so every callback fails loudly if it is ever reached.
	 */
	private static class UnsupportedOAuthHandler implements OAuthHandler {
		
		private static final String UNSUPPORTED_MESSAGE = "OAuthHandler should not be called when OAuth dance auto-start is off";

		@Override
		public void downstreamAuthorize(URI authorizationUri) throws OAuthException {
			throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
		}
		
		@Override
		public URI createCallback(RootServices rootServices, String verifierId) {
			throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
		}
		
		@Override
		public void authorize(RootServices rootServices, URI authorizationUri) throws OAuthException {
			throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
		}
		
	}
	
}
