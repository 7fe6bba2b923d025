package com.dorlenex.oslc.core.rdf;

/**
 * Represents an RDF property (a predicate).
 *
 */
public interface Property extends Resource {

	/**
	 * Returns the namespace part of the URI
	 *
	 * @return the namespace URI string
	 */
	@Override
	String getNameSpace();

	/**
	 * Returns the local name of the URI
	 *
	 * @return the local name string
	 */
	@Override
	String getLocalName();

}
