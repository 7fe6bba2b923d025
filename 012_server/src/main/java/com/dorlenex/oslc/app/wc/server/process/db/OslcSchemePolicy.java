/*
 * Persistent policy row with an id column documented as the scheme identifier, plus optional
 * friend id, resource type, link type, value and usage columns. It is generated as a WTObject
 * subclass through the annotation. Its id is indexed but not unique, so several policy rows can
 * share one id.
 */
package com.dorlenex.oslc.app.wc.server.process.db;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.WTObject;

/**
 * Only id is required. Value allows up to 4000 characters and the other strings 200.
 * compositeIndex1 speeds lookups by id without forbidding duplicates.
 */
@GenAsPersistable(superClass=WTObject.class, properties= {
        @GeneratedProperty(name="id", type=String.class, constraints=@PropertyConstraints(upperLimit=200, required=true), javaDoc="Scheme Identifier"),
        @GeneratedProperty(name="friendId", type=String.class, constraints=@PropertyConstraints(upperLimit=200, required=false), javaDoc="Friend Identifier"),
        @GeneratedProperty(name="resourceType", type=String.class, constraints=@PropertyConstraints(upperLimit=200, required=false), javaDoc="Resource Type"),
        @GeneratedProperty(name="linkType", type=String.class, constraints=@PropertyConstraints(upperLimit=200, required=false), javaDoc="Link Type"),
        @GeneratedProperty(name="value", type=String.class, constraints=@PropertyConstraints(upperLimit=4000, required=false), javaDoc="Scheme Value"),
        @GeneratedProperty(name="usage", type=String.class, constraints=@PropertyConstraints(upperLimit=200, required=false), javaDoc="Scheme Usage")
}, tableProperties=@TableProperties(compositeIndex1="+id"))
public class OslcSchemePolicy extends _OslcSchemePolicy {

    private static final long serialVersionUID = 1L;

}
