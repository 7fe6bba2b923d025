package com.dorlenex.oslc.server.process.scheme.model;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * Represents a mapping between a Process native link type and its equivalent
 * link type in OSLC world.
 */
@OslcNamespace("http://www.dorlenex.com/ns/process/scheme#")
@OslcResourceShape(title = "Native Link Type Mapping Resource Shape", describes = { "http://www.dorlenex.com/ns/process/scheme#NativeLinkTypeMapping" })
public class NativeLinkTypeMapping extends AbstractResource {

	// Uses the same Dublin Core identifier term as NativeLinkType, so a mapping and a native link
	// type can be matched by this value.
	private String identifier;
	private URI linkType;

	/**
	 * Gets the native link type identifier.
	 * 
	 * @return the Process identifier
	 */
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcValueType(ValueType.String)
	@OslcDescription("The native link type identifier.")
	@OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Sets the native link type identifier.
	 * 
	 * @param identifier the identifier
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Gets OSLC link type property URI.
	 * 
	 * @return the link type URI
	 */
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcValueType(ValueType.Resource)
	@OslcRepresentation(Representation.Reference)
	@OslcDescription("The OSLC link type property definition.")
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process#linkType")
	public URI getLinkType() {
		// Held as a URI but written as a resource reference, under the same link type predicate
		// that LinkTypePolicy uses.
		return linkType;
	}

	/**
	 * Sets the OSLC link type property definition.
	 * 
	 * @param linkType the link type property URI
	 */
	public void setLinkType(URI linkType) {
		this.linkType = linkType;
	}

}
