/*
 * Holds the OSLC Architecture Management namespace URI, prefix and type and property URIs, and
 * exposes one shared Namespace instance for making qualified names.
 */
package com.dorlenex.oslc.domain.am.model;

import com.dorlenex.oslc.core.model.Namespace;

import javax.xml.namespace.QName;

public class OslcAm extends Namespace {

	public static final String DOMAIN                          	= "http://open-services.net/ns/am#";
	public static final String NAMESPACE_URI                   	= DOMAIN;
	public static final String NAMESPACE_PREFIX                	= "oslc_am";
	public static final String TYPE_AMRESOURCE                 	= DOMAIN + "Resource";
	public static final String TYPE_DIAGRAM                    	= DOMAIN + "Diagram";
	public static final String TYPE_RECTANGLE                  	= DOMAIN + "Rectangle";
	public static final String TYPE_ARCHITECTURE_LINK_TYPE     	= DOMAIN + "LinkType";
	public static final String PROPERTY_VALIDATED_BY      		= DOMAIN + "validatedBy";

    /**
     * Created once at class initialization; the private constructor makes this the only instance.
     */
    private static final OslcAm INSTANCE = new OslcAm();

    public static OslcAm getInstance() {
		return INSTANCE;
	}

    /**
     * Delegates to getQName on the shared instance built with the oslc_am URI and prefix.
     */
    public static QName qname(String localPart){
    	return getInstance().getQName(localPart);
    }
    
	private OslcAm(){
		super(NAMESPACE_URI, NAMESPACE_PREFIX);
	}
	
}
