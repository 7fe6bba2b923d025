/*
 * Carries a linking type and a list of linking resources kept as plain strings rather than links,
 * published as a String-valued RDF Seq. Values are appended one at a time, replaced wholesale or
 * removed by value, and isEmpty reports whether any remain.
 */
package com.dorlenex.oslc.server.process.links.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRdfCollectionType;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://www.dorlenex.com/ns/process#")
@OslcResourceShape(title = "Linking Raw Resources Shape", describes = "http://www.dorlenex.com/ns/process#LinkingRawResources")
public class LinkingRawResources extends AbstractResource {

    private URI linkingType;
    private List<String> linkingResources;

    @OslcPropertyDefinition("http://www.dorlenex.com/ns/process#linkingType")
    @OslcValueType(ValueType.Resource)
    public URI getLinkingType() {
        return this.linkingType;
    }

    public void setLinkingType(URI linkingType) {
        this.linkingType = linkingType;
    }

    /**
     * Return the linkingResource values as String URIs
     */
    @OslcName("linkingResource")
    @OslcPropertyDefinition("http://www.dorlenex.com/ns/process#linkingResource")
    @OslcTitle("Linking Resource")
    @OslcRdfCollectionType(collectionType = "Seq")
    @OslcValueType(ValueType.String)
    public String[] getLinkingResources() {
        return ResourceFields.get(this.linkingResources, String.class);
    }

    public void addLinkingResource(String linkingResource) {
        this.linkingResources = ResourceFields.add(this.linkingResources, linkingResource);
    }

    public void removeLinkingResource(String... linkingResources) {
        // Removes every occurrence of each given string by equals, so matching is exact: with the
        // list [a, b, a], removeLinkingResource("a") leaves [b], while "a/" would remove nothing.
        // A list that was never filled stays null and the call does nothing.
        if (this.linkingResources != null) {
            this.linkingResources.removeAll(Arrays.asList(linkingResources));
        }
    }

    public void setLinkingResources(String[] linkingResources) {
        this.linkingResources = ResourceFields.set(this.linkingResources, linkingResources);
    }

    public boolean isEmpty() {
        // True both before the first add and after removals have emptied the list.
        return this.linkingResources == null || this.linkingResources.isEmpty();
    }
}
