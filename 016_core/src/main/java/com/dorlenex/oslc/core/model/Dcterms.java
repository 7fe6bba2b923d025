package com.dorlenex.oslc.core.model;

import javax.xml.namespace.QName;

/**
 * Define Dublin Core Term vocabulary (namespace + qnames for the vocabulary).
 */
public class Dcterms extends Namespace {
	
	/**
	 * Namespace URI.
	 */
	public static final String NAMESPACE_URI = "http://purl.org/dc/terms/";
	
	/**
	 * Namespace prefix commonly used as prefix of all its classes/properties.
	 */
	public static final String NAMESPACE_PREFIX = "dcterms";
	
	public static final String PROPERTY_CONTRIBUTOR = NAMESPACE_URI + "contributor";
	
	public static final String PROPERTY_CREATED = NAMESPACE_URI + "created";
	
	public static final String PROPERTY_CREATOR = NAMESPACE_URI + "creator";
	
	public static final String PROPERTY_DESCRIPTION = NAMESPACE_URI + "description";
	
	public static final String PROPERTY_IDENTIFIER = NAMESPACE_URI + "identifier";
	
	public static final String PROPERTY_IS_VERSION_OF = NAMESPACE_URI + "isVersionOf";
	
	public static final String PROPERTY_MODIFIED = NAMESPACE_URI + "modified";
	
	public static final String PROPERTY_PUBLISHER = NAMESPACE_URI + "publisher";
	
	public static final String PROPERTY_REFERENCES = NAMESPACE_URI + "references";
	
	public static final String PROPERTY_RELATION = NAMESPACE_URI + "relation";
	
	public static final String PROPERTY_SOURCE = NAMESPACE_URI + "source";
	
	public static final String PROPERTY_SUBJECT = NAMESPACE_URI + "subject";
	
	public static final String PROPERTY_TITLE = NAMESPACE_URI + "title";
	
	public static final String PROPERTY_TYPE = NAMESPACE_URI + "type";
	
	public static final String PROPERTY_VALID = NAMESPACE_URI + "valid";

	/**
	 * Access the default instance of the namespace object.
	 * @return the instance
	 */
	public static Dcterms getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Get a named element of the namespace.
	 * @param localPart element local name
	 * @return the element QName 
	 */
	public static QName qname(String localPart) {
		// "title", "dcterms:title" and the full title URI all give local part title.
		return getInstance().getQName(localPart);
	}
	
	/**
	 * The private constructor below makes this the only Dcterms instance.
	 */
	private static final Dcterms INSTANCE = new Dcterms();
	
	private Dcterms() {
		super(NAMESPACE_URI, NAMESPACE_PREFIX);
	}
}
