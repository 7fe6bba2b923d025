/*
 * Holds RDFS vocabulary URIs as string constants and offers one shared Namespace instance with the
 * rdfs prefix, created when the class loads and returned by getInstance; qname builds names in
 * this namespace through that instance.
 */
package com.dorlenex.oslc.core.model;

import javax.xml.namespace.QName;

/**
 * The RDFS core vocabulary.
 */
public class Rdfs extends Namespace {
    
	public static final String NAMESPACE_URI =
			"http://www.w3.org/2000/01/rdf-schema#";

	public static final String NAMESPACE_PREFIX =
			"rdfs";

    // Type(s)

    public static final String TYPE_CLASS =
            "http://www.w3.org/2000/01/rdf-schema#Class";

    // Property

	public static final String PROPERTY_COMMENT =
            "http://www.w3.org/2000/01/rdf-schema#comment";
	public static final String PROPERTY_LABEL =
            "http://www.w3.org/2000/01/rdf-schema#label";
	public static final String PROPERTY_MEMBER =
            "http://www.w3.org/2000/01/rdf-schema#member";

	private static final Rdfs INSTANCE = new Rdfs();
	
	public static Rdfs getInstance() {
		return INSTANCE;
	}

	public static QName qname(String localPart) {
		return getInstance().getQName(localPart);
	}
	
	/**
	 * Private so INSTANCE stays the only object; passes the URI and prefix to Namespace.
	 */
	private Rdfs() {
        super(NAMESPACE_URI, NAMESPACE_PREFIX);
    }

}
