/*
 * Declares the change management extension vocabulary, one type and one property, each built by
 * appending a local name to DOMAIN, and exposes a single eagerly created namespace instance
 * through getInstance and qname, whose names come from the inherited getQName.
 */
package com.dorlenex.oslc.domain.cm.model;

import com.dorlenex.oslc.core.model.Namespace;

import javax.xml.namespace.QName;

/**
 * OSLC Change Management extension Namespace
 *
 */
public class OslcCmx extends Namespace {

	// Domain
	public static final String DOMAIN = "http://open-services.net/ns/cm-x#";

	// Namespace
	public static final String NAMESPACE_URI    = DOMAIN;
	public static final String NAMESPACE_PREFIX = "oslc_cmx";

	public static final String TYPE_PLAN = DOMAIN + "Plan";

	public static final String PROPERTY_WHO_AM_I = DOMAIN + "whoami";
	
	// Singleton instance
	private static final OslcCmx INSTANCE = new OslcCmx();
	
	public static OslcCmx getInstance() {
		return INSTANCE;
	}
	
	public static QName qname(String localPart) {
		return getInstance().getQName(localPart);
	}
	
	private OslcCmx() {
		super(NAMESPACE_URI, NAMESPACE_PREFIX);
	}
}
