package com.dorlenex.oslc.core.rdf;

/**
 * A statement resource representing a statement reified in the RDF model.
 *
 */
public interface ReifiedStatement extends Resource {

	/**
	 * Return the statement that was reified.
	 *
	 * @return the full contents of the statement
	 */
	Statement getStatement();

}
