/*
 * Holds message texts as public static String fields, filled by initializeMessages when the class
 * loads; the field names match the Errors constants.
 */
package com.dorlenex.oslc.app.wc.server.core.nls;

import com.dorlenex.solstice.core.util.NLS;

public class Messages extends NLS {
	static {
		initializeMessages(Messages.class);
	}

	private Messages() {
	}

	/**
	 * None of these fields is assigned in code; their values come only from the static initializer
	 * above.
	 */
	public static String GetWindchillPerson_IDENTIFIER_ERROR;
	public static String GetWindchillPerson_IDENTIFIER_NOT_FOUND;
	public static String GetWindchillPerson_USERNAME_ERROR;
	public static String GetWindchillPerson_USERNAME_NOT_FOUND;
	public static String PDMLinkProductDbOperation_GETALL_ERROR;
	public static String PDMLinkProductDbOperation_NOT_FOUND;
	public static String WTContainerDbOperation_GETALL_ERROR;
}
