package com.dorlenex.oslc.app.jazz.model;

import com.dorlenex.oslc.core.model.Namespace;

import javax.xml.namespace.QName;

/**
 * Singleton for the jd namespace. The private constructor keeps INSTANCE the only instance.
 */
public class JazzDiscovery extends Namespace {

    public static final String NAMESPACE_URI = "http://jazz.net/xmlns/prod/jazz/discovery/1.0/";
    public static final String NAMESPACE_PREFIX = "jd";

    /**
     * Full URIs are built by appending the local name, e.g. ".../discovery/1.0/" + "Friend".
     */
    public static final String TYPE_FRIEND = NAMESPACE_URI + "Friend";

    public static final String PROPERTY_FRIENDS = NAMESPACE_URI + "friends";
    public static final String PROPERTY_ROOT_SERVICES = NAMESPACE_URI + "rootServices";
    public static final String PROPERTY_SERVICE = NAMESPACE_URI + "service";

    private static final JazzDiscovery INSTANCE = new JazzDiscovery();

    public static JazzDiscovery getInstance() {
        return INSTANCE;
    }

    /**
     * Creates a qualified name for the specified local part property in the {@link #getNamespaceURI() namespace}.
     * 
     * @param localPart
     *            the local part
     * @return the qualified name built on this namespace
     */
    public static QName qname(String localPart) {
        // Static shortcut so callers need not fetch the singleton first.
        return getInstance().getQName(localPart);
    }

    private JazzDiscovery() {
        super(NAMESPACE_URI, NAMESPACE_PREFIX);
    }

}
