/*
 * Pairs a compact representation of a linking resource with optional feedback as one OSLC
 * resource. The constructors chain down to the two-argument form, so every part not passed in is
 * null.
 */
package com.dorlenex.oslc.server.process.links.model;

import com.dorlenex.oslc.server.model.Feedback;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://www.dorlenex.com/ns/process#")
@OslcResourceShape(title = "Linking Scope Validation Resource Shape", describes = "http://www.dorlenex.com/ns/process#LinkingScopeValidation")
public class LinkingScopeValidation extends AbstractResource {

    private Feedback feedback;
    private Compact compact;

    /**
     * Either argument may be null; nothing here checks them.
     */
    public LinkingScopeValidation(Compact compact, Feedback feedback) {
        this.feedback = feedback;
        this.compact = compact;
    }

    public LinkingScopeValidation(Compact compact) {
        this(compact, null);
    }

    public LinkingScopeValidation() {
        // Chains through the one-argument constructor, leaving both fields null.
        this(null);
    }

    @OslcPropertyDefinition("http://www.dorlenex.com/ns/feedback#feedback")
    @OslcValueType(ValueType.LocalResource)
    public Feedback getFeedback() {
        return this.feedback;
    }

    public void setFeedback(Feedback feedback) {
        this.feedback = feedback;
    }

    /**
     * The compact field is published under the linkingResource property as a local resource, so
     * its getter and setter carry that property name rather than the field's.
     */
    @OslcPropertyDefinition("http://www.dorlenex.com/ns/process#linkingResource")
    @OslcValueType(ValueType.LocalResource)
    public Compact getLinkingResource() {
        return this.compact;
    }

    public void setLinkingResource(Compact compact) {
        this.compact = compact;
    }
}
