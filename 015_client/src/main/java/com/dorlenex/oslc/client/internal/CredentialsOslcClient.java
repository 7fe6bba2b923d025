/*
 * Base client for credential-based schemes. Each resource it creates is a CredentialsOslcResource,
 * which calls invokeStarted and invokeCompleted on this client around every request, so subclasses
 * can add authentication and inspect responses. Credentials come either from one fixed object or
 * from an Apache CredentialsProvider queried per resource, using the scope of the resource's
 * context URI. It also builds a ClientAuthenticationException for a response, choosing the message
 * from OAuth hint headers found in that response.
 */
package com.dorlenex.oslc.client.internal;

import com.dorlenex.oslc.client.ClientAuthenticationException;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.internal.nls.Messages;
import com.dorlenex.oslc.core.util.Uris;

import java.net.URI;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;

public abstract class CredentialsOslcClient extends AbstractOslcClient {

	private final ResourceCredentialsProvider credentialsProvider;

	protected CredentialsOslcClient(AbstractOslcClientFactory factory, Credentials credentials) {
		super(factory);
		// The single Credentials object is returned for every resource, whatever its URI.
		this.credentialsProvider = new SingleCredentialsProvider(credentials);
	}

	protected CredentialsOslcClient(AbstractOslcClientFactory factory, CredentialsProvider credentialsProvider) {
		super(factory);
		// With a provider, credentials are looked up for each resource from its scheme, host and
		// port; the constructor used decides which lookup applies.
		this.credentialsProvider = new MultiCredentialsProvider(credentialsProvider);
	}

	@Override
	protected OslcResource createResource(URI uri) {
		return new CredentialsOslcResource(this, uri);
	}

	protected abstract void invokeStarted(OslcResource resource);

	protected abstract void invokeCompleted(OslcResource resource, ClientResponse clientResponse);

	protected Credentials getCredentials(OslcResource resource) {
		return credentialsProvider.getCredentials(resource);
	}

	protected final ClientAuthenticationException createUnauthorizedException(ClientResponse response) {
		// The two-legged header is tested first, so a response carrying both it and a
		// redirect-location header gets the two-legged message.
		if (response.getHeaders().containsKey("X-com-dorlenex-oauth-two-legged-authenticate")) {
			return new ClientAuthenticationException(Messages.getInstance(this).CredentialsOslcClient_UNAUTHORIZED_TWO_LEGGED, response);
		} else if (response.getHeaders().containsKey("X-com-dorlenex-oauth-redirect-location")
				|| response.getHeaders().containsKey("X-com-dorlenex-oauth-downstream-redirect-location")) {
			return new ClientAuthenticationException(Messages.getInstance(this).CredentialsOslcClient_UNAUTHORIZED_THREE_LEGGED, response);
		} else {
			// With neither kind of header present, subclasses can supply their own message by
			// overriding createDefaultUnauthorizedException.
			return createDefaultUnauthorizedException(response);
		}
	}

	protected ClientAuthenticationException createDefaultUnauthorizedException(ClientResponse response) {
		return new ClientAuthenticationException(Messages.getInstance(this).CredentialsOslcClient_INVALID_CREDENTIALS, response);
	}

	protected static URI getContext(OslcResource resource) {
		// Builds the resource's current URI from its builder, including any uri() changes, before
		// Uris.getContext reduces it.
		return Uris.getContext(resource.getUriBuilder().build());
	}

	private static class SingleCredentialsProvider implements ResourceCredentialsProvider {

		private final Credentials credentials;

		private SingleCredentialsProvider(Credentials credentials) {
			this.credentials = credentials;
		}

		@Override
		public Credentials getCredentials(OslcResource resource) {
			return credentials;
		}
	}

	private static class MultiCredentialsProvider implements ResourceCredentialsProvider {

		private final CredentialsProvider credentialsProvider;

		private MultiCredentialsProvider(CredentialsProvider credentialsProvider) {
			this.credentialsProvider = credentialsProvider;
		}

		@Override
		public Credentials getCredentials(OslcResource resource) {
			URI uri = getContext(resource);
			AuthScope scope = getAuthScope(uri);
			// Whatever the provider returns for the scope, including null, is passed back
			// unchanged.
			return credentialsProvider.getCredentials(scope);
		}

		/**
		 * Get an AuthScope object based on the host, port and scheme of the specified URI.
		 */
		private static AuthScope getAuthScope(URI uri) {
			return new AuthScope(uri.getHost(), uri.getPort(), AuthScope.ANY_REALM, uri.getScheme());
		}
	}

	/**
	 * This interface can be used to get a credentials object for the given resource URI.
	 */
	private static interface ResourceCredentialsProvider {
		Credentials getCredentials(OslcResource resource);
	}
}
