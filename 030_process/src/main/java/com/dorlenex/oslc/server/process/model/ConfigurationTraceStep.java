package com.dorlenex.oslc.server.process.model;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;

/**
 * One step of a {@link ConfigurationTrace}. The type ("literal", "resource" or "oslcResource") tells how the source
 * of the step, held as the extended property {@code dcterms:source}, is to be read: a plain string or a link.
 */
@OslcNamespace("http://www.dorlenex.com/ns/process#")
@OslcResourceShape(title = "Configuration Trace Step", describes = "http://www.dorlenex.com/ns/process#ConfigurationTraceStep")
public class ConfigurationTraceStep extends AbstractResource {

	private String type;
	private String title;
	private String description;

	public ConfigurationTraceStep() {
		// nothing
	}

	@OslcPropertyDefinition("http://purl.org/dc/terms/type")
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@OslcPropertyDefinition("http://purl.org/dc/terms/title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@OslcPropertyDefinition("http://purl.org/dc/terms/description")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
