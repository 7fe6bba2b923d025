package com.dorlenex.oslc.core.rdf;

/**
 * Represents an anonymous resource identifier in the model.
 *
 */
public interface AnonId {

	/**
	 * Returns a string representation of this anonymous identifier.
	 *
	 * @return the anonymous identifier as a string
	 */
	String getLabelString();

}
