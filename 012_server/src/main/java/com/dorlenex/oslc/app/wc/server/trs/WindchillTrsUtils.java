/*
 * Holds the persisted attribute paths used by the TRS database queries and builds Windchill object
 * reference strings for containers.
 */
package com.dorlenex.oslc.app.wc.server.trs;

import wt.inf.container.WTContained;

public class WindchillTrsUtils {

	public static final String ORDER = "eventOrder";
	public static final String EVENT_TYPE = "eventType";
	public static final String EVENT_DATE = "thePersistInfo.createStamp";
	public static final String RESOURCE_SEED = "resourceSeed";
	public static final String RESOURCE_TYPE = "resourceType";
	public static final String CONTAINER_ID = WTContained.CONTAINER_ID;
	public static final String CONTAINER_CLASS_NAME = "containerReference.key.classname";
	public static final String STAGE_ID = "stageId";

	/**
	 * Joins the prefix, class name and id with colons; for example ("A", 42) gives "OR:A:42".
	 */
	public static String buildContainerReference(String containerClassName, long containerId) {
	        return "OR:" + containerClassName + ":" + containerId;
	}

	private WindchillTrsUtils() {
		// private utility class constructor
	}

}
