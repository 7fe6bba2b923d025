/*
 * Models a single OSLC contribution entry that a configuration holds inline in its contributions
 * collection. It records the contributed configuration, an order marker and an optional overridden
 * configuration, each as a plain field behind an annotated getter and setter pair. Lyo reads the
 * annotations to build the Contribution resource shape and to serialize the two URI properties as
 * reference links. No method checks values or depends on another, so calls may come in any order.
 */
package com.dorlenex.oslc.domain.config.model;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRange;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://open-services.net/ns/config#")
@OslcResourceShape(title = "Contribution Resource Shape", describes = "http://open-services.net/ns/config#Contribution")
public class Contribution extends AbstractResource
{
    /**
     * Holds the one contributed configuration as a URI. Only the reference is kept, not the
     * Configuration object itself.
     */
    private URI configuration;

    private String contributionOrder;

    private URI overrides;

	/**
	 * Declared exactly-one, but the setter accepts null; the occurrence rule lives only in the
	 * shape annotation.
	 */
	@OslcDescription("The contributed configuration. This property is read-only for contributions to a baseline, and modifiable for contributions to a stream.")
	@OslcPropertyDefinition("http://open-services.net/ns/config#configuration")
	@OslcTitle("Configuration")
	@OslcName("configuration")
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcValueType(ValueType.Resource)
	@OslcRepresentation(Representation.Reference)
	@OslcRange("http://open-services.net/ns/config#Configuration")
	public URI getConfiguration()
	{
		return this.configuration;
	}

	public void setConfiguration(URI configuration)
	{
		this.configuration = configuration;
	}

	/**
	 * Held as a String with no format imposed here, so any ordering between contributions depends
	 * on how callers interpret the text.
	 */
	@OslcDescription("An indication of the order of the contribution, relative to other contributions.")
	@OslcPropertyDefinition("http://open-services.net/ns/config#contributionOrder")
	@OslcTitle("ContributionOrder")
	@OslcName("contributionOrder")
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcValueType(ValueType.String)
	public String getContributionOrder()
	{
		return this.contributionOrder;
	}

	/**
	 * Stores the value as given, including null or an empty string, with no trimming or
	 * validation.
	 */
	public void setContributionOrder(String contributionOrder)
	{
		this.contributionOrder = contributionOrder;
	}

	/**
	 * Per its description, this applies when the owning configuration is a change set. The setter
	 * accepts null, as the property is optional.
	 */
	@OslcDescription("A reference to a configuration modified by a change set configuration.")
	@OslcPropertyDefinition("http://open-services.net/ns/config#overrides")
	@OslcTitle("Overrides")
	@OslcName("overrides")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcValueType(ValueType.Resource)
	@OslcRepresentation(Representation.Reference)
	@OslcRange("http://open-services.net/ns/config#Configuration")
	public URI getOverrides()
	{
		return this.overrides;
	}

	/**
	 * Overwrites any earlier reference; passing null clears it.
	 */
	public void setOverrides(URI overrides)
	{
		this.overrides = overrides;
	}
}
