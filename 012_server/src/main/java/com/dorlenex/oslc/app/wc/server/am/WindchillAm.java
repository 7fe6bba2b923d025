/*
 * Defines the Windchill Architecture Management RDF namespace: its URI, its wc_am prefix, and
 * property URIs formed by appending a local name to NAMESPACE_URI; for example
 * PROPERTY_ORGANIZATION_IDENTIFIER is NAMESPACE_URI followed by organizationId. One instance,
 * created when the class initializes, passes the URI and prefix to the Namespace constructor and
 * is reached through getInstance.
 */
package com.dorlenex.oslc.app.wc.server.am;

import com.dorlenex.oslc.core.model.Namespace;

/**
 * Windchill Architecture Management namespace.
 */
public class WindchillAm extends Namespace {

    /**
     * The namespace uri.
     */
    public static final String NAMESPACE_URI = "http://namespaces.vendor.example/windchill/am#";

    /**
     * The namespace prefix.
     */
    public static final String NAMESPACE_PREFIX = "wc_am";
    
	/**
     * Property iteration.
     */
    public static final String PROPERTY_ITERATION = NAMESPACE_URI + "iteration";
    
	/**
     * Property name.
     */
    public static final String PROPERTY_NAME = NAMESPACE_URI + "name";
    
	/**
     * Property number.
     */
    public static final String PROPERTY_NUMBER = NAMESPACE_URI + "number";
    
	/**
     * Property revision.
     */
    public static final String PROPERTY_REVISION = NAMESPACE_URI + "revision";
    
    /**
     * Property state.
     */
    public static final String PROPERTY_STATE = NAMESPACE_URI + "state";
    
    /**
     * Property status.
     */
    public static final String PROPERTY_STATUS = NAMESPACE_URI + "status";
    
    /**
     * Property view.
     */
    public static final String PROPERTY_VIEW = NAMESPACE_URI + "view";
    
    /**
     * Property version.
     */
    public static final String PROPERTY_VERSION = NAMESPACE_URI + "version";
    
    /**
     * Property organization name.
     */
    public static final String PROPERTY_ORGANIZATION_NAME = NAMESPACE_URI + "organization";
    
    /**
     * Property organization identifier
     */
    public static final String PROPERTY_ORGANIZATION_IDENTIFIER = NAMESPACE_URI + "organizationId";

    
    /**
     * With the constructor private, getInstance always returns this same object.
     */
    private static final WindchillAm INSTANCE = new WindchillAm();
    
    public static WindchillAm getInstance() {
        return INSTANCE;
    }
   
    private WindchillAm() {
        super(NAMESPACE_URI, NAMESPACE_PREFIX);
    }

}
