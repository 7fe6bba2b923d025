/*
 * Wraps a group of project area associations as the process namespace links resource, serialized
 * with its members inline as local resources under the links property. The associations live in a
 * Set, so equal entries collapse to one, and the array accessors convert through ResourceFields.
 */
package com.dorlenex.oslc.app.jazz.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.util.Set;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace(JazzProcess.NAMESPACE_URI)
@OslcResourceShape(title = "Project Area Associations", describes = JazzProcess.TYPE_LINKS)
@OslcName("links")
public class ProjectAreaAssociations extends AbstractResource {

    /**
     * Null until the first set or add call.
     */
    private Set<ProjectAreaAssociation> associations;

    public ProjectAreaAssociations() {
    }

    public ProjectAreaAssociations(ProjectAreaAssociation[] associations) {
        // Goes through setAssociations so that building from an array and later replacement share
        // one conversion path.
        setAssociations(associations);
    }

    @OslcPropertyDefinition(JazzProcess.PROPERTY_LINKS)
    @OslcName("links")
    @OslcValueType(ValueType.LocalResource)
    @OslcRepresentation(Representation.Inline)
    public ProjectAreaAssociation[] getAssociations() {
        return ResourceFields.get(associations, ProjectAreaAssociation.class);
    }

    public void setAssociations(ProjectAreaAssociation[] associations) {
        this.associations = ResourceFields.set(this.associations, associations);
    }

    public void addAssociation(ProjectAreaAssociation association) {
        // Like the setter, stores the helper's returned set back into the field, which starts
        // null.
        associations = ResourceFields.add(associations, association);
    }

}
