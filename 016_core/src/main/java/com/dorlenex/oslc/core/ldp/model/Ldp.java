package com.dorlenex.oslc.core.ldp.model;

import com.dorlenex.oslc.core.model.Namespace;

import javax.xml.namespace.QName;

/**
 * Define LDP vocabulary (namespace + qnames for the subset of vocabulary commonly used for OSLC).
 */
public class Ldp extends Namespace {
	
	/**
	 * Namespace URI.
	 */
	public static final String NAMESPACE_URI = "http://www.w3.org/ns/ldp#";
	
	/**
	 * Namespace prefix commonly used as prefix of all its classes/properties.
	 */
	public static final String NAMESPACE_PREFIX = "ldp";
	
	/**
	 * LDP class URI.
	 */
	public static final String TYPE_CONTAINER = NAMESPACE_URI + "Container";
	
	/**
	 * LDP class URI.
	 */
	public static final String TYPE_BASIC_CONTAINER = NAMESPACE_URI + "BasicContainer";
	
	/**
	 * LDP class URI.
	 */
	public static final String TYPE_DIRECT_CONTAINER = NAMESPACE_URI + "DirectContainer";
	
	/**
	 * LDP class URI.
	 */
	public static final String TYPE_PAGE = NAMESPACE_URI + "Page";
	
	/**
	 * LDP property URI.
	 */
	public static final String PROPERTY_HAS_MEMBER_RELATION = NAMESPACE_URI + "hasMemberRelation";

	/**
	 * LDP property URI.
	 */
	public static final String PROPERTY_MEMBER = NAMESPACE_URI + "member";
	
	/**
	 * LDP property URI.
	 */
	public static final String PROPERTY_NEXT_PAGE = NAMESPACE_URI + "nextPage";

	/**
	 * Access the default instance of the namespace object.
	 * @return the instance
	 */
	public static Ldp getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Get a named element of the namespace.
	 * @param localPart element local name
	 * @return the element QName 
	 */
	public static QName qname(String localPart) {
		// Accepts a local name, an "ldp:" prefixed name or a full URI starting with NAMESPACE_URI;
		// anything else throws IllegalArgumentException.
		return getInstance().getQName(localPart);
	}
	
	/**
	 * Set when the class is initialized, so getInstance and qname always find it. The private
	 * constructor keeps it the only Ldp.
	 */
	private static final Ldp INSTANCE = new Ldp();
	
	private Ldp() {
		super(NAMESPACE_URI, NAMESPACE_PREFIX);
	}
}
