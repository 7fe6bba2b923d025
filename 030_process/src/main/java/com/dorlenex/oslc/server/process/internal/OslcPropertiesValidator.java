/*
 * Accepts a property definition only when it belongs to the given OSLC property set, and accepts
 * any value for it.
 */
package com.dorlenex.oslc.server.process.internal;

import com.dorlenex.oslc.server.process.OslcProperties;
import com.dorlenex.oslc.server.process.ResourceDiff;

import java.net.URI;
import java.util.Objects;

/**
 * Validator of OSLC properties.
 */
public class OslcPropertiesValidator implements ResourceDiff.PropertyValidator {

	private final OslcProperties oslcProperties;

	public OslcPropertiesValidator(OslcProperties oslcProperties) {
		Objects.requireNonNull(oslcProperties, "OslcProperties must not be null");
		this.oslcProperties = oslcProperties;
	}

	@Override
	public boolean isValidDefinition(URI propertyDefinition) {
		return oslcProperties.contains(propertyDefinition);
	}

	@Override
	public boolean isValidValue(URI propertyDefinition, Object value) {
		// Values are not checked here, only definitions.
		return true;
	}

}
