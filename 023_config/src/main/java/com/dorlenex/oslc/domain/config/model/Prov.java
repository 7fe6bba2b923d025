/*
 * Declares the provenance ontology as a singleton Namespace exposing its URI, its prefix and the
 * wasDerivedFrom property that Stream uses for derivation links.
 */
package com.dorlenex.oslc.domain.config.model;

import com.dorlenex.oslc.core.model.Namespace;

import javax.xml.namespace.QName;

/**
 * The PROV-O (Provenance Ontology) namespace.
 */
public class Prov extends Namespace {
    public static final String NAMESPACE_URI = "http://www.w3.org/ns/prov#";
    public static final String NAMESPACE_PREFIX = "prov";

    /**
     * Formed by appending the local name to the hash-terminated namespace URI.
     */
    public static final String PROPERTY_WAS_DERIVED_FROM = NAMESPACE_URI + "wasDerivedFrom";

    private static final Prov INSTANCE = new Prov();

    public static Prov getInstance() {
        return INSTANCE;
    }

    public static QName qname(String lname) {
        return getInstance().getQName(lname);
    }

    private Prov() {
        super(NAMESPACE_URI, NAMESPACE_PREFIX);
    }
}
