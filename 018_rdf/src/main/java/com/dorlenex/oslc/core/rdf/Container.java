package com.dorlenex.oslc.core.rdf;

/**
 * Represents an RDF container resource, such as an RDF Sequence, Bag or Alternative.
 *
 */
public interface Container extends Resource {

	/**
	 * Adds a new member (appended) to this container.
	 *
	 * @param object the node to add as a new member
	 */
	void add(RDFNode object);

}
