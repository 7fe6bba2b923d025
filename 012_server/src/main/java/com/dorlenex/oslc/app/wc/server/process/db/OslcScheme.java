/*
 * Persistent OSLC scheme definition with an identifier, title, optional description and optional
 * usage value, generated as a WTObject subclass through the annotation. The id column is unique,
 * which is why OslcSchemeDbOperation looks up, updates and deletes schemes by id.
 */
package com.dorlenex.oslc.app.wc.server.process.db;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.WTObject;

/**
 * Identifier and title are required and capped at 200 characters. Description takes up to 4000,
 * usage up to 200.
 */
@GenAsPersistable(superClass=WTObject.class, properties= {
        @GeneratedProperty(name="id", type=String.class, constraints=@PropertyConstraints(upperLimit=200, required=true), javaDoc="Scheme Identifier"),
        @GeneratedProperty(name="title", type=String.class, constraints=@PropertyConstraints(upperLimit=200, required=true), javaDoc="Scheme title"),
        @GeneratedProperty(name="description", type=String.class, constraints=@PropertyConstraints(upperLimit=4000, required=false), javaDoc="Scheme Description"),
        @GeneratedProperty(name="usage", type=String.class, constraints=@PropertyConstraints(upperLimit=200, required=false), javaDoc="Scheme Usage")
}, tableProperties=@TableProperties(compositeUnique1="+id"))
public class OslcScheme extends _OslcScheme {

    private static final long serialVersionUID = 1L;

}
