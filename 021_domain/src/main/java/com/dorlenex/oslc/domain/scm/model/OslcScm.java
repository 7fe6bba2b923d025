/*
 * Provides a single namespace instance for the SCM vocabulary, reached through getInstance or
 * qname. DOMAIN and NAMESPACE_URI hold different strings, and only NAMESPACE_URI goes to the
 * constructor, so qname results use it rather than DOMAIN.
 */
package com.dorlenex.oslc.domain.scm.model;

import com.dorlenex.oslc.core.model.Namespace;

import javax.xml.namespace.QName;

/**
 * OSLC SCM Namespace
 *
 */
public class OslcScm extends Namespace {

	// Domain
	public static final String DOMAIN = "http://open-services.net/ns/scm#";

	// Namespace
	public static final String NAMESPACE_URI    = "http://open-services.net/xmlns/scm/1.0/";
	public static final String NAMESPACE_PREFIX = "oslc_scm";

	// Singleton instance
	private static final OslcScm INSTANCE = new OslcScm();
	
	public static OslcScm getInstance() {
		return INSTANCE;
	}
	
	public static QName qname(String localPart) {
		return getInstance().getQName(localPart);
	}
	
	private OslcScm() {
		super(NAMESPACE_URI, NAMESPACE_PREFIX);
	}
}
