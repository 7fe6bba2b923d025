package com.dorlenex.oslc.client;

import com.dorlenex.oslc.client.internal.HttpClients;
import com.dorlenex.oslc.client.internal.apppwd.AppPasswordOslcClientFactory;
import com.dorlenex.oslc.client.internal.basic.BasicOslcClientFactory;
import com.dorlenex.oslc.client.internal.bearer.BearerOslcClientFactory;
import com.dorlenex.oslc.client.internal.concurrent.ConcurrentOslcClientFactory;
import com.dorlenex.oslc.client.internal.form.JazzFormOslcClientFactory;
import com.dorlenex.oslc.client.internal.oauth.OAuthOslcClientFactory;
import com.dorlenex.oslc.client.internal.oauth.TwoLeggedOAuthOslcClientFactory;
import com.dorlenex.oslc.client.internal.oauth2.OAuth2CredentialsClientFactory;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.client.oauth.OAuthHandler;
import com.dorlenex.oslc.client.oauth.OAuthStore;

import java.net.URI;
import java.util.Collections;

import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.BasicCredentialsProvider;

/**
 * This class provides helpers to create {@link OslcClientFactory} objects. It builds OSLC clients according to many
 * schemes and implementations supported.
 */
public class OslcClients {

	/**
	 * Builds a plain HttpClient from an empty attribute map. No factory is involved, so no proxy
	 * or credentials configured through configureHttpClient apply.
	 */
	public static HttpClient createHttpClient() {
		return HttpClients.builder(Collections.emptyMap()).build();
	}

	/**
	 * Create a new OSLC client factory that uses the <a href="https://tools.ietf.org/html/rfc7617">Basic HTTP
	 * authentication scheme</a> to authenticate the user to a specific resource hierarchy described by the
	 * {@link AuthScope}) of the provided credentials.
	 * <p>
	 * This method can also be passed instances of {@link UsernamePasswordCredentials}.
	 * </p>
	 * 
	 * @param credentials Credentials to be used.
	 * @return OSLC client factory.
	 */
	public static OslcClientFactory basic(Credentials credentials) {
		// Each call returns a new factory, so attributes, headers, locales and proxy settings on
		// one factory never reach another.
		return new BasicOslcClientFactory(credentials);
	}

	/**
	 * Create a new OSLC client factory that uses the <a href="https://tools.ietf.org/html/rfc7617">Basic HTTP
	 * authentication scheme</a> to authenticate the user using the provided credentials.
	 * <p>
	 * This method can also be passed instances of {@link BasicCredentialsProvider}.
	 * </p>
	 * 
	 * @param credentialsProvider Credentials provider to be used.
	 * @return OSLC client factory.
	 */
	public static OslcClientFactory basic(CredentialsProvider credentialsProvider) {
		return new BasicOslcClientFactory(credentialsProvider);
	}

	/**
	 * Create a new OSLC client factory that uses the <a href="https://tools.ietf.org/html/rfc6750">OAuth 2.0 Bearer HTTP
	 * authentication scheme</a> to authenticate the user using the provided credentials.
	 * 
	 * @param token Taken as bearer authentication token.
	 * @return OSLC client factory.
	 */
	public static OslcClientFactory bearer(String token) {
		return new BearerOslcClientFactory(token);
	}

	/**
	 * Create a new OSLC client factory that uses no particular authentication scheme.
	 * 
	 * @return OSLC client factory.
	 */
	public static OslcClientFactory unauthenticated() {
		// An empty credentials provider has no credentials for any scope, so requests carry no
		// authentication data.
		return basic(new BasicCredentialsProvider());
	}

	/**
	 * Create a new OSLC client factory that uses the {@link JazzFormOslcClientFactory Jazz Form Authentication} to
	 * authenticate the user to a specific resource hierarchy described by the {@link AuthScope}) of the provided
	 * credentials. This mechanism uses a login form in HTTP only.
	 * <p>
	 * This method can also be passed instances of {@link UsernamePasswordCredentials}.
	 * </p>
	 * 
	 * @param credentials Credentials to be used.
	 * @return OSLC client factory.
	 */
	public static OslcClientFactory jazzForm(Credentials credentials) {
		return new JazzFormOslcClientFactory(credentials);
	}

	/**
	 * Create a new OSLC client factory that uses the {@link JazzFormOslcClientFactory Jazz Form Authentication} to
	 * authenticate the user using the provided credentials. This mechanism uses a login form in HTTP only.
	 * <p>
	 * This method can also be passed instances of {@link BasicCredentialsProvider}.
	 * </p>
	 * 
	 * @param credentialsProvider Credentials provider to be used.
	 * @return OSLC client factory.
	 */
	public static OslcClientFactory jazzForm(CredentialsProvider credentialsProvider) {
		return new JazzFormOslcClientFactory(credentialsProvider);
	}

	/**
	 * Create a new OSLC client factory that uses the Jazz Application Passwords authentication to authenticate the user
	 * to a specific resource hierarchy described by the {@link AuthScope}) of the provided credentials. This mechanism
	 * uses a per application authentication password. It is restricted to Jazz-based use.
	 * <p>
	 * This method can also be passed instances of {@link UsernamePasswordCredentials}.
	 * </p>
	 * 
	 * @param credentials Credentials to be used.
	 * @return OSLC client factory.
	 */
	public static OslcClientFactory jazzAppPassword(Credentials credentials) {
		// Only a Credentials overload exists here, unlike basic and jazzForm, which also take a
		// CredentialsProvider.
		return new AppPasswordOslcClientFactory(credentials);
	}

	/**
	 * Create a new OSLC client factory that uses the <a href="http://www.ietf.org/rfc/rfc5849.txt">OAuth 1.0</a> HTTP
	 * authentication scheme to authenticate itself on behalf of an applications registered with the OAuth Provider.
	 * 
	 * @param oauthStore Store for OAuth 1.0 configuration server and token data.
	 * @param oauthHandler Application-specific handler used to present the token to be used for authentication.
	 * @return OSLC client factory.
	 */
	public static OslcClientFactory oauth(OAuthStore oauthStore, OAuthHandler oauthHandler) {
		return new OAuthOslcClientFactory(oauthStore, oauthHandler);
	}

	/**
	 * Create a new OSLC client factory that uses the <a href="http://oauth.net/core/1.0a/#anchor12">Two-Legged OAuth
	 * 1.0</a> HTTP authentication scheme to authenticate itself on behalf of a pre-trusted application.
	 * 
	 * @param friendProvider Pre-trusted application that requests the authentication.
	 * @return OSLC client factory.
	 */
	public static OslcClientFactory oauthTwoLegged(FriendProvider friendProvider) {
		return new TwoLeggedOAuthOslcClientFactory(friendProvider);
	}

	/**
	 * Create a new OSLC client factory that decorates an existing one to provide a lightweight extension mechanism for
	 * client implementations to provide special features.
	 * 
	 * @param factory OSLC client factory this factory will decorate.
	 * @return Decorator OSLC client factory.
	 */
	public static OslcClientFactory concurrent(OslcClientFactory factory) {
		// Returns a new decorating factory on every call; clients are then obtained through
		// create() on the returned factory.
		return new ConcurrentOslcClientFactory(factory);
	}

	/**
	 * Create a new OSLC client that decorates an existing one to be async enabled.
	 * 
	 * @param client OSLC client this client will decorate.
	 * @return Decorator OSLC client.
	 */
	public static OslcClient concurrent(OslcClient client) {
		// Wraps the given client in a one-off concurrent factory and returns the single client it
		// creates; that factory is not kept.
		return new ConcurrentOslcClientFactory(client).create();
	}

	/**
	 * Create a new OSLC client factory that uses the <a href="http://tools.ietf.org/html/rfc6749">OAuth 2.0</a> HTTP
	 * authentication scheme to authenticate the user to a specific resource hierarchy described by the
	 * {@link AuthScope}) of the provided credentials.
	 * 
	 * @param credentials Credentials to be used.
	 * @param accessTokenUri The token endpoint for the authenticating server.
	 * @return OSLC client factory.
	 */
	public static OslcClientFactory oauth2ClientCredentials(Credentials credentials, URI accessTokenUri) {
		return new OAuth2CredentialsClientFactory(credentials, accessTokenUri);
	}

	/**
	 * Not available, see the implemented builders.
	 */
	private OslcClients() {
	}

}
