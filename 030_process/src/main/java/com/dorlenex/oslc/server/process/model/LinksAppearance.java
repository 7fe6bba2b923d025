/*
 * Describes how links are shown, as an ordered list of link attributes plus a disabled flag,
 * serialised as an OSLC resource. The static attribute methods open a Builder, which starts a
 * first attribute right away. Chained property, tag and icon calls then fill the most recently
 * started attribute. build produces an enabled appearance. The public constructors create an
 * appearance with no attributes, optionally disabled.
 */
package com.dorlenex.oslc.server.process.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRdfCollectionType;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * Represents links appearance.
 */
@OslcNamespace("http://www.process-vendor.example/ns/process#")
@OslcResourceShape(describes = "http://www.process-vendor.example/ns/process#LinksAppearance", title = "Links Appearance Resource Shape")
public class LinksAppearance extends AbstractResource {

    /**
     * The builder always has a current attribute. property, tag and icon apply to the most
     * recently started attribute, and each attribute call appends a new one in call order.
     */
    public static class Builder {
        private final List<LinkAttribute> attributes = new ArrayList<>();
        private LinkAttribute currentAttribute;

        /**
         * Private, so a builder can only start through the static attribute methods. This ensures
         * currentAttribute is set before property, tag or icon runs.
         */
        private Builder(String attributeTitle, String comment) {
            attribute(attributeTitle, comment);
        }

        public Builder property(String property) {
            this.currentAttribute.addProperty(property);
            return this;
        }

        public Builder tag(String identifier, String source, String label) {
            this.currentAttribute.tag(identifier, source, label);
            return this;
        }

        public Builder icon(String identifier, URI source, String label) {
            this.currentAttribute.icon(identifier, source, label);
            return this;
        }

        public Builder attribute(String title, String comment) {
            this.currentAttribute = new LinkAttribute();
            this.currentAttribute.setTitle(title);
            this.currentAttribute.setComment(comment);
            this.attributes.add(this.currentAttribute);
            return this;
        }

        public Builder attribute(String title) {
            return attribute(title, null);
        }

        /**
         * Hands over the builder's own list without copying and always builds an enabled
         * appearance. Calls made on the builder after build still change that list.
         */
        public LinksAppearance build() {
            return new LinksAppearance(this.attributes, false);
        }
    }

    public static Builder attribute(String title, String comment) {
        return new Builder(title, comment);
    }

    public static Builder attribute(String title) {
        return attribute(title, null);
    }

    private List<LinkAttribute> attributes;
    private boolean disabled;

    private LinksAppearance(List<LinkAttribute> attributes, boolean disabled) {
        this.attributes = attributes;
        this.disabled = disabled;
    }

    /**
     * Leaves attributes null, unlike build, which always supplies at least one attribute.
     */
    public LinksAppearance(boolean disabled) {
        this.disabled = disabled;
    }

    public LinksAppearance() {
        this(false);
    }

    @OslcTitle("Disabled")
    @OslcPropertyDefinition("http://www.process-vendor.example/ns/process#disabled")
    @OslcDescription("Whether or not links appearance is disabled")
    @OslcValueType(ValueType.Boolean)
    @OslcOccurs(Occurs.ExactlyOne)
    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Serialised as an RDF Seq, so the order in which the builder appended attributes is kept.
     */
    @OslcTitle("Attribute")
    @OslcName("linkAttribute")
    @OslcPropertyDefinition("http://www.process-vendor.example/ns/process#linkAttribute")
    @OslcDescription("The links appearance attributes")
    @OslcRepresentation(Representation.Inline)
    @OslcValueType(ValueType.LocalResource)
    @OslcOccurs(Occurs.ZeroOrMany)
    @OslcRdfCollectionType(collectionType = "Seq")
    public LinkAttribute[] getAttributes() {
        return ResourceFields.get(attributes, LinkAttribute.class);
    }

    public void setAttributes(LinkAttribute[] attributes) {
        this.attributes = ResourceFields.set(this.attributes, attributes);
    }

}
