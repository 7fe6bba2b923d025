package com.dorlenex.oslc.client.internal.requests;

import com.dorlenex.oslc.core.util.Uris;

import java.net.URI;

/**
 * Utility class to manage the 'oslc_config.context' query parameter
 */
public class OslcConfigContext {

	private static final String CONFIG_CONTEXT_PARAMETER = "oslc_config.context";

	private OslcConfigContext() {
		// hide constructor
	}
	
	/**
	 * Indicates if the URI resource is a version resource. A version resource is identified by the presence of an
	 * 'oslc_config.context' query parameter.
	 * @param resource the resource
	 * @return <code>true</code> in case the URI resource is a version resource, <code>false</code> otherwise
	 */
	public static boolean isPresent(URI resource) {
		// A version resource is recognized only by this query parameter, not by its path. For
		// example, a URI ending in ?oslc_config.context=X is one.
		return Uris.getQueryParam(resource, CONFIG_CONTEXT_PARAMETER).isPresent();
	}

	/**
	 * If the URI resource is a version resource, a new URI is returned, with the 'oslc_config.context' query parameter
	 * removed. Otherwise, the URI resource is untouched.
	 * @param resource some resource URI
	 * @return a new URL with 'oslc_config.context' query parameter removed, if was present, or the untouched URL.
	 */
	public static URI remove(URI resource) {
		// Only this one parameter is targeted. Callers use the result to address the resource
		// outside any configuration context.
		return Uris.removeQueryParam(resource, CONFIG_CONTEXT_PARAMETER);
	}
}
