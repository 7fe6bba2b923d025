/*
 * Describes one native link type as an OSLC resource with an identifier, a title and an optional
 * description, each mapped to a Dublin Core term. The getter annotations form the resource shape:
 * identifier and title occur exactly once, description zero or one times, and identifier is marked
 * read-only. Getters and setters only read and write the fields, with no checks.
 */
package com.dorlenex.oslc.server.process.scheme.model;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcReadOnly;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * A Process native link type.
 */
@OslcNamespace("http://www.dorlenex.com/ns/process/scheme#")
@OslcResourceShape(title = "Native Link Type Resource Shape", describes = { "http://www.dorlenex.com/ns/process/scheme#NativeLinkType" })
public class NativeLinkType extends AbstractResource {

	// Read-only applies to the published shape only; setIdentifier still lets Java code change it.
	private String identifier;
	private String title;
	private String description;

	/**
	 * Gets identifier.
	 * 
	 * @return an identifier
	 */
	@OslcReadOnly
	@OslcTitle("Identifier")
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
	@OslcDescription("The native link identifier")
	public String getIdentifier() {
		// Returns null until setIdentifier runs, even though the shape requires exactly one value.
		return identifier;
	}

	/**
	 * Sets identifier.
	 * 
	 * @param identifier an identifier
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Gets title.
	 * 
	 * @return a title
	 */
	@OslcTitle("Title")
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcPropertyDefinition("http://purl.org/dc/terms/title")
	@OslcDescription("The native link title")
	@OslcValueType(ValueType.String)
	public String getTitle() {
		// Also null until set, despite the exactly-one occurrence.
		return title;
	}

	/**
	 * Sets title.
	 * 
	 * @param title the title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Gets description.
	 * 
	 * @return the description
	 */
	@OslcTitle("Description")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcPropertyDefinition("http://purl.org/dc/terms/description")
	@OslcDescription("The native link description")
	@OslcValueType(ValueType.String)
	public String getDescription() {
		// Null here is allowed by the shape, since description may be absent.
		return description;
	}

	/**
	 * Sets description.
	 * 
	 * @param description the description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

}
