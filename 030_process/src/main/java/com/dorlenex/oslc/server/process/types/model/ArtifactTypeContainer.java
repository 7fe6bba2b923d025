/*
 * Describes an artifact type container as an OSLC resource whose published shape has exactly two
 * Dublin Core properties: a read-only identifier and a title. Plain fields hold the values, and
 * the Lyo annotations on the getters carry the shape metadata.
 */
package com.dorlenex.oslc.server.process.types.model;

import java.text.MessageFormat;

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

@OslcNamespace("http://www.tool-vendor.example/ns/process/types#")
@OslcResourceShape(title = "Artifact Type Container Shape", describes = "http://www.tool-vendor.example/ns/process/types#ArtifactTypeContainer")
public class ArtifactTypeContainer extends AbstractResource {

	private String identifier;
	private String title;

	/**
	 * Read-only applies only to the published shape; the setter below still lets server code
	 * assign the identifier.
	 */
	@OslcReadOnly
	@OslcTitle("Identifier")
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
	@OslcDescription("The artifact type identifier")
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * The title is declared as an XML literal, so it may carry markup rather than plain text.
	 */
	@OslcTitle("Title")
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcPropertyDefinition("http://purl.org/dc/terms/title")
	@OslcDescription("The artifact type title")
	@OslcValueType(ValueType.XMLLiteral)
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		// Joins identifier and title with a pipe, for example "req|Requirement"; a field left
		// unset prints as "null".
		return MessageFormat.format("{0}|{1}", identifier, title);
	}
}
