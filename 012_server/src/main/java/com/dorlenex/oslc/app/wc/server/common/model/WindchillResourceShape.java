package com.dorlenex.oslc.app.wc.server.common.model;

/**
 * Pairs an OSLC shape class with the Windchill object class it describes.
 */
public interface WindchillResourceShape {

	/**
	 * Returns the shape class
	 */
	Class<?> getShapeClass();
	
	/**
	 * Returns the class of the Windchill object this shape describes
	 */
	Class<?> getWindchillObjectClass();
}
