/*
 * Defines a tag or icon decorator that a link attribute shows for one identifier value. The two
 * static factories follow the same steps. They differ only in the rdf:type they add and in whether
 * the source is a string or a URI.
 */
package com.dorlenex.oslc.server.process.model;

import com.dorlenex.oslc.core.model.Dcterms;
import com.dorlenex.oslc.core.model.Resources;

import java.net.URI;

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

@OslcNamespace("http://www.dorlenex.com/ns/process#")
@OslcResourceShape(title = "Link Decorator Resource Shape", describes = "http://www.dorlenex.com/ns/process#LinkDecorator")
public class LinkDecorator extends AbstractResource {

	/**
	 * The source is not a declared field. It is stored as an extended property under the dcterms
	 * source name, so it is written out beside the declared properties without a getter, and the
	 * added type marks the decorator as a tag.
	 */
	public static LinkDecorator tag(String identifier, String source, String label) {
		LinkDecorator decorator = new LinkDecorator();
		Resources.setExtendedProperty(decorator, Dcterms.qname("http://purl.org/dc/terms/source"), source);
		decorator.addType(URI.create("http://www.dorlenex.com/ns/process#TagLinkDecorator"));
		decorator.setIdentifier(identifier);
		decorator.setLabel(label);
		return decorator;
	}

	/**
	 * Follows the same steps as tag, but the source is a URI and the added type is
	 * IconLinkDecorator.
	 */
	public static LinkDecorator icon(String identifier, URI source, String label) {
		LinkDecorator decorator = new LinkDecorator();
		Resources.setExtendedProperty(decorator, Dcterms.qname("http://purl.org/dc/terms/source"), source);
		decorator.addType(URI.create("http://www.dorlenex.com/ns/process#IconLinkDecorator"));
		decorator.setIdentifier(identifier);
		decorator.setLabel(label);
		return decorator;
	}

	/**
	 * These are the only declared fields; the type and the source live in the resource's type list
	 * and its extended properties.
	 */
	private String identifier;
	private String label;

	@OslcTitle("Identifier")
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcValueType(ValueType.String)
	@OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
	@OslcDescription("The value that the corresponding attibute must have to apply this decorator")
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	@OslcTitle("Label")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcValueType(ValueType.String)
	@OslcPropertyDefinition("http://open-services.net/ns/core#label")
	@OslcDescription("The alias of this decorator")
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
