/*
 * Holds the two properties that the linking context resources share: a linking type URI and an
 * optional configuration link. Both are published as resource-valued OSLC properties. Subclasses
 * fill them either through the argument constructor or through the setters.
 */
package com.dorlenex.oslc.server.process.links.model;

import com.dorlenex.oslc.server.RequestParameters;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

abstract class AbstractLinkingContext extends AbstractResource {

    private URI linkingType;
    private Link configuration;

    /**
     * Leaves both fields null, so only the setters can fill them afterwards.
     */
    AbstractLinkingContext() {
    }

    AbstractLinkingContext(URI linkingType, URI configuration, String configurationTitle) {
        this.linkingType = RequestParameters.requireNonNull(linkingType, "linkingType");
        // A null configuration leaves the field null rather than creating a Link with no target,
        // so a title passed with a null configuration is dropped.
        if (configuration != null) {
            this.configuration = new Link(configuration, configurationTitle);
        }
    }

    @OslcPropertyDefinition("http://www.dorlenex.com/ns/process#linkingType")
    @OslcValueType(ValueType.Resource)
    public URI getLinkingType() {
        return this.linkingType;
    }

    public void setLinkingType(URI linkingType) {
        this.linkingType = linkingType;
    }

    @OslcPropertyDefinition("http://open-services.net/ns/config#configuration")
    @OslcValueType(ValueType.Resource)
    public Link getConfiguration() {
        return this.configuration;
    }

    public void setConfiguration(Link configuration) {
        this.configuration = configuration;
    }
}
