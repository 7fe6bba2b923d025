/*
 * Authenticates an OSLC client through an app-password redirect and then sends the resulting
 * session cookie with each request. Before each invocation, invokeStarted calls
 * ensureAuthenticated, which, while no cookie is held, sends an unauthenticated probe with a
 * special user agent. A 401 from that probe supplies a redirect URI in a header, and a
 * Basic-authorized GET to that URI returns Set-Cookie values that are joined into one cookie
 * string. That string is the only state and is reused for later requests. After each invocation, a
 * 401 becomes an exception, reported as an expired session when a cookie was held.
 */
package com.dorlenex.oslc.client.internal.apppwd;

import com.dorlenex.oslc.client.ClientAuthenticationException;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.OslcClients;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.internal.CredentialsOslcClient;
import com.dorlenex.oslc.client.internal.basic.BasicOslcClientFactory;
import com.dorlenex.oslc.client.internal.nls.Messages;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.stream.Collectors;

import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.auth.Credentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * An OSLC client that authenticates through the app password redirect and reuses the resulting session cookie.
 */
class AppPasswordOslcClient extends CredentialsOslcClient {

	private static final String USER_AGENT_APP_PASSWORD = "OslcClient app-password-enabled"; //$NON-NLS-1$
	private static final String HEADER_X_JSA_APP_PASSWORD_REDIRECT = "X-JSA-APP-PASSWORD-REDIRECT"; //$NON-NLS-1$

	/**
	 * Null until authentication succeeds and never cleared here, so once set it is sent on every
	 * later request, even after the server has rejected it.
	 */
	private String cookie;

	AppPasswordOslcClient(AppPasswordOslcClientFactory factory, Credentials credentials) {
		super(factory, credentials);
	}

	@Override
	protected void invokeStarted(OslcResource resource) {
		ensureAuthenticated(resource);
		if (this.cookie != null) {
			resource.header(HttpHeaders.COOKIE, this.cookie);
		}
	}

	private void ensureAuthenticated(OslcResource resource) {
		if (this.cookie != null) {
			return; // session cookie already available
		}
		try {
			HttpClient client = OslcClients.createHttpClient();
			URI resourceLocation = resource.getUriBuilder().build();
			HttpResponse response = getUnauthenticated(client, resourceLocation);
			// Any status other than 401 leaves the cookie null, so the next invocation runs the
			// probe again.
			if (response.getStatusLine().getStatusCode() == Response.Status.UNAUTHORIZED.getStatusCode()) {
				URI redirectLocation = getRedirectLocation(response);
				Credentials credentials = getCredentials(resource);
				this.cookie = authenticate(client, credentials, redirectLocation);
			}
		}
		catch (IOException e) {
			throw new ClientRuntimeException("An error occurred while executing the authorization request", e); //$NON-NLS-1$
		}
	}

	private HttpResponse getUnauthenticated(HttpClient client, URI uri) throws IOException {
		HttpGet request = new HttpGet(uri);
		request.addHeader(HttpHeaders.USER_AGENT, USER_AGENT_APP_PASSWORD);
		HttpResponse response = client.execute(request);
		// Consuming the entity releases the connection so the same client can execute the
		// authorization request next.
		EntityUtils.consume(response.getEntity());
		return response;
	}

	private URI getRedirectLocation(HttpResponse response) {
		Header redirect = response.getFirstHeader(HEADER_X_JSA_APP_PASSWORD_REDIRECT);
		if (redirect == null) {
			throw new ClientRuntimeException("The server did not respond with the expected " + HEADER_X_JSA_APP_PASSWORD_REDIRECT + " header"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// URI.create throws IllegalArgumentException for a malformed header value, and the
		// IOException catch in the caller does not wrap it.
		return URI.create(redirect.getValue());
	}

	private String authenticate(HttpClient client, Credentials credentials, URI appPasswordLocation) throws IOException {

		// authorize with client-side redirection disabled
		RequestConfig requestConfig = RequestConfig.custom().setRedirectsEnabled(false).build();
		// Redirects are disabled so that the Set-Cookie headers are read from this response
		// itself, not from a followed target.
		HttpGet request = new HttpGet(appPasswordLocation);
		request.setConfig(requestConfig);
		request.addHeader(HttpHeaders.AUTHORIZATION, BasicOslcClientFactory.getBasicAuthorization(credentials));
		HttpResponse response = client.execute(request);
		EntityUtils.consume(response.getEntity());

		Header[] cookies = response.getHeaders(HttpHeaders.SET_COOKIE);
		// No cookies means authentication failed: a 401 is reported as invalid credentials, and
		// any other status, such as 302 or 500, as a generic runtime error.
		if (cookies == null || cookies.length == 0) {
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == Response.Status.UNAUTHORIZED.getStatusCode()) {
				throw new ClientAuthenticationException(Messages.getInstance(this).CredentialsOslcClient_INVALID_CREDENTIALS);
			}
			else {
				throw new ClientRuntimeException("The server responded HTTP " + statusCode + " for the authorization request"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		// Whole header values are joined, attributes included, so the headers "a=1; Path=/" and
		// "b=2" give "a=1; Path=/; b=2".
		return Arrays.stream(cookies).map(c -> c.getValue()).collect(Collectors.joining("; ")); //$NON-NLS-1$
	}

	@Override
	protected void invokeCompleted(OslcResource resource, ClientResponse response) {
		if (401 == response.getStatusCode()) {
			// The body is consumed before throwing so the connection is released even though the
			// caller gets no response.
			response.consumeContent();
			throw createUnauthorizedException(response);
		}
	}

	@Override
	protected ClientAuthenticationException createDefaultUnauthorizedException(ClientResponse response) {
		if (this.cookie != null) {
			// cookie exists and server rejected it, session is expired
			return new ClientAuthenticationException(Messages.getInstance(this).AppPasswordOslcClient_SESSION_EXPIRED);
		} else {
			return super.createDefaultUnauthorizedException(response);
		}
	}

}
