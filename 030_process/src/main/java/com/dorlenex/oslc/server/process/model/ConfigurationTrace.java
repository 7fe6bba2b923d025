/*
 * Builds an explanation of how a configuration is put together, as an ordered list of steps that
 * each carry a kind tag, a title, a description and a source. A trace is started with of, which
 * requires the configuration link, and is grown by chaining the three public add methods. Each of
 * those appends through the private add helper and then sets the step's source. The steps are
 * written inline as an RDF Seq, so their output order follows the order of the add calls.
 */
package com.dorlenex.oslc.server.process.model;

import com.dorlenex.oslc.core.model.ResourceFields;
import com.dorlenex.oslc.core.model.ResourceProperties;

import java.util.List;
import java.util.Objects;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRdfCollectionType;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * A trace explains how a configuration is built in a given configuration context
 */
@OslcNamespace("http://www.dorlenex.com/ns/process#")
@OslcResourceShape(title = "Configuration Trace", describes = "http://www.dorlenex.com/ns/process#ConfigurationTrace")
public class ConfigurationTrace extends AbstractResource {

	/**
	 * Rejects a null link with a NullPointerException carrying the given message, unlike the
	 * public no-argument constructor, which leaves configuration null.
	 */
	public static ConfigurationTrace of(Link configuration) {
		return new ConfigurationTrace(Objects.requireNonNull(configuration, "configuration cannot be null"));	
	}

	private String title;
	private Link configuration;
	private List<ConfigurationTraceStep> steps;

	private ConfigurationTrace(Link configuration) {
		this.configuration = configuration;
	}

	public ConfigurationTrace() {
		this(null);
	}

	@OslcPropertyDefinition("http://purl.org/dc/terms/title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@OslcPropertyDefinition("http://open-services.net/ns/config#configuration")
	public Link getConfiguration() {
		return configuration;
	}

	public void setConfiguration(Link configuration) {
		this.configuration = configuration;
	}

	@OslcTitle("Trace Steps")
	@OslcName("configurationTraceStep")
	@OslcRepresentation(Representation.Inline)
	@OslcRdfCollectionType(collectionType = "Seq")
	@OslcValueType(ValueType.LocalResource)
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process#configurationTraceStep")
	public ConfigurationTraceStep[] getSteps() {
		return ResourceFields.get(steps, ConfigurationTraceStep.class);
	}

	public void setSteps(ConfigurationTraceStep[] steps) {
		this.steps = ResourceFields.set(this.steps, steps);
	}

	/**
	 * Creates a step with the given type tag, title and description. It appends the step by
	 * reassigning steps to what ResourceFields.add returns, then hands the step back so the public
	 * methods can attach its source.
	 */
	private ConfigurationTraceStep add(String type, String title, String description) {
		ConfigurationTraceStep step = new ConfigurationTraceStep();
		step.setType(type);
		step.setTitle(title);
		step.setDescription(description);
		steps = ResourceFields.add(steps, step);
		return step;
	}

	/**
	 * Stores the source as a plain string under the dcterms source property and returns this so
	 * calls can be chained.
	 */
	public ConfigurationTrace addLiteralStep(String title, String description, String source) {
		ConfigurationTraceStep step = add("literal", title, description);
		ResourceProperties.setString(step, "http://purl.org/dc/terms/source", source);
		return this;
	}

	/**
	 * Works like the literal step, but the source is stored as a link and the type tag is
	 * resource; the oslcResource variant below differs only in its tag.
	 */
	public ConfigurationTrace addResourceStep(String title, String description, Link source) {
		ConfigurationTraceStep step = add("resource", title, description);
		ResourceProperties.setLink(step, "http://purl.org/dc/terms/source", source);
		return this;
	}

	public ConfigurationTrace addOslcResourceStep(String title, String description, Link source) {
		ConfigurationTraceStep step = add("oslcResource", title, description);
		ResourceProperties.setLink(step, "http://purl.org/dc/terms/source", source);
		return this;
	}

}
