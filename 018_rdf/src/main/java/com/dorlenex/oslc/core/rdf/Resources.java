package com.dorlenex.oslc.core.rdf;

/**
 * Provides access to standard RDF resources and properties.
 *
 */
public interface Resources {

	// Some standard RDF resources and properties.

	Property RDF_TYPE();

	/**
	 * rdf:first, rdf:rest and rdf:nil together form an rdf:List: each cell holds one member and
	 * points to the next, the last rest is rdf:nil, and nil alone is the empty list.
	 */
	Property RDF_FIRST();

	Resource RDF_NIL();

	/**
	 * RDF numbers container members from 1, so the first member of a Seq is at index 1.
	 */
	Property RDF_LI(int index);

	Property RDF_OBJECT();

	Property RDF_PREDICATE();

	Property RDF_REST();

	Resource RDF_SEQ();

	Resource RDF_STATEMENT();

	Resource RDF_SUBJECT();

	Resource RDFS_CONTAINER();

	Property RDFS_MEMBER();

	/**
	 * Returns a new RDFResource instance with a given URI.
	 *
	 * @param uri the URI of the new resource
	 * @return a RDFResource object representing the RDF resource denoted by the URI
	 * @throws RDFException if an attempt to create a resource with an illegal URI is performed
	 */
	Resource createResource(String uri);

	/**
	 * Returns a new RDFProperty instance with a given URI.
	 *
	 * @param uri the URI of the new property
	 * @return a RDFProperty instance with the given URI
	 * @throws RDFException if an attempt to create a property with an illegal URI is performed
	 */
	Property createProperty(String uri);

}
