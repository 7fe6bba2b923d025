/*
 * Accepts a property definition only when the resource shape declares it and doesn't mark it
 * read-only, and accepts any value.
 */
package com.dorlenex.oslc.server.process.internal;

import com.dorlenex.oslc.server.process.ResourceDiff;

import java.net.URI;
import java.util.Objects;

import org.eclipse.lyo.oslc4j.core.model.Property;
import org.eclipse.lyo.oslc4j.core.model.ResourceShape;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceShapeValidator implements ResourceDiff.PropertyValidator {

	private static final Logger LOGGER = LoggerFactory.getLogger(ResourceShapeValidator.class);

	private final ResourceShape shape;

	public ResourceShapeValidator(ResourceShape shape) {
		Objects.requireNonNull(shape, "ResourceShape must not be null");
		this.shape = shape;
	}

	@Override
	public boolean isValidDefinition(URI propertyDefinition) {
		Property property = shape.getProperty(propertyDefinition);
		if (property != null) {
			// isReadOnly is a Boolean, so null or false both count as writable and only an
			// explicit true rejects.
			return !Boolean.TRUE.equals(property.isReadOnly());
		} else {
			// property doesn't exist, so it cannot be updated
			LOGGER.warn("Property '{}' does not exist in shape '{}' so it cannot be updated", propertyDefinition, shape.getAbout());
			// Undeclared properties are logged as warnings and rejected, not skipped.
			return false;
		}
	}

	@Override
	public boolean isValidValue(URI propertyDefinition, Object value) {
		// nothing more to validate
		return true;
	}

}
