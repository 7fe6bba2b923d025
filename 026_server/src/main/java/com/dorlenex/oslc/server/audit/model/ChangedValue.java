/*
 * Records one changed property of an audit event as an OSLC local resource: a title plus the old
 * and new values as plain strings. AuditEvent's builder fills it through the setters, and the
 * annotated getters publish the fields under the audit namespace properties.
 */
package com.dorlenex.oslc.server.audit.model;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * Define a changed value
 */
@OslcNamespace(DorlenexAudit.NAMESPACE_URI)
@OslcResourceShape(title = "Changed Value Shape", describes = {DorlenexAudit.TYPE_CHANGED_VALUE})
public class ChangedValue extends AbstractResource {

    private String title;
    // Holds null when the builder was given a null old value, and the same holds for the new
    // value, so readers must allow null here.
    private String from;
    private String to;

    // The shape requires exactly one title, but only AuditEvent's builder checks that it is not
    // empty.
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

    @OslcPropertyDefinition(DorlenexAudit.PROPERTY_FROM)
    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @OslcPropertyDefinition(DorlenexAudit.PROPERTY_TO)
    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
