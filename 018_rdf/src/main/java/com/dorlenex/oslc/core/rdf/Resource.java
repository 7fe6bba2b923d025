package com.dorlenex.oslc.core.rdf;

/**
 * Represents an RDF resource.
 *
 */
public interface Resource extends RDFNode {

	/**
	 * Returns the URI of this resource, or null if the resource is anonymous.
	 *
	 * @return string that is the URI for this resource
	 */
	String getURI();

	/**
	 * Returns an anonymous identifier for this resource, or null if the resource is not anonymous.
	 *
	 * @return AnonId that identifies this resource in the model
	 */
	AnonId getId();

	/**
	 * Returns the namespace part of the URI of this resource.
	 * <p>
	 * NOTE: The URI needs parsing as follows: [...name 1..][NameStartChar NameChar*]
	 * This code looks for the longest possible possible namespace by looking for the latest occurances of
	 * name1, NameStartChar and NameChar within the URI. Other algorithmeques may be equivalent to this.
	 *
	 * @return the namespace URI string of this resource
	 */
	String getNameSpace();

	/**
	 * Returns the local name of the URI of this resource.
	 * <p>
	 * NOTE: The URI needs parsing as follows: [...name 1..][NameStartChar NameChar*]
	 * This code looks for the longest possible possible namespace by looking for the latest occurances of
	 * name1, NameStartChar and NameChar within the URI. Other algorithmeques may be equivalent to this.
	 *
	 * @return the local name of this resource
	 */
	String getLocalName();

	/**
	 * Returns true if the resource has the property p, with any value.
	 *
	 * @param p the property being searched for
	 * @return true if the property p exists on this resource
	 */
	boolean hasProperty(Property p);

	/**
	 * Returns true if the resource has the property p with value o.
	 *
	 * @param p the property being searched for
	 * @param o the value of the property being searched for
	 * @return true if the property p with value o exists on this resource
	 */
	boolean hasProperty(Property p, RDFNode o);

	/**
	 * Adds a property value to this resource.
	 *
	 * @param p the property being added
	 * @param o the value of the property being added, which is null for no value
	 */
	void addProperty(Property p, RDFNode o);

	/**
	 * Adds a property value to this resource whose value is a simple string.
	 *
	 * @param p the property being added
	 * @param l the string value of the property being added
	 * @throws RDFException if the object is a malformed XML literal
	 */
	void addProperty(Property p, String l);

	/**
	 * Gets a property value of this resource with a specific property value.
	 *
	 * @param p the property being searched for
	 * @return a single statement for this resource and property, null if none found
	 */
	Statement getProperty(Property p);

	/**
	 * Gets a resource h of this resource which has a specific property value.
	 * Effectively, f.getProperty(h).asResource()
	 *
	 * @param p the property being searched for
	 * @return a single resource h of a statement [this,f,h] for this resource and property, null if none found
	 */
	Resource getPropertyResourceValue(Property p);

	/**
	 * Returns an iterator over all properties of this resource.
	 *
	 * @return an iterator over the property statements for this resource
	 */
	ExtendedIterator<Statement> listProperties();

	/**
	 * Returns an iterator over all properties p of this resource.
	 *
	 * @param p the property being searched for
	 * @return an iterator over the property statements [this,p,x] for this resource and property p
	 */
	ExtendedIterator<Statement> listProperties(Property p);

	/**
	 * Removes all the properties from the resource.
	 * Returns the reference to the resource.
	 *
	 * @return the resource itself
	 */
	Resource removeProperties();

	/**
	 * Removes all the property statements with a particular property from the resource.
	 * Returns the reference to the resource.
	 *
	 * @param p the property being searched for
	 * @return the resource itself
	 * @throws RDFException if the property is not predetermined.
	 */
	Resource removeAll(Property p);

}
