/*
 * Models a version resource as an annotated bean with two properties: an identifier string and a
 * link to the resource it versions. Both map onto Dublin Core terms URIs written inline. oslc4j
 * reads the annotations on the getters to build the resource shape registered for the version
 * resource type in the configuration namespace.
 */
package com.dorlenex.oslc.domain.config.model;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRange;
import org.eclipse.lyo.oslc4j.core.annotation.OslcReadOnly;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace(OslcConfig.NAMESPACE_URI)
@OslcResourceShape(title = "VersionResource Resource Shape",
        describes = OslcConfig.TYPE_VERSION_RESOURCE)
public class VersionResource extends AbstractResource {
    /**
     * Both fields are plain values with no collection wrapping, so each setter simply replaces the
     * previous value and stores null as given.
     */
    private String identifier;
    private URI isVersionOf;

    public VersionResource() {
        super();
    }

    @OslcDescription("A unique identifier for a resource. Assigned by the service provider when a resource is created. Not intended for end-user display.")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
    @OslcReadOnly
    @OslcValueType(ValueType.String)
    @OslcTitle("Identifier")
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * The range names the version resource type itself, so the target is declared as another
     * version resource, and exactly one value is expected.
     */
    @OslcDescription("Indicates the resource of which this is a version.")
    @OslcPropertyDefinition("http://purl.org/dc/terms/isVersionOf")
    @OslcTitle("Version of Resource")
    @OslcName("isVersionOf")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcReadOnly
    @OslcValueType(ValueType.Resource)
    @OslcRepresentation(Representation.Reference)
    @OslcRange(OslcConfig.TYPE_VERSION_RESOURCE)
    public URI getIsVersionOf() {
        return isVersionOf;
    }

    public void setIsVersionOf(URI isVersionOf) {
        this.isVersionOf = isVersionOf;
    }
}
