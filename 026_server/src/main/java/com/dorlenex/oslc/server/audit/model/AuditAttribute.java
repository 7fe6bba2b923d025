/*
 * Holds one named string attribute of an audit event as an OSLC resource: a title naming the
 * attribute and a value, both plain strings stored by the setters and read by the serializer
 * through the annotated getters.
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
 * Define a named attribute of an audit event
 */
@OslcNamespace(DorlenexAudit.NAMESPACE_URI)
@OslcResourceShape(title = "Audit Attribute Shape", describes = {DorlenexAudit.TYPE_AUDIT_ATTRIBUTE})
public class AuditAttribute extends AbstractResource {

    // The builder requires a non-empty title. The value is the toString() of the given object, or
    // null.
    private String title;
    // The shape only names the property of this value; unlike the title, it carries no occurs or
    // value-type annotation.
    private String value;

    // The shape declares exactly one title of XML-literal type, but the getter returns the field
    // unchanged, so nothing in this class makes sure it is set.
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

    @OslcPropertyDefinition(DorlenexAudit.PROPERTY_VALUE)
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
