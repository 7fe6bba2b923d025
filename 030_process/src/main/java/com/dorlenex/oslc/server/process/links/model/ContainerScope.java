/*
 * Models one container in a linking scope: a service provider link plus the link types that apply
 * to it, exposed as an OSLC resource whose link types are written inline as an RDF Seq. The list
 * field starts null and is only created or replaced through ResourceFields. Callers therefore read
 * it through the array getter and test it with isEmpty.
 */
package com.dorlenex.oslc.server.process.links.model;

import com.dorlenex.oslc.core.model.ResourceFields;
import com.dorlenex.oslc.server.process.model.LinkType;

import java.util.List;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRdfCollectionType;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://www.dorlenex.com/ns/process#")
@OslcResourceShape(title = "Container Scope Resource Shape", describes = "http://www.dorlenex.com/ns/process#ContainerScope")
public class ContainerScope extends AbstractResource {
    private Link serviceProvider;
    private List<LinkType> linkTypes;
    
    @OslcName("serviceProvider")
    @OslcTitle("ServiceProvider")
    @OslcPropertyDefinition("http://open-services.net/ns/core#serviceProvider")
    public Link getServiceProvider() {
        return serviceProvider;
    }

    public void setServiceProvider(Link serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @OslcName("linkType")
    @OslcTitle("LinkTypes")
    @OslcRepresentation(Representation.Inline)
    @OslcRdfCollectionType(collectionType = "Seq")
    @OslcValueType(ValueType.LocalResource)
    @OslcPropertyDefinition("http://www.dorlenex.com/ns/process#linkType")
    public LinkType[] getLinkTypes() {
        return ResourceFields.get(linkTypes, LinkType.class);
    }

    public void addLinkType(LinkType linkType) {
        // Reassigns the field with the result of ResourceFields.add, so the list may be created on
        // the first call; keep the assignment when changing this line.
        this.linkTypes = ResourceFields.add(this.linkTypes, linkType);
    }

    public boolean isEmpty() {
        // Treats a never-filled list (null) and an emptied list alike, so a scope with no
        // addLinkType or setLinkTypes call reports true.
        return this.linkTypes == null || this.linkTypes.isEmpty();
    }
    
    public void setLinkTypes(LinkType[] linkTypes) {
        this.linkTypes = ResourceFields.set(this.linkTypes, linkTypes);
    }
}
