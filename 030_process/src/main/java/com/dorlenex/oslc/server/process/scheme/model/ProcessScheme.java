/*
 * An OSLC resource that describes one process scheme, which Lyo OSLC4J maps to and from RDF
 * through the annotated getters. The identifier and title must each appear exactly once and the
 * description is optional. Usage and schemePolicy are carried as bare URIs. Apart from plain
 * get/set pairs, the only logic is isDefaultScheme, which derives a flag from the usage URI.
 */
package com.dorlenex.oslc.server.process.scheme.model;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://www.dorlenex.com/ns/process/scheme#")
@OslcResourceShape(
		title = "Process Scheme Resource Shape",
		describes = "http://www.dorlenex.com/ns/process/scheme#ProcessScheme")
public class ProcessScheme extends AbstractResource {

	private String identifier;
	private String title;
	private String description;
	private URI usage;

	private URI schemePolicy;

	public ProcessScheme() {
	}

	@OslcOccurs(Occurs.ExactlyOne)
	@OslcValueType(ValueType.String)
	@OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Unlike the identifier, which is a plain string, the title is typed as an XML literal, so its
	 * value is serialized as rdf:XMLLiteral.
	 */
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcValueType(ValueType.XMLLiteral)
	@OslcPropertyDefinition("http://purl.org/dc/terms/title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcValueType(ValueType.XMLLiteral)
	@OslcPropertyDefinition("http://purl.org/dc/terms/description")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * This property has no occurrence or value type annotations, so the shape leaves both to the
	 * framework's defaults.
	 */
	@OslcPropertyDefinition("http://open-services.net/ns/core#usage")
	public URI getUsage() {
		return usage;
	}

	public void setUsage(URI usage) {
		this.usage = usage;
	}

	/**
	 * Returns true only when usage equals the OSLC core "default" usage URI; a null usage or any
	 * other URI yields false. URI.equals compares parsed components, so a URI that differs only in
	 * its fragment also yields false.
	 */
	public boolean isDefaultScheme() {
		if (usage != null && URI.create("http://open-services.net/ns/core#default").equals(usage)) {
			return true;
		}
		return false;
	}
	
	/**
	 * The scheme policy is held as a URI reference rather than an embedded resource, so a reader
	 * must resolve it separately to see its content.
	 */
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process/scheme#schemePolicy")
	public URI getSchemePolicy() {
		return schemePolicy;
	}

	public void setSchemePolicy(URI schemePolicy) {
		this.schemePolicy = schemePolicy;
	}

}
