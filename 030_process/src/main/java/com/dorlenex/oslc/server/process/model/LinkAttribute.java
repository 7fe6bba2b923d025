/*
 * Describes one attribute of a link: a title, an optional comment, the local property names that
 * carry its values, and a sequence of decorators chosen by value. Properties and decorators are
 * held in lists and exposed as arrays through ResourceFields. Both can be grown one entry at a
 * time or replaced as a whole. The tag and icon methods create a decorator through the matching
 * LinkDecorator factory, append it and return it.
 */
package com.dorlenex.oslc.server.process.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.net.URI;
import java.util.List;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRdfCollectionType;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://www.dorlenex.com/ns/process#")
@OslcResourceShape(title = "Link Attribute Resource Shape", describes = "http://www.dorlenex.com/ns/process#LinkAttribute")
public class LinkAttribute extends AbstractResource {

	/**
	 * All four fields start null and stay so until a setter or an add method runs.
	 */
	private String title;
	private String comment;
	private List<String> properties;
	private List<LinkDecorator> decorators;

	@OslcTitle("Title")
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcValueType(ValueType.String)
	@OslcPropertyDefinition("http://purl.org/dc/terms/title")
	@OslcDescription("The attribute title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@OslcTitle("Comment")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcValueType(ValueType.String)
	@OslcPropertyDefinition("http://www.w3.org/2000/01/rdf-schema#comment")
	@OslcDescription("A configuration comment")
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@OslcName("property")
	@OslcTitle("Property")
	@OslcOccurs(Occurs.OneOrMany)
	@OslcValueType(ValueType.String)
	@OslcRdfCollectionType(collectionType = "Seq")
	@OslcPropertyDefinition("http://open-services.net/ns/core#property")
	@OslcDescription("The OSLC properties' (local) names where values for this attribute can be found")
	public String[] getProperties() {
		// Converts the list into an array through ResourceFields.get, passing String.class as the
		// element type.
		return ResourceFields.get(properties, String.class);
	}

	/**
	 * Appends one property name by reassigning the field to what ResourceFields.add returns,
	 * rather than changing the list in place here.
	 */
	public void addProperty(String property) {
		this.properties = ResourceFields.add(this.properties, property);
	}

	public void setProperties(String[] properties) {
		this.properties = ResourceFields.set(this.properties, properties);
	}

	@OslcTitle("Decorator")
	@OslcName("linkDecorator")
	@OslcOccurs(Occurs.ZeroOrMany)
	@OslcValueType(ValueType.LocalResource)
	@OslcRepresentation(Representation.Inline)
	@OslcRdfCollectionType(collectionType = "Seq")
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process#linkDecorator")
	@OslcDescription("The available decorators for this attribute")
	public LinkDecorator[] getDecorators() {
		return ResourceFields.get(decorators, LinkDecorator.class);
	}

	/**
	 * Builds a tag decorator whose source is a plain string and appends it to the decorators; the
	 * icon variant below takes the source as a URI instead.
	 */
	public LinkDecorator tag(String identifier, String source, String label) {
		LinkDecorator decorator = LinkDecorator.tag(identifier, source, label);
		decorators = ResourceFields.add(decorators, decorator);
		return decorator;
	}

	public LinkDecorator icon(String identifier, URI source, String label) {
		LinkDecorator decorator = LinkDecorator.icon(identifier, source, label);
		decorators = ResourceFields.add(decorators, decorator);
		return decorator;
	}

	/**
	 * Replaces the decorators from an array through ResourceFields.set, which receives the current
	 * list as well as the new values.
	 */
	public void setDecorators(LinkDecorator[] decorators) {
		this.decorators = ResourceFields.set(this.decorators, decorators);
	}

}
