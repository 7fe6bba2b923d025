/*
 * Pairs one link type with the ordered list of links of that type, as LinkSet.of builds them. The
 * type is serialized inline as a local resource that must occur exactly once, and the links are
 * serialized as an RDF Seq, which keeps their order.
 */
package com.dorlenex.oslc.server.process.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.util.List;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRdfCollectionType;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://www.dorlenex.com/ns/process#")
@OslcResourceShape(title = "LinkedResources Resource Shape", describes = "http://www.dorlenex.com/ns/process#LinkedResources")
public class LinkedResources extends AbstractResource {

	/**
	 * Needs to be set before serialization, since the shape declares exactly one occurrence.
	 */
	private LinkType linkType;

	private List<Link> resources;

	public LinkedResources() {
		// empty constructor
	}

	/**
	 * Returns the link type.
	 */
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process#linkType")
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcValueType(ValueType.LocalResource)
	@OslcRepresentation(Representation.Inline)
	public LinkType getLinkType() {
		return linkType;
	}

	public void setLinkType(LinkType linkType) {
		this.linkType = linkType;
	}

	/**
	 * Returns the list of linked resources.
	 */
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process#resources")
	@OslcRdfCollectionType(collectionType = "Seq")
	public List<Link> getResources() {
		// Reads and writes go through ResourceFields, as LinkSet does for its linked resources.
		return ResourceFields.get(this.resources);
	}

	public void setResources(List<Link> resources) {
		this.resources = ResourceFields.set(this.resources, resources);
	}
}
