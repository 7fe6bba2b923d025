/*
 * Fully qualified Windchill class names for library, product, change, user and part types, plus
 * the OSLC adapter link type.
 */
package com.dorlenex.oslc.app.wc.server.wt.schema;

public abstract class WindchillSchemaType {

	/**
	 * A private constructor on an abstract class allows no instances and no subclasses outside
	 * this class.
	 */
	private WindchillSchemaType() {
	}

	public static final String TYPE_LIBRARY = "wt.inf.library.WTLibrary";
	public static final String TYPE_PRODUCT = "wt.pdmlink.PDMLinkProduct";
	public static final String TYPE_CHANGE_REQUEST = "wt.change2.WTChangeRequest2";
	public static final String TYPE_CHANGE_NOTICE = "wt.change2.WTChangeOrder2";
	public static final String TYPE_PROBLEM_REPORT = "wt.change2.WTChangeIssue";
	public static final String TYPE_VERSIONABLE_CHANGE_ITEM  = "wt.change2.VersionableChangeItem";
	public static final String TYPE_USER = "wt.org.WTUser";
	/**
	 * Same string as WindchillPartAttribute.GROUP_PARTS.
	 */
	public static final String TYPE_PART = "wt.part.WTPart";

	// OSlC Extension
	public static final String TYPE_OSLCADAPTERLINK = "com.dorlenex.oslc.adapterlink.OslcAdapterLink";


}
