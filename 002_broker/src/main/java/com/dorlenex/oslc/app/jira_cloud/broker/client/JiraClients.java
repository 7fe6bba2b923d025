/*
 * Builds and runs HTTP clients against Jira Cloud for either the current user or a shared system
 * token, and turns Jira failures into OSLC errors. initialize must run first: it fills the static
 * host, OAuth client credentials and quota sniffers that most entry points check through
 * assertInitialized. callAsCurrentUser and callAsSystem each pick a client factory and run the
 * caller's function through wrap. wrap spots expired tokens and either refreshes the user's token
 * once or drops the system token and the session. The cloud ID, system token and environment ID
 * are shared static state; the latter two are saved in server settings so they survive restarts.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.client;

import com.dorlenex.oslc.app.jira_cloud.broker.JiraBrokerCaches;
import com.dorlenex.oslc.app.jira_cloud.broker.core.BasicCloudUser;
import com.dorlenex.oslc.app.jira_cloud.broker.core.OAuthCloudUser;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Errors;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Messages;
import com.dorlenex.oslc.app.jira_cloud.client.model.AccessToken;
import com.dorlenex.oslc.app.jira_cloud.client.model.OAuthCodeExchange;
import com.dorlenex.oslc.app.jira_cloud.client.model.RefreshUserToken;
import com.dorlenex.oslc.app.jira_cloud.client.model.User;
import com.dorlenex.oslc.app.jira_cloud.client.monitor.JiraQuotaSniffer;
import com.dorlenex.oslc.app.jira_cloud.client.requests.GetMyself;
import com.dorlenex.oslc.app.jira_cloud.client.requests.JiraCloudPaths;
import com.dorlenex.oslc.app.jira_cloud.client.requests.PostOAuthCodeExchangeRequest;
import com.dorlenex.oslc.app.jira_cloud.client.requests.PostRefreshUserTokenRequest;
import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.client.ClientAuthenticationException;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcClientFactory;
import com.dorlenex.oslc.client.OslcClients;
import com.dorlenex.oslc.client.requests.GetResource;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.OslcWebApplicationException;
import com.dorlenex.oslc.server.RequestContextProvider;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.Settings;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.oauth.OAuthMessage;

import org.apache.http.HttpResponseInterceptor;
import org.apache.http.auth.Credentials;
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraClients {

	private static final Logger LOGGER = LoggerFactory.getLogger(JiraClients.class);
	/**
	 * Minute-precision pattern for the JQL date text produced by getJqlDateTimeFormatter; seconds
	 * are dropped.
	 */
	private static final DateTimeFormatter JQL_DATETIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /**
     * API base host, used as the root of apiBuilder, as the OAuth audience and as one of the two
     * hosts isJiraResource accepts.
     */
    private static final URI API_HOST = URI.create(JiraCloudPaths.API_BASE);

    private static URI jiraHost;
	/**
	 * Volatile so the unlocked fast path in getCloudId sees a value written inside the
	 * synchronized fetchCloudId.
	 */
	private static volatile String cloudId;
	private static String environmentId;
    private static Credentials credentials;
	/**
	 * Null means no usable system token: callAsSystem then fails with service unavailable, and the
	 * authorization page is routed through the token refresher page. callAsSystem resets it to
	 * null when Jira rejects it.
	 */
	private static String forgeSystemToken;
	/**
	 * Attached to calls made with the system token or a delegated token; oauthQuotaSniffer is for
	 * users calling with their own OAuth tokens.
	 */
	private static JiraQuotaSniffer forgeQuotaSniffer;
	private static JiraQuotaSniffer oauthQuotaSniffer;

	/**
	 * Error identifiers that isTokenException treats as token problems, so the public wrap
	 * rethrows them instead of converting them.
	 */
	private static final Set<String> TOKEN_ERROR_IDS = Set.of(
			Errors.JiraClients_NON_CONNECTED_CLOUD_ID.getValue(),
			Errors.JiraClients_NON_CONNECTED_CLOUD_TOKEN.getValue(),
			Errors.JiraClients_CLOUD_TOKEN_EXPIRED.getValue());

	/**
	 * Maps a user identifier to a Jira time-zone ID; entries are added only after the zone ID has
	 * parsed.
	 */
	private static final Cache<String, String> USER_TIMEZONE_CACHE = JiraBrokerCaches.userTimeZone();

	/**
	 * Must run before the other entry points. Settings that are absent or unreadable leave
	 * environmentId and forgeSystemToken null until refreshSystemToken supplies them.
	 */
	public static void initialize(URI jiraHost, Credentials credentials, JiraQuotaSniffer forgeQuotaSniffer, JiraQuotaSniffer oauthQuotaSniffer) {
		JiraClients.jiraHost = jiraHost;
		JiraClients.credentials = credentials;
		JiraClients.forgeQuotaSniffer = forgeQuotaSniffer;
		JiraClients.oauthQuotaSniffer = oauthQuotaSniffer;

		// attempt to read environment ID and system token from broker settings (may not be available yet)
		Settings serverSettings = Settings.server();
		try {
			serverSettings.getString("com.dorlenex.oslc.broker.jira.environment-id").ifPresent(environmentId -> {
				JiraClients.environmentId = environmentId;
			});
			serverSettings.getString("com.dorlenex.oslc.broker.jira.forge-oauth-system-token").ifPresent(forgeSystemToken -> {
				JiraClients.forgeSystemToken = forgeSystemToken;
			});
		}
		catch (SettingStoreException e) {
			// no worries, the broker will be updated later
			LOGGER.warn("Failed to read broker settings.", e);
		}
	}

	/**
	 * Returns the value even when storing fails, so callers still assign it in memory; only a
	 * restart would lose it.
	 */
	private static String trySavingSetting(String setting, String value) {
		try {
			Settings.server().setString(setting, value);
		}
		catch (SettingStoreException e) {
			// not a big deal, will only fail at next restart
			LOGGER.warn("Failed to store the {} setting.", setting, e);
		}
		return value;
	}

	/**
	 * An unchanged token skips the Jira round trip. A new token must first pass the /myself check;
	 * if that throws, neither the token nor the environment ID is updated. The environment ID is
	 * saved on every successful call.
	 */
	public static synchronized void refreshSystemToken(String environment, String forgeSystemToken) {
		Objects.requireNonNull(forgeSystemToken, "Forge token cannot be null.");

		if (!forgeSystemToken.equals(JiraClients.forgeSystemToken)) {
			assertSystemTokenValidity(forgeSystemToken);
			JiraClients.forgeSystemToken = trySavingSetting("com.dorlenex.oslc.broker.jira.forge-oauth-system-token", forgeSystemToken);
		}
		environmentId = trySavingSetting("com.dorlenex.oslc.broker.jira.environment-id", environment);
	}

	private static void assertSystemTokenValidity(String forgeSystemToken) {
		// Goes through apiBuilder, so this may first fetch the cloud ID.
		URI myselfUri = apiBuilder().path("/rest/api/3/myself").build();
		User user = new GetMyself(OslcClients.bearer(forgeSystemToken).create(), myselfUri).call().getEntity();
		LOGGER.trace("system token validated for identity {}", user.getId());
	}

	/**
	 * Fails with a NullPointerException carrying the message, before any remote call is made.
	 */
	private static void assertInitialized() {
		Objects.requireNonNull(jiraHost, "Jira Cloud host is not set, the Broker is not correctly initialized.");
		Objects.requireNonNull(credentials, "Jira Cloud OAuth credentials are not set, the Broker is not correctly initialized.");
	}

	/**
	 * Fetched lazily once; after the first success, calls return the cached value without locking
	 * or network traffic.
	 */
	public static String getCloudId() {
		if (cloudId == null) {
			fetchCloudId();
		}
		return cloudId;
	}

	private static synchronized void fetchCloudId() {
		// DCL is safe in this case as the field is volatile
		if (cloudId != null) {
			return; // cloudId was just retrieved by a waiting thread
		}
		// The tenant info page on the site host is read without authentication.
		URI uri = pageBuilder().path("_edge/tenant_info").build();
		LOGGER.debug("Fetching Cloud ID from {}", uri);
		JsonObject response = WebAppResourceRequest.call(OslcClients.unauthenticated(),
				client -> new GetResource<JsonObject>(client, uri, JsonObject.class, OslcMediaType.APPLICATION_JSON_TYPE).get());
		String responseCloudId = response.getString("cloudId", null);
		// A missing or empty cloudId raises 503 with the non-connected ID error and leaves the
		// field null, so the next call tries again.
		if (Strings.nonEmpty(responseCloudId)) {
			cloudId = responseCloudId;
			LOGGER.debug("Fetched Cloud ID {} from {}", cloudId, uri);
		}
		else {
			LOGGER.error("Jira Cloud {} response is missing the cloudId attribute: {}", uri, response);
			String message = "Jira Cloud did not respond with its Cloud ID information";
			OslcError error = OslcErrors.serviceUnavailable(Errors.JiraClients_NON_CONNECTED_CLOUD_ID, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	private static void assertSystemTokenPresent() {
		if (forgeSystemToken == null) {
			Messages messages = Messages.getInstance();
			String message = messages.JiraClients_NON_CONNECTED_CLOUD;
			String description = NLS.bind(messages.JiraClients_NON_CONNECTED_CLOUD_DESCRIPTION, jiraHost);
			OslcError error = OslcErrors.serviceUnavailable(Errors.JiraClients_NON_CONNECTED_CLOUD_TOKEN, message).description(description).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
    }

    /**
     * The client ID is the credentials' principal name and the client secret is its password. An
     * HTTP error from Jira becomes a 502 Bad Gateway that carries the remote error.
     */
    public static AccessToken exchangeOAuthCode(String code, URI callback) {
        assertInitialized();
        try {
            String clientSecret = credentials.getPassword();
            String clientId = credentials.getUserPrincipal().getName();
            OAuthCodeExchange.RequestEntity entity = OAuthCodeExchange.of(code, clientId, clientSecret, callback.toString());
            return new PostOAuthCodeExchangeRequest(OslcClients.unauthenticated().create(), entity).call().getEntity();
        }
        catch (ClientWebException e) {
            String msg = Messages.getInstance().JiraClients_OAUTH_EXCHANGE_FAILURE;
            OslcError error = OslcErrors.status(Response.Status.BAD_GATEWAY, Errors.JiraClients_OAUTH_EXCHANGE_FAILURE, msg).remoteError(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Builds the OAuth authorization URL for the user's consent.
     */
    public static URI getUserAuthorizationPage(HttpSession userSession, URI callback, String scopes) {
		assertInitialized();
		UriBuilder builder = UriBuilder.fromUri(JiraCloudPaths.USER_AUTHORIZATION_PAGE);
		builder.queryParam("client_id", credentials.getUserPrincipal().getName());
		builder.queryParam("redirect_uri", callback.toString());
        // The state is stored in the session and checked later by OAuthStates.verify; each call
        // replaces the previous one, so only the latest link can verify.
        builder.queryParam("state", OAuthStates.generate(userSession));
        builder.queryParam("scope", scopes);
        builder.queryParam("audience", API_HOST.getHost());
        builder.queryParam("response_type", "code");
        builder.queryParam("prompt", "consent");
        if (forgeSystemToken == null) {
			// Guide the user towards a Jira page for token first retrieval or re-authentication.
			return getSystemTokenRefresherPage(builder.build());
		}
        return builder.build();
	}

	/**
	 * Returns a new builder rooted at the Jira site host for site pages, not API calls.
	 */
	public synchronized static UriBuilder pageBuilder() {
		assertInitialized();
		return Uris.builder(jiraHost);
    }

    /**
     * Yields API host + "/ex/jira/" + cloud ID; the first use may fetch the cloud ID over the
     * network.
     */
    public static UriBuilder apiBuilder() {
        return UriBuilder.fromUri(API_HOST).path("ex/jira").path(getCloudId());
	}

	/**
	 * Without an environment ID this returns the authorization URL unchanged. Otherwise it returns
	 * a Jira app page on the site, built from a fixed app segment and the environment ID, with the
	 * authorization URL passed as its callback parameter.
	 */
	private synchronized static URI getSystemTokenRefresherPage(URI callback) {
		if (environmentId == null) {
			return callback;
		}
		// this uses a known Atlassian Forge Application ID.
		return pageBuilder().path("jira/apps").
			path("00000000-0000-0000-0000-000000000000").
			path(environmentId).
			queryParam("callback", callback).build();
    }

    /**
     * True when the URI's host is either the API host or the configured site host.
     */
    public synchronized static boolean isJiraResource(URI uri) {
        URI uriHost = Uris.getHost(uri);
        if (API_HOST.equals(uriHost) || Uris.getHost(jiraHost).equals(uriHost)) {
            return true;
        }
        return false;
    }

	/**
	 * Empty for a null identity or for any other user type, including BasicCloudUser.
	 */
	public static Optional<OAuthCloudUser> getCloudUser(OAuthIdentity identity) {
		if (identity != null && identity.getUser() instanceof OAuthCloudUser) {
            return Optional.of((OAuthCloudUser) identity.getUser());
		}
		return Optional.empty();
	}

	/**
	 * Bearer client using the shared system token, with the Forge quota sniffer registered as the
	 * response interceptor.
	 */
	private static OslcClientFactory getSystemClientFactory() {
		return OslcClients.bearer(forgeSystemToken).
				attribute(HttpResponseInterceptor.class.getName(), forgeQuotaSniffer);
	}

	/**
	 * Chooses the authentication from the type of the thread's user: Basic users get their
	 * credentials and no sniffer; OAuthCloudUser gets its access token, with the sniffer chosen by
	 * impersonation; any other user gets a delegated token.
	 */
	private static OslcClientFactory getUserClientFactory() {
		JiraQuotaSniffer quotaSniffer;
		OslcClientFactory factory;

		// The current thread must carry an OAuthIdentity.
		OAuthIdentity identity = OAuthIdentity.requireThreadInstance();
		Person user = identity.getUser();
		if (user instanceof BasicCloudUser) {
			user = (BasicCloudUser) identity.getUser();
			factory = OslcClients.basic(((BasicCloudUser) user).getCredentials());
			quotaSniffer = null; // quota is not relevant with Basic authentication
		}
		else if (user instanceof OAuthCloudUser) {
			OAuthCloudUser cloudUser = (OAuthCloudUser) user;
			factory = OslcClients.bearer(cloudUser.getAccessToken());
			if (cloudUser.isImpersonated()) {
				// this user uses token delegation, they rely on Forge for quota management
				quotaSniffer = forgeQuotaSniffer;
			}
			else {
				// each user uses their own tokens for quota management
				quotaSniffer = oauthQuotaSniffer;
			}
		}
		else { // using token delegation
			// Obtains a delegated token for this user and cloud, then replaces the thread identity
			// with an OAuthCloudUser wrapping the same user and token. Later calls on this thread
			// therefore take the OAuthCloudUser branch instead of delegating again.
			String impersonatedToken = UserImpersonator.impersonate(identity.getUser().getIdentifier(), JiraClients.getCloudId());
            OAuthIdentity.setThreadInstance(new OAuthIdentity(new OAuthCloudUser(identity.getUser(), impersonatedToken)));
			factory = OslcClients.bearer(impersonatedToken);
			quotaSniffer = forgeQuotaSniffer; // token delegation relies on forge for quota management
		}
		// Basic authentication leaves quotaSniffer null, so no interceptor is registered.
		if (quotaSniffer != null) {
			factory.attribute(HttpResponseInterceptor.class.getName(), quotaSniffer);
		}
		return factory;
    }

    /**
     * On the first expired-token response, it refreshes the user's token and retries once. If no
     * refresh is possible, the original expired-token exception propagates. A second expiry logs,
     * attaches the retry failure as suppressed, invalidates the session and rethrows the first
     * exception.
     */
    public static <T> T callAsCurrentUser(Function<OslcClient, T> function) {
        Objects.requireNonNull(function, "function must not be null");
        assertInitialized();
        OslcClientFactory clientFactory = getUserClientFactory();
        return WebAppResourceRequest.call(clientFactory, wrap(function, tokenExpiredException -> {
            AccessToken newAccessToken = refreshUserToken().orElseThrow(() -> tokenExpiredException);
            // The retry always uses the refreshed bearer token with the per-user OAuth sniffer,
            // whatever factory the first attempt used.
            OslcClientFactory newClientFactory = OslcClients.bearer(newAccessToken.getAccessToken());
            newClientFactory.attribute(HttpResponseInterceptor.class.getName(), oauthQuotaSniffer);
            return WebAppResourceRequest.call(newClientFactory, wrap(function, newTokenExpiredException -> {
                LOGGER.error("Failed to call cloud API with refreshed token", newTokenExpiredException);
                tokenExpiredException.addSuppressed(newTokenExpiredException); // This will help identify the root cause of the issue in the logs
                invalidateSessionIfPresent();
                throw tokenExpiredException;
            }));
        }));
    }

    /**
     * Returns empty when the user has no refresh token or when any step throws, including a thread
     * user that is not an OAuthCloudUser. On success it updates that user's tokens in place.
     */
    private static Optional<AccessToken> refreshUserToken() {
        try {
            OAuthIdentity identity = OAuthIdentity.requireThreadInstance();
            OAuthCloudUser user = getCloudUser(identity).orElseThrow();
            if (user.getRefreshToken().isEmpty()) {
                return Optional.empty();
            }
            String clientSecret = credentials.getPassword();
            String clientId = credentials.getUserPrincipal().getName();
            RefreshUserToken.RequestEntity entity = RefreshUserToken.of(user.getRefreshToken().get(), clientId, clientSecret);
            AccessToken newAccessToken = new PostRefreshUserTokenRequest(OslcClients.unauthenticated().create(), entity).call().getEntity();
            // Without a request bound to the thread this throws, and the catch below turns it into
            // an empty result before the user's tokens are updated.
            RequestContextProvider.requireThreadRequest().setAttribute(OAuthIdentity.class.getName(), identity);
            user.refreshTokens(newAccessToken.getAccessToken(), newAccessToken.getRefreshToken());
            return Optional.of(newAccessToken);
        }
        catch (RuntimeException e) {
            LOGGER.error("Failed to refresh user token", e);
            return Optional.empty();
        }
    }

	/**
	 * The token is captured before the call, so on expiry it is cleared only if it is still the
	 * current one.
	 */
	public static <T> T callAsSystem(Function<OslcClient, T> function) {
		Objects.requireNonNull(function, "function must not be null");
		assertInitialized();
		assertSystemTokenPresent();
		String systemToken = forgeSystemToken;
		OslcClientFactory clientFactory = getSystemClientFactory();

        // the provided function might have additional expectations besides the token, necessitating full re-authentication
        return WebAppResourceRequest.call(clientFactory, wrap(function, tokenExpiredException -> {
            invalidateSessionIfPresent();
            synchronized (JiraClients.class) {
                // If refreshSystemToken installed a different token during the failed call, that
                // newer token is kept.
                if (Objects.equals(forgeSystemToken, systemToken)) {
                    forgeSystemToken = null;
                }
            }
            throw tokenExpiredException;
        }));
	}

	/**
	 * getSession(false) avoids creating a session only to invalidate it; nothing happens outside a
	 * request.
	 */
	private static void invalidateSessionIfPresent() {
		RequestContextProvider.getThreadRequest().
                map(request -> request.getSession(false)).
                ifPresent(HttpSession::invalidate);
	}

    /**
     * Authentication failures that match Jira's expired-token body go to the handler, and other
     * authentication failures are rethrown. A web error with JSON error messages has its response
     * entity replaced by an OslcError built from the status and first message before it is
     * rethrown.
     */
    private static <T> Function<OslcClient, T> wrap(Function<OslcClient, T> function, Function<WebApplicationException, T> onTokenExpired) {
        return client -> {
            try {
                return function.apply(client);
            }
            catch (ClientAuthenticationException e) {
                if (isTokenExpired(e)) {
                    return onTokenExpired.apply(getTokenExpiredException(e));
                }
                throw e;
            }
            catch (ClientWebException e) {
                List<String> errors = getErrors(e.getResponse());
                if (!errors.isEmpty()) {
                    // try to enrich the OSLC error with Jira details
                    OslcError oslcError = new OslcError();
                    oslcError.setStatusCode(String.valueOf(e.getResponse().getStatusCode()));
                    // Only the first message is kept; errorMessages entries come before errors
                    // values.
                    oslcError.setMessage(errors.get(0));
                    e.getResponse().setEntity(oslcError);
                }
                throw e;
            }
        };
    }

	/**
	 * True only for a JSON body with code 401 and message exactly "Unauthorized". For example
	 * {"code":401,"message":"Unauthorized"} matches, while a different message, a missing key or
	 * non-JSON text yields false.
	 */
	private static boolean isTokenExpired(ClientAuthenticationException e) {
		String responseBody = e.getResponseBody().orElse(null);
		if (Strings.isEmpty(responseBody)) {
			return false;
		}

		try (JsonReader jsonReader = Json.createReader(new StringReader(responseBody))) {
			JsonObject json = jsonReader.readObject();
			int responseCode = json.getInt("code");
			String message = json.getString("message");
			return (Response.Status.UNAUTHORIZED.getStatusCode() == responseCode) && ("Unauthorized".equals(message));
		}
		catch (Exception parsingException) {
			// invalid JSON
			return false;
		}
	}

	/**
	 * Builds a 401 carrying the token-expired identifier and the Jira failure as its cause.
	 */
	private static WebApplicationException getTokenExpiredException(ClientAuthenticationException cause) {
		Messages messages = Messages.getInstance();
		String message = messages.JiraClients_CLOUD_TOKEN_EXPIRED;
		String description = messages.JiraClients_CLOUD_TOKEN_EXPIRED_DESCRIPTION;
		OslcError error = OslcErrors.unauthorized(Errors.JiraClients_CLOUD_TOKEN_EXPIRED, message).description(description).cause(cause).build();
		OslcResponses.OslcResponseBuilder builder = OslcResponses.of(error, LOGGER);
		// Inside a request, it adds an OAuth WWW-Authenticate header for the application's realm.
		// If building the header fails with an IOException, the 401 is returned without it.
		RequestContextProvider.getThreadRequest().ifPresent(request -> {
			try {
				// An empty message is used only to format the Authorization-style header for the
				// realm.
				OAuthMessage oauthMessage = new OAuthMessage(null, null, Collections.emptySet());
				String realm = OAuthServer.getInstance().getApplication().getRealm(request);
				String authenticate = oauthMessage.getAuthorizationHeader(realm);
				builder.header("WWW-Authenticate", authenticate);
			}
			catch (IOException e) {
				// ignore
			}
		});
		return builder.buildException();
	}

	/**
	 * True when the response error's identifier is one of TOKEN_ERROR_IDS; false when there is no
	 * response error.
	 */
	public static boolean isTokenException(OslcWebApplicationException e) {
		Optional<String> errorId = e.getResponseError().map(OslcError::getIdentifier);
		if (errorId.isPresent() && TOKEN_ERROR_IDS.contains(errorId.get())) {
			return true;
		}
		return false;
	}

    /**
     * Parses the body only when Content-Type is present and compatible with application/json;
     * otherwise it returns an empty list.
     */
    private static List<String> getErrors(ClientResponse response) {
        String contentType = response.getHeaders().getFirst("Content-Type");
        if ((contentType == null) || !OslcMediaType.APPLICATION_JSON_TYPE.isCompatible(MediaType.valueOf(contentType))) {
            return Collections.emptyList();
        }
		JsonObject jsonResponse = response.getEntity(JsonObject.class);
        if (jsonResponse == null) {
            return Collections.emptyList();
        }
        return getErrors(jsonResponse);
    }

    /**
     * Collects the strings from the errorMessages array, then the string values of the errors
     * object, skipping non-strings. For example {"errorMessages":["A"],"errors":{"f":"B","g":3}}
     * gives ["A","B"].
     */
    private static List<String> getErrors(JsonObject json) {
        List<String> result = new ArrayList<>();
        if (json != null) {
            JsonArray errorMessages = json.getJsonArray("errorMessages");
            if (errorMessages != null) {
                errorMessages.stream().filter(JsonString.class::isInstance).map(value -> ((JsonString) value).getString()).forEach(result::add);
            }
            JsonObject errors = json.getJsonObject("errors");
            if (errors != null) {
                errors.values().stream().filter(JsonString.class::isInstance).map(value -> ((JsonString) value).getString()).forEach(result::add);
            }
        }
        return result;
    }

    /**
     * Token exceptions are rethrown unchanged so their 401 or 503 responses reach the client.
     * Other errors are handed to the builder with a message and the original as cause.
     */
    public static <X extends Exception> X wrap(OslcWebApplicationException e, BiFunction<String, Throwable, X> builder) {
        if (isTokenException(e)) {
            throw e;
        }
        return builder.apply(getOslcErrorMessage(e), e);
    }

    /**
     * Prefers the first response cause's message, then the main response error's, and otherwise a
     * generic message naming the application.
     */
    private static String getOslcErrorMessage(OslcWebApplicationException e) {
        Optional<OslcError> error = e.getResponseCauses().stream().findFirst();
        if (error.isEmpty()) {
            error = e.getResponseError();
        }
        if (error.isPresent()) {
            return error.get().getMessage();
        }
        else {
            return NLS.bind("An error occurred while contacting {0}", Broker.getInstance().getApplicationName());
        }
    }

	/**
	 * The user's zone comes from the cache or, on a miss, from Jira's /myself called as that user.
	 */
	public synchronized static Function<Instant, String> getJqlDateTimeFormatter() {
		assertInitialized();

		String timezone = null;
        boolean updateCacheIfTimeZoneIsValid = false; // Cache time-zone only if we're able to create the zone identifier

		String userId = OAuthIdentity.requireThreadInstance().getUser().getIdentifier();
		timezone = USER_TIMEZONE_CACHE.getIfPresent(userId);
		if (Strings.isEmpty(timezone)) {
			final User user = JiraClients.callAsCurrentUser(client -> {
				URI uri = apiBuilder().path("/rest/api/3/myself").build();
				return new GetMyself(client, uri).call().getEntity();
			});
			timezone = user.getTimeZone();
			// Only a freshly fetched zone is cached, and only after ZoneId.of accepts it below, so
			// the cache holds only parsable IDs.
			updateCacheIfTimeZoneIsValid = true;
		}

        try {
            // An unknown zone ID throws DateTimeException, which becomes a server error with the
            // invalid time-zone identifier.
            ZoneId zoneId = ZoneId.of(timezone);
            LOGGER.debug("{} user is using this time-zone: {}", userId, timezone);
			if (updateCacheIfTimeZoneIsValid) {
				USER_TIMEZONE_CACHE.put(userId, timezone);
			}
			// Converts to wall-clock time in the user's zone with no offset. For example, 10:15
			// UTC in a zone two hours ahead prints as 12:15 on that zone's local date.
			return instant -> {
				ZonedDateTime zonedTime = instant.atZone(zoneId);
				LocalDateTime localTime = zonedTime.toLocalDateTime();
				return JQL_DATETIME_FORMATTER.format(localTime);
			};
        }
        catch (DateTimeException e) {
            String message = "Invalid time-zone for user " + userId;
            OslcError error = OslcErrors.serverError(Errors.JiraClients_INVALID_TIME_ZONE, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
	}

	private JiraClients() {
		// prevent instantiation
	}
}
