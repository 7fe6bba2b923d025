/*
 * Obtains an OAuth 2.0 access token through a client-credentials grant and caches it, along with
 * its expiry time, for reuse. The synchronized getAccessToken is the single entry point: it calls
 * authorize when no token is cached, or when isAccessTokenAboutToExpire reports the cached one as
 * expired or nearly so. authorize posts the grant to the token endpoint through an unauthenticated
 * client, using a Basic Authorization header built from the credentials, and stores the token it
 * parses from the JSON reply. accessToken and tokenExpiration are the shared state, read and
 * written only under that lock.
 */
package com.dorlenex.oslc.client.internal.oauth2;

import com.dorlenex.oslc.client.ClientAuthenticationException;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcClients;
import com.dorlenex.oslc.client.internal.AbstractOslcClientFactory;
import com.dorlenex.oslc.client.internal.basic.BasicOslcClientFactory;
import com.dorlenex.oslc.client.internal.nls.Messages;

import jakarta.json.Json;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.InputStream;
import java.net.URI;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.apache.http.auth.Credentials;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supports an authenticated management of OAuth 2.0 credentials for client application server-to-server communications.
 */
public class OAuth2CredentialsClientFactory extends AbstractOslcClientFactory {

	private static final Logger LOGGER = LoggerFactory.getLogger(OAuth2CredentialsClientFactory.class);

	private static final String ACCESS_TOKEN_JSON_FIELD = "access_token";
	private static final String SECONDS_BEFORE_EXPIRATION_JSON_FIELD = "expires_in";
	private static final String GRANT_TYPE = "grant_type=client_credentials";
	/**
	 * Safety margin in seconds. A token with, say, 9 seconds left is already treated as expiring,
	 * so it is refreshed before a request could be sent with it.
	 */
	private static final long EXPIRATION_TEST = 10; // expire when we are 10 seconds before expiration

	private final Credentials credentials;
	private final URI urlAccessToken;
	private String accessToken;
	/**
	 * Stays null when no positive expires_in has been received; in that case a cached token is
	 * never refreshed by time.
	 */
	private Date tokenExpiration;

	/**
	 * Constructor, specifying the credentials for OAuth 2.0 authentication
	 * 
	 * @param credentials the OAuth 2.0 credentials
	 * @param urlAccessToken The URI to access an access token
	 */

	public OAuth2CredentialsClientFactory(Credentials credentials, URI urlAccessToken) {
		Objects.requireNonNull(credentials, "credentials must not be null");
		Objects.requireNonNull(urlAccessToken, "urlAccessToken must not be null");
		
		this.credentials = credentials;
		this.urlAccessToken = urlAccessToken;
	}

	@Override
	public OslcClient create() {
		// Hands this factory to each new client, which reaches the cached token through it.
		return new OAuth2CredentialsClient(this);
	}

	private void authorize() {
		String authorization = BasicOslcClientFactory.getBasicAuthorization(credentials);

		LOGGER.debug("Authenticating to {} with Client ID {}", this.urlAccessToken, credentials.getUserPrincipal().getName());

		ClientResponse response;
		try {
			response = OslcClients.unauthenticated().create()
				.resource(this.urlAccessToken)
				.header(HttpHeaders.ACCEPT, "*/*")
				.header(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_FORM_URLENCODED + "; charset=utf-8")
				.header(HttpHeaders.AUTHORIZATION, authorization)
				.post(GRANT_TYPE);
		} catch (ClientAuthenticationException e) {
			// The underlying authentication failure is replaced by a localized invalid-credentials
			// message; the original exception is not attached as a cause.
			throw new ClientAuthenticationException(Messages.getInstance(getLocales()).OAuth2Messages_INVALID_CREDENTIALS);
		}

		if (Response.Status.OK.getStatusCode() == response.getStatusCode()) {
			// parse JSON response
			InputStream content = response.getEntity(InputStream.class);
			try (JsonReader reader = Json.createReader(content)) {
				JsonObject jsonObject = reader.readObject();
				accessToken = jsonObject.getString(ACCESS_TOKEN_JSON_FIELD, null);
				if (accessToken == null) {
					throw new ClientRuntimeException(Messages.getInstance(getLocales()).OAuth2Messages_NO_ACCESS_TOKEN);
				}
				// A missing expires_in reads as 0 and records no expiry. For example, 3600 sets
				// the expiry one hour after the current time.
				int expiresIn = jsonObject.getInt(SECONDS_BEFORE_EXPIRATION_JSON_FIELD, 0);
				if (expiresIn > 0) {
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.SECOND, expiresIn);
					tokenExpiration = calendar.getTime();
				}
			} catch (JsonException e) {
				throw new ClientRuntimeException("Failed to parse OAuth 2.0 access token JSON response", e);
			}
			response.consumeContent();
		} else {
			response.consumeContent();
			throw new ClientRuntimeException("Authorization failed with HTTP " + response.getStatusCode() + ": " + response.getMessage());
		}
	}

	private boolean isAccessTokenAboutToExpire() {
		if (tokenExpiration == null) {
			// no expiration known
			return false;
		}

		Calendar calendar = Calendar.getInstance();
		// Truncating integer division: an expiry 9,500 ms ahead yields 9, which is below
		// EXPIRATION_TEST, so the token counts as about to expire.
		long secondsDifference = (tokenExpiration.getTime() - calendar.getTime().getTime()) / 1000;

		if (tokenExpiration.before(calendar.getTime())) {
			// expired
			return true;
		} else if (secondsDifference < EXPIRATION_TEST) {
			// about to expire
			return true;
		} else {
			return false;
		}
	}

	protected synchronized String getAccessToken() {
		// Either condition triggers a fresh grant, and the new token overwrites the cached one.
		if ((accessToken == null) || (isAccessTokenAboutToExpire())) {
			authorize();
		}
		return this.accessToken;
	}

}
