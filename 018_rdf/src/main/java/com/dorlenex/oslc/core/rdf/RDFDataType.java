package com.dorlenex.oslc.core.rdf;

/**
 * Entry point for interoperating with a Java internal data type type for Literal values passed to an RDF implementation.
 *
 */
public interface RDFDataType {

	/**
	 * Returns the URI of this data type, or null if it has no known URI.
	 *
	 * @return datatype URI
	 */
	String getURI();

	/**
	 * Returns the class that will be used to represent values of this data type,
	 * or null if it has no known java class
	 *
	 * @return the java class representing values of this datatype
	 */
	Class<?> getJavaClass();

	/**
	 * Parses the lexical form of a datatype literal value and returns the validated
	 * and parsed (typed) value.
	 *
	 * @param lexicalForm
	 *            the lexical form
	 * @return the parsed value
	 * @throws RDFException if the literal is illegal.
	 */
	Object parseValidated(String lexicalForm);

}
