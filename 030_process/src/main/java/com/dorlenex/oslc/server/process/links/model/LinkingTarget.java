/*
 * Plain OSLC resource, described by the Lyo annotations, that holds a service provider and a
 * configuration trace; each value is read and written through its getter and setter pair.
 */
package com.dorlenex.oslc.server.process.links.model;

import com.dorlenex.oslc.server.process.model.ConfigurationTrace;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * These annotations give the resource shape its title and tie this class to the LinkingTarget type
 * in the process namespace.
 */
@OslcNamespace("http://www.dorlenex.com/ns/process#")
@OslcResourceShape(title = "Linking Target Resource Shape", describes = "http://www.dorlenex.com/ns/process#LinkingTarget")
public class LinkingTarget extends AbstractResource {

	/**
	 * Both fields start null, and the setters store whatever they receive without checks.
	 */
	private ServiceProvider serviceProvider;
	private ConfigurationTrace configurationTrace;

	/**
	 * The property mapping sits on the getter, not the field; LocalResource marks the provider as
	 * an embedded resource.
	 */
	@OslcPropertyDefinition("http://open-services.net/ns/core#serviceProvider")
	@OslcValueType(ValueType.LocalResource)
	public ServiceProvider getServiceProvider() {
		return serviceProvider;
	}

	public void setServiceProvider(ServiceProvider serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	/**
	 * Same embedded mapping for the trace, under a property in the process namespace.
	 */
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process#configurationTrace")
	@OslcValueType(ValueType.LocalResource)
	public ConfigurationTrace getConfigurationTrace() {
		return configurationTrace;
	}

	public void setConfigurationTrace(ConfigurationTrace configurationTrace) {
		this.configurationTrace = configurationTrace;
	}

}
