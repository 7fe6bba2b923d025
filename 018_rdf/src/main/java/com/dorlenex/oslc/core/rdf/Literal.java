package com.dorlenex.oslc.core.rdf;

/**
 * Represents a literal value in the RDF model.
 *
 */
public interface Literal extends RDFNode {

	/**
	 * Returns the lexical form as a String.
	 *
	 * @return the literal value as a string
	 */
	String getString();

	/**
	 * Returns the typed value of this literal.
	 *
	 * @return the parsed value according to the datatype
	 */
	Object getValue();

	/**
	 * Returns the integer value if this literal is an integer.
	 *
	 * @return integer value
	 */
	int getInt();

	/**
	 * Returns the datatype of this literal, or null if untyped XML literal.
	 *
	 * @return the datatype or null
	 */
	RDFDataType getDatatype();

	/**
	 * Returns the datatype URI, or null if none.
	 *
	 * @return datatype URI string or null
	 */
	String getDatatypeURI();

	/**
	 * Returns true if this is a well-formed XML literal.
	 *
	 * @return true if the literal is well-formed XML
	 */
	boolean isWellFormedXML();

	/**
	 * Returns the language tag if this literal has one, or an empty string.
	 *
	 * @return language tag (lowercase) or empty string
	 */
	String getLanguage();

	/**
	 * Returns the lexical form.
	 *
	 * @return the lexical form
	 */
	String getLexicalForm();

}
