package com.dorlenex.oslc.core.rdf;

/**
 * Represents a RDF statement.
 *
 */
public interface Statement {

	/**
	 * Check if this is a globally reified statement. All components must be reified, as well as the binding
	 * to the model itself.
	 *
	 * @return true if all components are reified.
	 */
	boolean isReified();

	/**
	 * Returns the subject of the statement.
	 *
	 * @return the subject of the statement
	 */
	Resource getSubject();

	/**
	 * Returns the predicate of the statement.
	 *
	 * @return the predicate of the statement
	 */
	Property getPredicate();

	/**
	 * Returns the object of the statement.
	 *
	 * @return the object of the statement
	 */
	RDFNode getObject();

	/**
	 * Casts the object of this statement to a Resource. Uses RDFNode#asResource()
	 *
	 * @throws RDFException in case the object is malformed XML literal
	 * @see RDFNode#asResource()
	 * @return the object of the statement
	 */
	Resource getResource();

	/**
	 * Returns the model containing this statement.
	 *
	 * @return a RDFModel
	 */
	Model getModel();

	/**
	 * Create a reified statement for this statement, that is a reification that
	 * points directly at this statement. This creates a distinct resource in the model
	 * which is equal to any other reified statement that this statement has,
	 * unless that other reified statement has been reified itself.
	 *
	 * @return The reified statement
	 */
	ReifiedStatement createReifiedStatement();

	/**
	 * List all the reifications of this statement in the model.
	 * A new Resource is created for each occurrence.
	 * The exact statement [s y o] must be reified, and not a subgraph.
	 *
	 * @return an iterator over the reified statements
	 */
	ExtendedIterator<ReifiedStatement> listReifiedStatements();

}
