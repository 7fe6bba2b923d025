/*
 * Declares a persisted link attribute made of a required title of up to 200 characters, an
 * optional description of up to 4000 characters and a required integer attributeOrder. The
 * @GenAsPersistable annotation defines these columns for the base class it extends. The class
 * itself adds only a serial version.
 */
package com.dorlenex.oslc.app.wc.server.process.db;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

import wt.fc.WTObject;

/**
 * A persistable for the Link Attribute information.
 */
@GenAsPersistable(superClass = WTObject.class, 
properties = {
        @GeneratedProperty(name = "title", type = String.class, constraints = @PropertyConstraints(upperLimit = 200, required = true),
                javaDoc = "Link Attribute Title"),
        @GeneratedProperty(name = "description", type = String.class, constraints = @PropertyConstraints(upperLimit = 4000, required = false),
                javaDoc = "Link Attribute Description"),
        @GeneratedProperty(name = "attributeOrder", type = Integer.class, constraints = @PropertyConstraints(required = true),
        				javaDoc = "Link Attribute Order"),
}
)
public class OslcLinkAttribute extends _OslcLinkAttribute {
    private static final long serialVersionUID = 1L;

}
