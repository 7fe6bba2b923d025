/*
 * Applies the inherited dialog flags and usages to one specific link type, which it embeds inline.
 * Instances are collected inside an OutgoingLinkingPolicy.
 */
package com.dorlenex.oslc.server.process.types.model;

import com.dorlenex.oslc.server.process.model.LinkType;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace(DorlenexProcessTypes.NAMESPACE_URI)
@OslcResourceShape(
        title = "Link Type Policy Resource Shape",
        describes = { DorlenexProcessTypes.TYPE_LINK_TYPE_POLICY }
)
public class LinkTypePolicy extends DialogsPolicy {

    // Declared ExactlyOne in the shape but not enforced here, so callers must set it before the
    // policy is serialized.
    private LinkType linkType;

    // Defined in the process namespace, not DorlenexProcessTypes, and embeds the link type inline.
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcValueType(ValueType.LocalResource)
    @OslcRepresentation(Representation.Inline)
    @OslcPropertyDefinition("http://www.dorlenex.com/ns/process#linkType")
    public LinkType getLinkType() {
        return this.linkType;
    }

    public void setLinkType(LinkType linkType) {
        this.linkType = linkType;
    }

    @Override
    public String toString() {
        // String.valueOf prints "null" instead of throwing when no link type is set, and otherwise
        // uses the LinkType's own string form.
        return String.valueOf(this.linkType);
    }
}
