/*
 * Extends AccessContextedResource with an optional projectArea link, so an implementing resource
 * exposes both an access context URI and a project area URI. Both are plain URIs; the annotations
 * tell Lyo how to describe projectArea in RDF and resource shapes.
 */
package com.dorlenex.oslc.app.wc.server.core.model;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcHidden;
import org.eclipse.lyo.oslc4j.core.annotation.OslcMemberProperty;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRange;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueShape;
import org.eclipse.lyo.oslc4j.core.model.Occurs;

public interface ProjectScopedResource extends AccessContextedResource {

    /**
     * Zero-or-one occurrence allows no value; the range and value shape type the link as a
     * ProjectArea, and it is shown, not treated as a member property.
     */
    @OslcDescription("The ProjectArea of a resource.")
    @OslcPropertyDefinition("http://jazz.net/ns/process#projectArea")
    @OslcName("projectArea")
    @OslcRange("http://jazz.net/ns/process#ProjectArea")
    @OslcTitle("ProjectArea")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcValueShape("http://jazz.net/ns/process/shapes/ProjectArea")
    @OslcHidden(false)
    @OslcMemberProperty(false)
    public URI getProjectArea();

    /**
     * Setter counterpart for the value that getProjectArea returns.
     */
    public void setProjectArea(URI projectArea);

}
