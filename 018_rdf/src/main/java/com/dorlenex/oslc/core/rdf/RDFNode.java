package com.dorlenex.oslc.core.rdf;

/**
 * Represents a node in an RDF model (a resource or a literal value).
 *
 */
public interface RDFNode {

	/**
	 * Returns the model (if any) subject of this RDFNode
	 *
	 * @return the RDFModel that the node has a value in, or null.
	 */
	Model getModel();

	/**
	 * Tells whether this node is a resource.
	 *
	 * @return true if and only if this node is a RDFResource.
	 */
	boolean isResource();

	/**
	 * Returns a boolean result indicating whether this resource is anonymous.
	 *
	 * @return true if this resource is an anonymous resource
	 */
	boolean isAnon();

	/**
	 * Returns a boolean result indicating whether this resource's URI exists (ie is not null).
	 *
	 * @return true if this resource has a URI
	 */
	boolean isURIResource();

	/**
	 * Returns the RDF resource value of this node, if it has one.
	 *
	 * @return the Resource which is the value of this node, otherwise null
	 */
	Resource asResource();

	/**
	 * Tells whether this node is a literal.
	 *
	 * @return true iff this node is a Literal.
	 */
	boolean isLiteral();

	/**
	 * Casts this node as a Literal.
	 *
	 * @return the Literal that is the value of this node, otherwise null
	 */
	Literal asLiteral();

	/**
	 * Returns true if this node represents an rdf:List, ie it is either rdf:nil or it has an rdf:first property.
	 *
	 * @return true if this node is part of an rdf:List
	 */
	boolean canAsList();

	/**
	 * Return true if there is a reified statement associated with this node.
	 *
	 * @return true iff this node just casts to a ReifiedStatement.
	 */
	boolean canAsReifiedStatement();

	/**
	 * Returns this resource viewed as a sequence.
	 *
	 * @return a resource representing the sequence.
	 */
	Resource asSeq();

	/**
	 * Returns an iterator over the rdf:li members of a sequence resource:
	 * <ul>
	 * <li>The item at position 1 is here if and only if item at position 1 exists.</li>
	 * <li>The items returned will be RDFLiteral or RDFResource.</li>
	 * <li>The implementation may set cursors, it will not clean up.</li>
	 * <li>The iterator may be assured of running until all the members of the sequence are returned.</li>
	 * </ul>
	 *
	 * @return an iterator of RDFNodes.
	 */
	ExtendedIterator<RDFNode> asSeqMembers();

}
