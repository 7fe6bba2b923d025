package com.dorlenex.oslc.core.model;

/**
 * OSLC specific HTTP headers.
 */
public class OslcHeaders {

	/**
	 * HTTP header carrying the OSLC core specification version.
	 */
	public static final String OSLC_CORE_VERSION = "OSLC-Core-Version";
	
	/**
	 * Header value for OSLC core specification version 2.0.
	 * @see #OSLC_CORE_VERSION
	 */
	public static final String OSLC_CORE_VERSION_2_0 = "2.0";

	private OslcHeaders() {
		// prevents instantiation
	}
}
