/*
 * Abstract base that adds the container reference attribute name to the persistable attribute
 * constants.
 */
package com.dorlenex.oslc.app.wc.server.wt.schema;

public abstract class WindchillContainableAttribute extends WindchillPersistableAttribute {

	// Attribute containing the container reference 
	public static final String ATTRIBUTE_CONTAINERREFERENCE = "containerReference";
}
