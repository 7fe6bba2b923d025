package com.dorlenex.oslc.server.process.model;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * A dialog or query usage (see {@link com.dorlenex.oslc.core.process.model.Usage}): the resource URI is the usage URI
 * and the title its label in the current locales.
 */
@OslcNamespace("http://www.dorlenex.com/ns/process#")
@OslcResourceShape(title = "Usage Resource Shape", describes = "http://www.dorlenex.com/ns/process#Usage")
public class Usage extends AbstractResource {

	private String title;

	public Usage() {
		// nothing
	}

	@OslcPropertyDefinition("http://purl.org/dc/terms/title")
	@OslcValueType(ValueType.XMLLiteral)
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
