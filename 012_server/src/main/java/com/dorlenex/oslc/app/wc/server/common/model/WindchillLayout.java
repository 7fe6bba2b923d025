/*
 * Carries an ordered list of OSLC Property definitions plus a simplifiedCreation flag, and its Lyo
 * annotations shape how both are serialized. Properties enter one at a time through addProperty or
 * all at once through setProperties. getProperties hands out an array snapshot of the list.
 */
package com.dorlenex.oslc.app.wc.server.common.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRange;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRdfCollectionType;
import org.eclipse.lyo.oslc4j.core.annotation.OslcReadOnly;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Property;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * An OSLC {@link AbstractResource} describing a layout.
 */
@OslcNamespace("http://namespaces.dorlenex.com/windchill/core#")
@OslcResourceShape(title = "Windchill Layout", describes = "http://namespaces.dorlenex.com/windchill/core#WindchillLayout")
public final class WindchillLayout extends AbstractResource {

	/**
	 * Backing list kept in insertion order, which the Seq collection type on getProperties carries
	 * into the RDF output.
	 */
	private final List<Property> properties = new ArrayList<>();
	/**
	 * Defaults to false, but the setter accepts null, so readers of isSimplifiedCreation must
	 * handle a null Boolean.
	 */
	private Boolean simplifiedCreation = false;
	
	public WindchillLayout() {
	}

	public WindchillLayout(final URI about) {
		super(about);
	}

	/**
	 * Ignores a null property, so this path never adds a null entry to the list.
	 */
	public void addProperty(final Property property) {
		if (property != null) {
			this.properties.add(property);
		}
	}

	@OslcDescription("The properties that are allowed or required by this layout")
	@OslcName("property")
	@OslcPropertyDefinition("http://open-services.net/ns/core#property")
	@OslcRange("http://open-services.net/ns/core#Property")
	@OslcReadOnly
	@OslcRepresentation(Representation.Inline)
	@OslcTitle("Properties")
	@OslcValueShape("layout/property")
	@OslcValueType(ValueType.LocalResource)
	@OslcRdfCollectionType(collectionType = "Seq")
	public Property[] getProperties() {
		// Builds a new array on each call, so changing the returned array does not change the
		// layout's list.
		return this.properties.toArray(new Property[this.properties.size()]);
	}

	/**
	 * Replaces the whole list, and a null array leaves it empty. Unlike addProperty, null elements
	 * inside the array are added as they are.
	 */
	public void setProperties(final Property[] properties) {
		this.properties.clear();
		if (properties != null) {
			for (final Property prop : properties) {
				this.properties.add(prop);
			}
		}
	}
	
	@OslcDescription("The mode used for creation dialog")
	@OslcName("simplifiedCreation")
	@OslcReadOnly
	@OslcTitle("Simplified Creation Dialog")
	@OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/process#simplifiedCreation")
	public Boolean isSimplifiedCreation() {
		return simplifiedCreation;
	}

	public void setSimplifiedCreation(final Boolean value) {
		this.simplifiedCreation = value;
	}

}
