/*
 * Attribute path names and link type names for parts. They are inherited from the containable and
 * persistable bases, and some of those base names are redefined here.
 */
package com.dorlenex.oslc.app.wc.server.wt.schema;

public class WindchillPartAttribute extends WindchillContainableAttribute {

	// Type
	public static final String PART = "Part";

	// Attributes
	public static final String ATTRIBUTE_NAME = "master>name";
	public static final String ATTRIBUTE_NUMBER = "master>number";
	public static final String ATTRIBUTE_MASTER_REFERENCE = "masterReference.key.id";
	/**
	 * This and ATTRIBUTE_STATUS hide the same-named base constants. Through this class, the
	 * description resolves to lock.note instead of longDescription, and the status resolves to the
	 * checkout state instead of state.state, which here is ATTRIBUTE_STATE.
	 */
	public static final String ATTRIBUTE_DESCRIPTION = "lock.note";
	public static final String ATTRIBUTE_VERSION = "versionInfo.identifier.versionId";
	public static final String ATTRIBUTE_ITERATION = "iterationInfo.identifier.iterationId";
	public static final String ATTRIBUTE_STATE = "state.state";
	public static final String ATTRIBUTE_STATUS = "checkoutInfo.state";
	public static final String ATTRIBUTE_VERSION_SORT_ID = "versionInfo.identifier.versionSortId";
	public static final String ATTRIBUTE_VIEW = "view.key.id";
	public static final String ATTRIBUTE_CREATOR = "iterationInfo.creator.key.id";
	/**
	 * Same path as the base ATTRIBUTE_MODIFIER, exposed under a second name.
	 */
	public static final String ATTRIBUTE_CONTRIBUTOR = "iterationInfo.modifier.key.id";
	public static final String ATTRIBUTE_CREATED = "thePersistInfo.createStamp";
	public static final String ATTRIBUTE_MODIFIED = "thePersistInfo.modifyStamp";

	public static final String ATTRIBUTE_RELATED_CHANGE_REQUEST = "theChangeRequest2";

	// Link Types
	public static final String TYPE_LINK_RELEVANT_REQUEST_DATA = "wt.change2.RelevantRequestData2";
	/**
	 * Same string as TYPE_LINK_RELEVANT_REQUEST_DATA; the two names serve as the group and as the
	 * link type.
	 */
	public static final String GROUP_RELATED_CHANGE_REQUESTS = "wt.change2.RelevantRequestData2";

	/**
	 * Equals WindchillSchemaType.TYPE_PART.
	 */
	public static final String GROUP_PARTS = "wt.part.WTPart";
	public static final String TYPE_LINK_HAS_PART = "wt.part.WTPartUsageLink";

	/**
	 * Same value as the inherited ATTRIBUTE_OBID.
	 */
	public static final String ATTRIBUTE_RELATED_PART = "obid";

	// Adapter extension Attributes:
	public static final String INSTANCE_OSLCADAPTERLINK = "OslcLink";
	public static final String INSTANCE_OSLCCONFIGURATION = "oslcconfiguration";



}
