/*
 * Holds the message texts as public static String fields that NLS.initializeMessages fills when
 * the class is initialized; no field is assigned in this class, and the private constructor keeps
 * it from being instantiated.
 */
package com.dorlenex.oslc.app.wc.server.am.nls;

import com.dorlenex.solstice.core.util.NLS;

public class Messages extends NLS {

	static {
		NLS.initializeMessages(Messages.class);
	}

	/**
	 * Names match the Errors constants, so a call site can pair a text with its id.
	 */
	public static String WTPartDbOperation_LATEST_ERROR;
	public static String WTPartDbOperation_LATEST_NOT_FOUND;
	public static String WTPartDbOperation_MASTER_NOT_FOUND;
	public static String WTPartDbOperation_NOT_FOUND;
	public static String WTPartDbOperation_PART_ERROR_IN_CONFIGURATION;
	public static String WTPartDbOperation_PART_NOT_FOUND_IN_CONFIGURATION;
	public static String WTPartDbOperation_CONSUME_ALL_PRODUCT_PARTS_ERROR;
	public static String WTPartDbOperation_CONSUME_PRODUCT_PARTS_ERROR;
	public static String GetVersionResource_NOT_FOUND;
	public static String GetWindchillPart_NO_PART_VERSION_FOR_CONFIG_CONTEXT;
	public static String GetWindchillPart_NO_LOCAL_CONFIGURATION_FOR_PRODUCT_AND_CONFIG_CONTEXT;
	public static String GetQueryParts_LINKED_PARTS_ERROR;
	public static String GetQueryParts_DIALOG_QUERY_ERROR;

	/**
	 * private constructor
	 */
	private Messages() {
		// left empty
	}

	/**
	 * putOne throws a precondition-failed error with this text and
	 * Errors.AMResourceService_INVALID_ETAG when a non-empty If-Match header does not match the
	 * part's ETag.
	 */
	public static String AMResourceService_INVALID_ETAG;
	public static String AMResourceShape_NOT_FOUND;
}
