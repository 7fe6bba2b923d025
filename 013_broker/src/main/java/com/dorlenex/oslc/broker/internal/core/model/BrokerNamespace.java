package com.dorlenex.oslc.broker.internal.core.model;

import com.dorlenex.oslc.core.model.Namespace;

import javax.xml.namespace.QName;

/**
 * Broker-specific namespace and properties.
 */
public class BrokerNamespace extends Namespace {
    
    public static final String NAMESPACE_URI = "http://www.dorlenex.com/ns/broker#";
    public static final String NAMESPACE_PREFIX = "broker";
    
    /**
     * Property for admin home page URL.
     */
    public static final String PROPERTY_ADMIN_HOME_PAGE = NAMESPACE_URI + "adminHomePage";

    /**
     * Property for admin help home page URL.
     */
    public static final String PROPERTY_ADMIN_HELP_HOME_PAGE = NAMESPACE_URI + "adminHelpHomePage";
    public static final String PROPERTY_PUBLISHER_PRODUCT_IMAGE = NAMESPACE_URI + "productImage";
    
    private static final BrokerNamespace INSTANCE = new BrokerNamespace();
    
    /**
     * Returns the broker namespace singleton.
     */
    public static BrokerNamespace getInstance() {
        return INSTANCE;
    }
    
    /**
     * Returns the qualified name for a broker-specific property, with the broker namespace prefix.
     * @param localPart local part of qualified name.
     * @return the qualified name for a broker-specific property.
     */
    public static QName qname(String localPart) {
        return getInstance().getQName(localPart);
    }

    private BrokerNamespace() {
        super(NAMESPACE_URI, NAMESPACE_PREFIX);
    }
}
