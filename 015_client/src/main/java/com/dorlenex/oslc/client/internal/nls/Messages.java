/*
 * Supplies the OSLC client's localized message texts as public String fields on an NLS subclass.
 * Instances come from one shared static MessagesProvider, looked up either by an explicit locale
 * list or by the locales of the client's factory. Callers read a field directly, or use it as an
 * NLS.bind pattern, as OAuthMessages does with OAuthMessages_INVALID_CONSUMER.
 */
package com.dorlenex.oslc.client.internal.nls;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.internal.InternalOslcClientFactory;
import com.dorlenex.solstice.core.util.MessagesProvider;
import com.dorlenex.solstice.core.util.NLS;

import java.util.List;
import java.util.Locale;

public class Messages extends NLS {

	private static final MessagesProvider<Messages> PROVIDER = new MessagesProvider<>(Messages.class);

	public static Messages getInstance(OslcClient client) {
		// The cast throws ClassCastException if the client's factory is not an
		// InternalOslcClientFactory.
		return PROVIDER.getInstance(((InternalOslcClientFactory)client.getFactory()).getLocales());
	}

	public static Messages getInstance(List<Locale> locales) {
		return PROVIDER.getInstance(locales);
	}

	public String CredentialsOslcClient_INVALID_CREDENTIALS;
	public String CredentialsOslcClient_UNAUTHORIZED_TWO_LEGGED;
	public String CredentialsOslcClient_UNAUTHORIZED_THREE_LEGGED;
	public String JazzFormOslcClient_SESSION_EXPIRED;
	public String BasicOslcClient_BASIC_NOT_ALLOWED;
	public String BearerOslcClient_INVALID_TOKEN;
	public String AppPasswordOslcClient_SESSION_EXPIRED;

	public String ValidateConnection_ERROR_CONNECTION_REFUSED;
	public String ValidateConnection_ERROR_DEFAULT;
	public String ValidateConnection_ERROR_INVALID_PUBLISHER;
	public String ValidateConnection_ERROR_NO_PUBLISHER;
	public String ValidateConnection_ERROR_UNKNOWN_HOST;
	public String ValidateConnection_PROGRESS_CONTACTING;
	public String ValidateConnection_PROGRESS_PUBLISHER;

	/**
	 * INVALID_CONSUMER is bound with one argument, the rootservices context or "<unknown>";
	 * ACCESS_TOKEN_REJECTED is used without binding.
	 */
	public String OAuthMessages_INVALID_CONSUMER;
	public String OAuthMessages_ACCESS_TOKEN_REJECTED;

	public String ValidateFriend_NOT_ROOT_SERVICES;
	public String GetServiceProvider_UNKNOWN_FOREIGN_GC;

	public String OAuth2Messages_ACCESS_TOKEN_REJECTED;
	public String OAuth2Messages_INVALID_CREDENTIALS;
	public String OAuth2Messages_NO_ACCESS_TOKEN;
}
