package com.dorlenex.oslc.client.internal.form;

import com.dorlenex.oslc.client.ClientAuthenticationException;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.internal.AbstractOslcClient;
import com.dorlenex.oslc.client.internal.CredentialsOslcClient;
import com.dorlenex.oslc.client.internal.OslcResourceImpl;
import com.dorlenex.oslc.client.internal.ResourceInvoker;
import com.dorlenex.oslc.client.internal.basic.BasicOslcClientFactory;
import com.dorlenex.oslc.client.internal.nls.Messages;
import com.dorlenex.oslc.client.internal.requests.HeadersUtils;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.json.Json;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;

import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.entity.StringEntity;
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>An OSLC client that authenticates using form-based authentication.
 * Using credentials, this OSLC client will authenticate by sending a request to /j_security_check.</p>
 */
class JazzFormOslcClient extends CredentialsOslcClient {

	/**
	 * System property to force a security check type: j_security_check or JazzFormAuthPath.
	 */
	private static final String OPTION_SECURITY_CHECK_TYPE = "oslc.securityCheckType"; //$NON-NLS-1$

	/**
	 * Value to use for forcing form authentication. 
	 */
	private static final String VALUE_SECURITY_CHECK_FORM_PATH = "JazzFormAuthPath"; //$NON-NLS-1$

	private static final Logger LOGGER = LoggerFactory.getLogger(JazzFormOslcClient.class);

	/**
	 * Holds the contexts whose login succeeded. An entry is removed on a 401 or a
	 * web-auth-required response so that the next invocation logs in again.
	 */
	private final Set<URI> loggedInContextPaths;

	JazzFormOslcClient(JazzFormOslcClientFactory factory, Credentials credentials) {
		super(factory, credentials);
		this.loggedInContextPaths = new HashSet<>();
	}

	JazzFormOslcClient(JazzFormOslcClientFactory factory, CredentialsProvider credentialsProvider) {
		super(factory, credentialsProvider);
		this.loggedInContextPaths = new HashSet<>();
	}

	@Override
	protected void invokeStarted(OslcResource resource) {
		URI contextPathLocation = getContext(resource);
		if (this.loggedInContextPaths.contains(contextPathLocation)) {
			return; // already logged in
		}
		Credentials credentials = getCredentials(resource);
		if (credentials != null) {
			authorize(contextPathLocation, credentials);
			// Recorded only after authorize returns without throwing. Null credentials record
			// nothing, so every call checks again.
			this.loggedInContextPaths.add(contextPathLocation);
		}
	}

	@Override
	protected void invokeCompleted(OslcResource resource, ClientResponse response) {
		if (401 == response.getStatusCode()) {
			response.consumeContent();
			this.loggedInContextPaths.remove(getContext(resource));
			throw createUnauthorizedException(response);
		}
		else if (HeadersUtils.isJazzWebAuthRequired(response)) {
			response.consumeContent();
			this.loggedInContextPaths.remove(getContext(resource));
			throw new ClientAuthenticationException(Messages.getInstance(this).JazzFormOslcClient_SESSION_EXPIRED);
		}
	}

	private void authorize(URI contextPathLocation, Credentials credentials) {

		try {
			// Authenticated identity
			String identityLocation = contextPathLocation + "/authenticated/identity"; //$NON-NLS-1$
			ClientResponse response = unauthenticatedResource(identityLocation) //
					.accept(OslcMediaType.APPLICATION_JSON_TYPE) //
					.get();
			// An existing session already yields a userId, so no login request is sent.
			if (containsUserIdentity(response)) {
				return; // already logged-in
			}

			// Read before consumeContent because the 401 retry below needs the context of this
			// URL.
			String jazzWebOAuthUrl = response.getHeaders().getFirst("X-jazz-web-oauth-url"); //$NON-NLS-1$
			response.consumeContent();

			// Follow the redirect on the response obtained with the call to authenticated/identity if any
			followsRedirect(response);

			// Jazz Form Authentication requires first to check the authentication method used.
			if (isJSAChallenge(response)) { // JSA Authorization Challenge
				// Jazz Form Authorization and JSA authentication
				String authorization = BasicOslcClientFactory.getBasicAuthorization(credentials);
				// The second identity request carries Basic credentials. After following its
				// redirects, a 401 means invalid credentials and any other non-200 status means
				// the login failed.
				response = unauthenticatedResource(identityLocation) //
						.header(HttpHeaders.AUTHORIZATION, authorization) //
						.get();
				response.consumeContent();

				// Follow redirect to finalise login process
				followsRedirect(response);
				if (401 == response.getStatusCode()) {
					throw new ClientAuthenticationException(Messages.getInstance(this).CredentialsOslcClient_INVALID_CREDENTIALS);
				}
				else if (200 != response.getStatusCode()) {
					throw new ClientRuntimeException("Login failed with HTTP " + response.getStatusCode());
				}
			}
			else {
				// Jazz Form Authorization
				// The authentication can be on the jts context or any application context
				final String setCookieHeader = response.getHeaders().getFirst(HttpHeaders.SET_COOKIE);
				String securityCheckType = System.getProperty(OPTION_SECURITY_CHECK_TYPE);
				if (Strings.nonEmpty(securityCheckType)) {
					LOGGER.debug("Found {}={}", OPTION_SECURITY_CHECK_TYPE, securityCheckType);
				}

				// Do not need to check if we already know about the security check type ahead of time
				boolean authenticateOnContextPath = false;
				if (!VALUE_SECURITY_CHECK_FORM_PATH.equals(securityCheckType)) {
					// Assume regular security check
					response = postSecurityCheck(contextPathLocation, credentials);
					// A 400 or 405 from j_security_check switches to the path taken from the
					// JazzFormAuth cookie.
					if ((response.getStatusCode() == 400) || (response.getStatusCode() == 405)) { // client errors
						LOGGER.debug("Authentication method was not allowed (HTTP {})", response.getStatusCode());
						securityCheckType = VALUE_SECURITY_CHECK_FORM_PATH; // fall back to the form path authentication
					}
					else if (response.getStatusCode() == 401) {
						LOGGER.debug("Authentication method was not allowed (HTTP {})", response.getStatusCode());
						// Retry the security check on the context of the OAuth web URL, if any
						LOGGER.debug("Header {} is {}", "X-jazz-web-oauth-url", jazzWebOAuthUrl);
						// The security check is retried against the context of the OAuth web URL.
						// That flag later triggers the extra OAuth page visit.
						if (jazzWebOAuthUrl != null) {
							authenticateOnContextPath = true;
							try {
								URI jtsContextPath = Uris.getContext(new URI(jazzWebOAuthUrl));
								response = postSecurityCheck(jtsContextPath, credentials);
							}
							catch (URISyntaxException e) {
								throw new ClientRuntimeException(e);
							}
						}
					}
				}

				// Reached either when the system property forces this value or through the 400/405
				// fallback above.
				if (VALUE_SECURITY_CHECK_FORM_PATH.equals(securityCheckType)) {
					try {
						String path = getJazzFormPath(setCookieHeader);

						//@formatter:off
						URI cookiePathLocation = new URI(
								contextPathLocation.getScheme(), 
								null, 
								contextPathLocation.getHost(), 
								contextPathLocation.getPort(), 
								path, 
								null, 
								null
						);
						//@formatter:on

						response = postSecurityCheck(cookiePathLocation, credentials);
					}
					catch (URISyntaxException e) {
						throw new ClientRuntimeException(e);
					}
				}

				String jazzAuthMessage = response.getHeaders().getFirst("X-com-ibm-team-repository-web-auth-msg"); //$NON-NLS-1$
				// Either the auth message header or a plain 401 means the credentials were
				// rejected.
				if ("authfailed".equals(jazzAuthMessage) || 401 == response.getStatusCode()) {
					throw new ClientAuthenticationException(Messages.getInstance(this).CredentialsOslcClient_INVALID_CREDENTIALS);
				}

				// A 302 that ends in "/auth/authfailed" means rejected credentials. Any other
				// redirect is followed, and the final status must be 200.
				if (302 == response.getStatusCode()) {
					// If the redirection is to "/auth/authfailed", the credentials are invalid
					final String location = response.getHeaders().getFirst(HttpHeaders.LOCATION);
					if (location.endsWith("/auth/authfailed")) {
						throw new ClientAuthenticationException(Messages.getInstance(this).CredentialsOslcClient_INVALID_CREDENTIALS);
					}
					followsRedirect(response);
				}
				if (200 != response.getStatusCode()) {
					throw new ClientRuntimeException("Login failed with HTTP " + response.getStatusCode());
				}

				// Only after a retry on the OAuth context is the original context asked for its
				// own OAuth web URL, which is then visited. Failures here are only logged.
				if (authenticateOnContextPath) {
					Optional<String> oauthWebUrl = getOAuthWebUrl(contextPathLocation);
					if (oauthWebUrl.isPresent()) {
						loginOAuthWebUrl(oauthWebUrl.get());
					}
				}
			}
		}
		catch (IOException e) {
			throw new ClientRuntimeException(e);
		}
	}

	private ClientResponse postSecurityCheck(URI contextPathLocation, Credentials credentials) throws IOException {
		String url = contextPathLocation + "/j_security_check"; //$NON-NLS-1$
		LOGGER.debug("Authenticating to: {}", url);
		ClientResponse response = unauthenticatedResource(url) //
				.header(HttpHeaders.ACCEPT, MediaType.WILDCARD) //
				.header(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_FORM_URLENCODED + "; charset=utf-8") //$NON-NLS-1$
				.header("OSLC-Core-Version", "2.0") //$NON-NLS-1$ //$NON-NLS-2$
				.post(getLoginEntity(credentials).getContent());
		// The body is consumed here because callers read only the status and headers.
		response.consumeContent();
		return response;
	}

	/**
	 * Returns the path of the first JazzFormAuth cookie that has a non-empty path, otherwise
	 * "/jts".
	 */
	private static String getJazzFormPath(final String header) {
		final String path;
		LOGGER.debug("Found Set-Cookie header");
		List<HttpCookie> cookies = (header != null) ? HttpCookie.parse(header) : List.of();
		// Find the first JazzFormAuth cookie having a non-empty path
		Optional<HttpCookie> foundCookie = cookies.stream().filter(cookie -> ("JazzFormAuth".equals(cookie.getName()) && Strings.nonEmpty(cookie.getPath()))).findFirst(); //$NON-NLS-1$
		if (foundCookie.isPresent()) {
			path = foundCookie.get().getPath();
			LOGGER.debug("Found JazzFormAuth path: {}", path);
		}
		else {
			path = "/jts";
			LOGGER.debug("JazzFormAuth path not found, defaulting to: {}", path);
		}
		return path;
	}

	private Optional<String> getOAuthWebUrl(URI contextPathLocation) {
		LOGGER.debug("Requesting {} for: {}", "X-jazz-web-oauth-url", contextPathLocation);
		// The header is taken only from a 401 response. Any other status gives an empty result.
		ClientResponse response = unauthenticatedResource(contextPathLocation).get();
		try {
			if (response.getStatusCode() == 401) {
				return Optional.ofNullable(response.getHeaders().getFirst("X-jazz-web-oauth-url"));
			}
			LOGGER.debug("Unexpected response {} for: {}", response.getStatusCode(), contextPathLocation);
			return Optional.empty();
		}
		finally {
			response.consumeContent();
		}
	}

	private void loginOAuthWebUrl(String oauthWebUrl) {
		LOGGER.debug("Requesting authorization page for: {}", oauthWebUrl);
		ClientResponse response = unauthenticatedResource(oauthWebUrl) //
				.accept(MediaType.TEXT_HTML_TYPE) //
				.get();
		try {
			// A non-200 status is only logged and never thrown.
			if (response.getStatusCode() != 200) {
				LOGGER.debug("Unexpected response {} for: {}", response.getStatusCode(), oauthWebUrl);
			}
		}
		finally {
			response.consumeContent();
		}
	}

	/**
	 * Following starts only on a 302. A 303 is followed only when it appears after the first hop.
	 */
	private void followsRedirect(ClientResponse response) {
		if (302 == response.getStatusCode()) {
			String location = response.getHeaders().getFirst(HttpHeaders.LOCATION);
			// Follows redirect until we get the final response
			int statusCode = followsRedirects(response.getStatusCode(), location);
			response.setStatusCode(statusCode);
		}
	}

	private int followsRedirects(int statusCode, String location) {
		// Stops at the first status that is not 302 or 303, or at a redirect without a Location
		// header.
		while ((302 == statusCode || 303 == statusCode) && (location != null)) {
			ClientResponse response = unauthenticatedResource(location).get();
			try {
				statusCode = response.getStatusCode();
				location = response.getHeaders().getFirst(HttpHeaders.LOCATION);
			}
			finally {
				response.consumeContent();
			}
		}
		return statusCode;
	}

	/**
	 * Get the login form configured with the given credential.
	 * @param credentials The credentials to use for authentication
	 * @return The login form entity to use on login POST request.
	 */
	private static StringEntity getLoginEntity(Credentials credentials) {
		// Both values are form-encoded in UTF-8. For example, "a b&c" becomes "a+b%26c".
		String value = "j_username=" + URLEncoder.encode(credentials.getUserPrincipal().getName(), StandardCharsets.UTF_8) //$NON-NLS-1$
				+ "&j_password=" + URLEncoder.encode(credentials.getPassword(), StandardCharsets.UTF_8); //$NON-NLS-1$
		return new StringEntity(value, StandardCharsets.UTF_8);
	}

	/**
	 * Checks if the response contains a user identity.
	 * @param response The client response
	 * @return <code>true</code> is a user identity is found; <code>false</code> otherwise
	 */
	private static boolean containsUserIdentity(ClientResponse response) throws IOException {
		if (200 == response.getStatusCode()) {
			// Check there is a 'userId' value in the resulting JSON
			String contentType = response.getHeaders().getFirst(HttpHeaders.CONTENT_TYPE);
			// The body is parsed only when the content type contains "json", compared in lower
			// case. Malformed JSON is logged and treated as no identity.
			if (contentType != null && contentType.toLowerCase().contains("json")) { //$NON-NLS-1$
				try (InputStream is = response.getEntity(InputStream.class); JsonReader reader = Json.createReader(is)) {
					JsonObject json = reader.readObject();
					// A missing or empty userId counts as not logged in.
					return Strings.nonEmpty(json.getString("userId", null)); //$NON-NLS-1$
				}
				catch (JsonException e) {
					LOGGER.debug("Unexpected response content for request on /authenticated/identity", e);
				}
			}
		}
		return false;
	}

	/**
	 * Checks if the response contains a challenge to authenticate with JSA
	 * @param response The client response
	 * @return <code>true</code> is a JSA challenge is found; <code>false</code> otherwise
	 */
	private static boolean isJSAChallenge(ClientResponse response) {
		if (401 == response.getStatusCode()) {
			List<String> authHeaders = response.getHeaders().get(HttpHeaders.WWW_AUTHENTICATE);
			// A JSA challenge needs both Basic and Bearer schemes, matched by case-insensitive
			// prefix, plus a non-empty X-JSA-AUTHORIZATION-REDIRECT header.
			if ((containsAuth(authHeaders, "Basic") && containsAuth(authHeaders, "Bearer"))) { //$NON-NLS-1$ //$NON-NLS-2$
				// ... and JSA-specific X-JSA-AUTHORIZATION-REDIRECT header
				String redirect = response.getHeaders().getFirst("X-JSA-AUTHORIZATION-REDIRECT"); //$NON-NLS-1$
				return Strings.nonEmpty(redirect);
			}
		}
		return false;
	}

	private static boolean containsAuth(List<String> authHeaders, String type) {
		return authHeaders != null && authHeaders.stream().anyMatch(h -> startsWithIgnoreCase(h, type));
	}

	private static boolean startsWithIgnoreCase(String value, String prefix) {
		return value.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	private OslcResource unauthenticatedResource(String uri) {
		return unauthenticatedResource(URI.create(uri));
	}

	private OslcResource unauthenticatedResource(URI uri) {
		return new UnauthenticatedResource(this, uri);
	}

	/**
	 * OSLC resource implementation that disable automatic authentication
	 */
	private static class UnauthenticatedResource extends OslcResourceImpl<AbstractOslcClient> {

		private UnauthenticatedResource(AbstractOslcClient client, URI uri) {
			super(client, uri);
		}

		@Override
		protected Optional<ClientResponse> invokeStarted(String httpMethod) {
			return Optional.empty();
		}

		@Override
		protected ClientResponse invokeCompleted(String httpMethod, ResourceInvoker invoker, ClientResponse response) {
			return response;
		}

	}

}
