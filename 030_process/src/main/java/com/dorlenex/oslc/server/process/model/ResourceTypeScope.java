/*
 * Groups references to one or more resource types with the link types that apply to them,
 * serialised as an OSLC resource. Link types are added one at a time or set in bulk. isEmpty lets
 * callers skip a scope that ended up with no link types.
 */
package com.dorlenex.oslc.server.process.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.util.Collection;
import java.util.List;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://www.process-vendor.example/ns/process#")
@OslcResourceShape(describes = "http://www.process-vendor.example/ns/process#ResourceTypeScope", title = "Resource Type Scope")
public class ResourceTypeScope extends AbstractResource {

    /**
     * Resource types are emitted as references to other resources, while link types are embedded
     * inline as local resources.
     */
    private List<Link> resourceTypes;
    private List<LinkType> linkTypes;

    @OslcName("resourceType")
    @OslcPropertyDefinition("http://open-services.net/ns/core#resourceType")
    @OslcTitle("Resource Types")
    @OslcValueType(ValueType.Resource)
    @OslcRepresentation(Representation.Reference)
    @OslcOccurs(Occurs.OneOrMany)
    @OslcDescription("The suggested resource type")
    public Collection<Link> getResourceTypes() {
        return ResourceFields.get(resourceTypes);
    }

    public void setResourceTypes(Collection<Link> resourceTypes) {
        this.resourceTypes = ResourceFields.set(this.resourceTypes, resourceTypes);
    }

    @OslcName("linkType")
    @OslcPropertyDefinition("http://www.process-vendor.example/ns/process#linkType")
    @OslcTitle("LinkTypes")
    @OslcValueType(ValueType.LocalResource)
    @OslcRepresentation(Representation.Inline)
    public LinkType[] getLinkTypes() {
        return ResourceFields.get(linkTypes, LinkType.class);
    }

    /**
     * Appends a single link type. The result of ResourceFields.add is assigned back because the
     * field has no initial list.
     */
    public void addLinkType(LinkType linkType) {
        this.linkTypes = ResourceFields.add(linkTypes, linkType);
    }

    /**
     * Only link types are checked, so a scope that has resource types but no link types still
     * counts as empty.
     */
    public boolean isEmpty() {
        return (this.linkTypes == null || this.linkTypes.isEmpty());
    }

    public void setLinkTypes(LinkType[] linkTypes) {
        this.linkTypes = ResourceFields.set(this.linkTypes, linkTypes);
    }

}
