/*
 * Links each supported OSLC shape class to the Windchill object class it describes, and finds a
 * shape from the simple name of its shape class. Lookup is an exact, case-sensitive match over all
 * constants. A name that matches none is turned into a not-found OSLC error and thrown, so callers
 * never receive null.
 */
package com.dorlenex.oslc.app.wc.server.am.model;

import com.dorlenex.oslc.app.wc.server.am.nls.Errors;
import com.dorlenex.oslc.app.wc.server.am.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.model.WindchillResourceShape;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.NLS;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.part.WTPart;

public enum AMResourceShape implements WindchillResourceShape {

	/**
	 * For example, fromString("WindchillPart") returns PART, whose Windchill object class is
	 * WTPart.
	 */
	PART(WindchillPart.class, WTPart.class);
	
	private static final Logger LOGGER = LoggerFactory.getLogger(AMResourceShape.class);

	private final Class<?> shapeClass;
	private final Class<?> windchillObjectClass;

	private AMResourceShape(Class<?> shapeClass, Class<?> windchillObjectClass) {
		this.shapeClass = shapeClass;
		this.windchillObjectClass = windchillObjectClass;
	}

	@Override
	public Class<?> getShapeClass() {
		return shapeClass;
	}

	@Override
	public Class<?> getWindchillObjectClass() {
		return this.windchillObjectClass;
	}
	
	public static AMResourceShape fromString(String value) {
		// A null value matches no constant, because equals on a non-null simple name returns
		// false, so null also ends in the thrown not-found error.
		for (AMResourceShape shape : values()) {
			if (shape.shapeClass.getSimpleName().equals(value)) {
				return shape;
			}
		}
		String message = NLS.bind(Messages.AMResourceShape_NOT_FOUND, new Object[] { value });
		OslcError error = OslcErrors.notFound(Errors.AMResourceShape_NOT_FOUND, message).build();
		throw OslcResponses.of(error, LOGGER).buildException();
	}	
}
