/*
 * Names for access contexts: a path alias, a type name and a property name, with the path equal to
 * the alias.
 */
package com.dorlenex.oslc.app.wc.server.core;

public class OslcAccessConstants {

	public static final String ACCESSCONTEXT_ALIAS = "acc";

	public static final String ACCESSCONTEXT = "AccessContext";

	public static final String ACCESSCONTEXT_PROPERTY = "accessContext";

	public static final String PATH_ACCESSCONTEXT = ACCESSCONTEXT_ALIAS;

	private OslcAccessConstants() {
	}

}
