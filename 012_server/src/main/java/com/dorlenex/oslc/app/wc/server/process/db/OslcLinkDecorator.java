package com.dorlenex.oslc.app.wc.server.process.db;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.WTObject;

/**
 * Class storing link decorators per link attribute
 * 
 */
@GenAsPersistable(superClass = WTObject.class,

		properties = {

				@GeneratedProperty(name = "attributeId", type = Long.class, javaDoc = "Link Attribute Identifier",
						constraints = @PropertyConstraints(required = true)),

				@GeneratedProperty(name = "identifier", type = String.class, javaDoc = "Link Attribute Decorator Identifier",
						constraints = @PropertyConstraints(upperLimit = 200, required = true)),

				@GeneratedProperty(name = "decoratorType", type = String.class, javaDoc = "Link Attribute Decorator Type",
						constraints = @PropertyConstraints(upperLimit = 200, required = true)),

				@GeneratedProperty(name = "source", type = String.class, javaDoc = "Link Attribute Decorator Source",
						constraints = @PropertyConstraints(upperLimit = 4000, required = true)),

				@GeneratedProperty(name = "label", type = String.class, javaDoc = "Link Attribute Decorator Label",
						constraints = @PropertyConstraints(upperLimit = 200)) },

		tableProperties = @TableProperties(compositeIndex1 = "+attributeId"))

public class OslcLinkDecorator extends _OslcLinkDecorator {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1;

}
