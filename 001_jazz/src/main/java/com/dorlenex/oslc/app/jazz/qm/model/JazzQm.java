package com.dorlenex.oslc.app.jazz.qm.model;

import com.dorlenex.oslc.core.model.Namespace;

import javax.xml.namespace.QName;

/**
 * The Quality Management namespace.
 */
public class JazzQm extends Namespace {

	/**
	 * The Quality Management namespace URI.
	 */
	public static final String NAMESPACE_URI = "http://jazz.net/ns/qm/rqm#";

	/**
	 * The Quality Management namespace prefix.
	 */
	public static final String NAMESPACE_PREFIX = "rqm_qm";
	
	/**
	 * The property URI denoting a validated architecture element.
	 */
	public static final String PROPERTY_VALIDATES_ARCHITECTURE_ELEMENT = "http://jazz.net/ns/qm/rqm#validatesArchitectureElement";

	/**
	 * Created eagerly. The private constructor makes this the only instance.
	 */
	private static final JazzQm INSTANCE = new JazzQm();

	/**
	 * Returns the Quality Management namespace.
	 * 
	 * @return the Quality Management namespace.
	 */
	public static JazzQm getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns a QName in the Quality Management namespace.
	 * 
	 * @param localPart
	 *            Name of the element.
	 * @return A Quality Management QName.
	 */
	public static QName qname(String localPart) {
		// Every QName is made by the shared instance, so all of them carry the same namespace URI
		// and prefix.
		return getInstance().getQName(localPart);
	}

	private JazzQm() {
		// The URI and prefix passed here are the public constants declared above.
		super(NAMESPACE_URI, NAMESPACE_PREFIX);
	}
}
