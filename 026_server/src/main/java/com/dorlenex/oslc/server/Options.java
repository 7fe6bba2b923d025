package com.dorlenex.oslc.server;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

public class Options {

	/**
	 * Defines how long to cache OAuth tokens.
	 */
	public static final String OAUTH_TOKEN_CACHE_DURATION = "com.dorlenex.oslc.server.oauth.tokenCacheDuration";
	public static final String OPTION_FORCE_XML_ABBREVIATED = "oslc.forceXMLAbbreviatedForServiceProviders";
	public static final String ENABLED_LOCALES = "com.dorlenex.oslc.nls.locales";
	public static final String OPTION_ACCESS_LOG_HEADERS = "oslc.accessLog.headers";
	public static final String OPTION_ACCESS_LOG_MASKED_HEADERS = "oslc.accessLog.maskedHeaders";
	public static final String OPTION_ENABLE_BASIC_UNSECURE = "com.dorlenex.oslc.server.oauth.enableBasicUnsecure";
	public static final String OPTION_ENABLE_PROXY_REDIRECT  = "com.dorlenex.oslc.server.enableProxyRedirect";
	
	/**
	 * Configures which locales are supported by the application, stored as a comma separated list.
	 */
	public static final void setEnabledLocales(Locale... locales) {
		// Locale.toString joins language and country with an underscore, so Locale.US and
		// Locale.FRENCH give "en_US,fr".
		String languages = Arrays.asList(locales)
				.stream()
				.map(l -> l.toString())
				.collect(Collectors.joining(","));
		// System properties are JVM-wide; a servlet context init parameter of the same name is
		// read first by ContextParameters.
		System.setProperty(ENABLED_LOCALES, languages);
	}
	
	/**
	 * Configures the list of headers to access log.
	 */
	public static void setAccessLogHeaders(String... headers) {
		// Headers are joined without trimming; ("Accept", "Host") gives "Accept,Host".
		System.setProperty(OPTION_ACCESS_LOG_HEADERS, String.join(",", headers));
	}
	
	/**
	 * Configures the list of headers whose values are masked in the access log.
	 */
	public static void setAccessLogMaskedHeaders(String... headers) {
		System.setProperty(OPTION_ACCESS_LOG_MASKED_HEADERS, String.join(",", headers));
	}

	public static void enableBasicUnsecure(boolean enable) {
		// Stored as "true" or "false", the only forms Boolean.valueOf reads back as the intended
		// value.
		System.setProperty(OPTION_ENABLE_BASIC_UNSECURE, String.valueOf(enable));
	}
	
	public static void enableProxyRedirect(boolean enable) {
		System.setProperty(OPTION_ENABLE_PROXY_REDIRECT, String.valueOf(enable));
	}

	private Options() {
		// not instantiable
	}

}
