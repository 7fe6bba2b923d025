/*
 * Declares the Windchill core namespace as one shared Namespace with its URI and prefix.
 * TYPE_WINDCHILL_LAYOUT is that URI with WindchillLayout appended.
 */
package com.dorlenex.oslc.app.wc.server.core;

import com.dorlenex.oslc.core.model.Namespace;

public class WindchillCore extends Namespace {

	public static final String NAMESPACE_URI = "http://namespaces.dorlenex.com/windchill/core#";
	public static final String NAMESPACE_PREFIX = "wc_core";
	
	public static final String TYPE_WINDCHILL_LAYOUT = NAMESPACE_URI + "WindchillLayout";

	private static final WindchillCore INSTANCE = new WindchillCore();

	private WindchillCore() {
		super(NAMESPACE_URI, NAMESPACE_PREFIX);
	}

	public static WindchillCore getInstance() {
		return INSTANCE;
	}
}
