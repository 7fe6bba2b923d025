/*
 * Declares the persisted record tying a container to a scheme through one required string "id" of
 * at most 200 characters. The composite unique key on the container reference permits at most one
 * such row per container.
 */
package com.dorlenex.oslc.app.wc.server.process.db;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.WTObject;
import wt.inf.container.WTContained;

@GenAsPersistable(superClass = WTObject.class, interfaces = WTContained.class, properties = { @GeneratedProperty(name = "id", type = String.class, constraints = @PropertyConstraints(upperLimit = 200, required = true), javaDoc = "Scheme Identifier") }, tableProperties = @TableProperties(compositeUnique1 = "+containerReference.key.id"))
public class OslcSchemeProject extends _OslcSchemeProject {

    private static final long serialVersionUID = 1L;

}
