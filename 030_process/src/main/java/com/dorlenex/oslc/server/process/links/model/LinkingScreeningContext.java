/*
 * Extends the shared linking context with a linking resource held as a plain string and a service
 * provider URI, both exposed as OSLC properties. The four-argument constructor sets the linking
 * type, the optional configuration and the service provider, leaving the linking resource for the
 * setter.
 */
package com.dorlenex.oslc.server.process.links.model;

import com.dorlenex.oslc.server.RequestParameters;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://www.dorlenex.com/ns/process#")
@OslcResourceShape(title = "Screening Linking Resource Shape", describes = "http://www.dorlenex.com/ns/process#LinkingScreeningContext")
public class LinkingScreeningContext extends AbstractLinkingContext {

    private String linkingResource;
    private URI serviceProvider;

    public LinkingScreeningContext() {
    }

    public LinkingScreeningContext(URI linkingType, URI serviceProvider, URI configuration, String configurationTitle) {
        // The superclass constructor runs first, so linkingType goes to requireNonNull before
        // serviceProvider does; the service provider is labelled "remoteServiceProvider" in that
        // call, not by its field name.
        super(linkingType, configuration, configurationTitle);
        this.serviceProvider = RequestParameters.requireNonNull(serviceProvider, "remoteServiceProvider");
    }

    @OslcPropertyDefinition("http://www.dorlenex.com/ns/process#linkingResource")
    @OslcValueType(ValueType.String)
    public String getLinkingResource() {
        return this.linkingResource;
    }

    public void setLinkingResource(String linkingResource) {
        this.linkingResource = linkingResource;
    }

    @OslcPropertyDefinition("http://open-services.net/ns/core#serviceProvider")
    @OslcValueType(ValueType.Resource)
    public URI getServiceProvider() {
        return serviceProvider;
    }

    public void setServiceProvider(URI serviceProvider) {
        this.serviceProvider = serviceProvider;
    }
}
