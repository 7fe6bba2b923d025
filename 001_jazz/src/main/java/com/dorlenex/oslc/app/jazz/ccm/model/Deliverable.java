/*
 * Maps an rtc_cm:Deliverable to and from RDF through Lyo OSLC4J: the annotations on each getter
 * define the resource shape and the property URI a value is read from or written to, while the
 * plain fields only hold values. Title and description are XHTML literals, the identifier is
 * marked read-only in the shape, and the configuration is kept as a Link that either setter
 * overload can fill.
 */
package com.dorlenex.oslc.app.jazz.ccm.model;

import com.dorlenex.oslc.domain.config.model.OslcConfig;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRange;
import org.eclipse.lyo.oslc4j.core.annotation.OslcReadOnly;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * A deliverable (a release or version, rtc_cm:Deliverable) that change requests are found in or
 * planned for. Its configuration is the (global) configuration the deliverable is based on; the
 * configuration lists the deliverable back through rtc_cm:deliverable.
 */
@OslcNamespace(RtcCm.NAMESPACE_URI)
@OslcResourceShape(title = "Deliverable Resource Shape", describes = RtcCm.TYPE_DELIVERABLE)
@OslcName("Deliverable")
public class Deliverable extends AbstractResource {

    private String title;
    private String description;
    private String identifier;
    /**
     * Kept as a Link rather than a bare URI so that a label can travel with the target; null means
     * the deliverable has no configuration.
     */
    private Link configuration;

    /**
     * Lyo creates resources through the no-argument constructor when reading RDF, so it must stay
     * public.
     */
    public Deliverable() {
        super();
    }

    /**
     * The about URI becomes the subject of every property written for this deliverable.
     */
    public Deliverable(URI about) {
        super(about);
    }

    /**
     * Exactly one title is required by the shape, and as an XMLLiteral the string is XHTML markup,
     * not plain text.
     */
    @OslcDescription("Title (reference: Dublin Core) or often a single line summary of the resource represented as rich text in XHTML content.")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcPropertyDefinition("http://purl.org/dc/terms/title")
    @OslcTitle("Title")
    @OslcValueType(ValueType.XMLLiteral)
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * With no occurrence annotation, the description is optional in the shape.
     */
    @OslcDescription("Descriptive text (reference: Dublin Core) about resource represented as rich text in XHTML content.")
    @OslcPropertyDefinition("http://purl.org/dc/terms/description")
    @OslcTitle("Description")
    @OslcValueType(ValueType.XMLLiteral)
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The read-only mark applies to the shape only; the setter below does not check it.
     */
    @OslcDescription("A unique identifier for a resource. Assigned by the service provider when a resource is created. Not intended for end-user display.")
    @OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
    @OslcReadOnly
    @OslcTitle("Identifier")
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Null when the deliverable is not mapped to any configuration.
     */
    @OslcDescription("The configuration the deliverable is based on.")
    @OslcPropertyDefinition(OslcConfig.PROPERTY_CONFIGURATION)
    @OslcRange(OslcConfig.TYPE_CONFIGURATION)
    @OslcTitle("Configuration")
    public Link getConfiguration() {
        return configuration;
    }

    /**
     * A call with a bare null literal does not compile, because it matches both overloads; cast it
     * to Link or URI.
     */
    public void setConfiguration(Link configuration) {
        this.configuration = configuration;
    }

    /**
     * Sets the configuration from its URI alone (a link without label); null clears it.
     */
    public void setConfiguration(URI configuration) {
        // A non-null URI becomes a Link with no label, for example new Link(uri), so any label set
        // earlier is dropped.
        this.configuration = (configuration == null) ? null : new Link(configuration);
    }
}
