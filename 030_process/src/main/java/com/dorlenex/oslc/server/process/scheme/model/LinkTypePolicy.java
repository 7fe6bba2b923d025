package com.dorlenex.oslc.server.process.scheme.model;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * A policy associated with a particular source resource type and link type.
 */
@OslcNamespace("http://www.dorlenex.com/ns/process/scheme#")
@OslcResourceShape(title = "Link Type Policy Resource Shape", describes = { "http://www.dorlenex.com/ns/process/scheme#LinkTypePolicy" })
public class LinkTypePolicy extends LinkingPolicy {

	// Both links are required exactly once and are written as references. The setters expect Link
	// values that point at resources, not inline content.
	private Link sourceRange;
	private Link linkType;

	/**
	 * Gets link type.
	 * 
	 * @return the type. The returned link is a reference.
	 */
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcValueType(ValueType.Resource)
	@OslcRepresentation(Representation.Reference)
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process#linkType")
	public Link getLinkType() {
		// This property uses the process namespace, not the scheme namespace declared on the class
		// and used by the inherited flags.
		return linkType;
	}

	/**
	 * Sets link type.
	 * 
	 * @param linkType the type. The specified link must be a resource reference.
	 */
	public void setLinkType(Link linkType) {
		this.linkType = linkType;
	}

	/**
	 * Gets source range.
	 * 
	 * @return the range. The returned link is a reference.
	 */
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcValueType(ValueType.Resource)
	@OslcRepresentation(Representation.Reference)
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process#sourceRange")
	public Link getSourceRange() {
		// Together with the link type, this identifies which links the policy governs. A policy
		// with either left null does not meet its shape.
		return sourceRange;
	}

	/**
	 * Sets source range.
	 * 
	 * @param sourceRange the range. The specified link must be a resource reference.
	 */
	public void setSourceRange(Link sourceRange) {
		this.sourceRange = sourceRange;
	}

}
