/*
 * Adds a single linkingResource property to the shared linking type and configuration. It is held
 * as a Link, so it carries a target URI and, optionally, a title.
 */
package com.dorlenex.oslc.server.process.links.model;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://www.dorlenex.com/ns/process#")
@OslcResourceShape(title = "Linking Resource Shape", describes = "http://www.dorlenex.com/ns/process#LinkingContext")
public class LinkingContext extends AbstractLinkingContext {

    /**
     * Stays null until setLinkingResource is called; only the implicit no-argument constructor
     * exists here, so the inherited linkingType also starts unset.
     */
    private Link linkingResource;

    @OslcPropertyDefinition("http://www.dorlenex.com/ns/process#linkingResource")
    @OslcValueType(ValueType.Resource)
    public Link getLinkingResource() {
        return this.linkingResource;
    }

    public void setLinkingResource(Link linkingResource) {
        this.linkingResource = linkingResource;
    }
}
