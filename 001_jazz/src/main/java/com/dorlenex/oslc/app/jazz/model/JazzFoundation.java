/*
 * Holds the Jazz foundation namespace as a singleton. The URI and prefix are passed once to the
 * shared Namespace base, and each property constant is a full URI formed by appending a local name
 * to the namespace URI. Callers use the constants as property keys, and use qname to turn a local
 * part into a qualified name through the single instance.
 */
package com.dorlenex.oslc.app.jazz.model;

import com.dorlenex.oslc.core.model.Namespace;

import javax.xml.namespace.QName;

public class JazzFoundation extends Namespace {

    /**
     * The trailing slash matters because the property constants are built by plain concatenation;
     * without it the last path segment would fuse with the local name, for example ending in
     * "1.0version".
     */
    public static final String NAMESPACE_URI = "http://jazz.net/xmlns/prod/jazz/jfs/1.0/";
    public static final String NAMESPACE_PREFIX = "jfs";

    public static final String PROPERTY_CURRENT_USER = NAMESPACE_URI + "currentUser";
    public static final String PROPERTY_INSTANCE_NAME = NAMESPACE_URI + "instanceName";
    /**
     * Equals the string Friend builds for its internal flag from this same namespace URI, so both
     * refer to one term.
     */
    public static final String PROPERTY_INTERNAL = NAMESPACE_URI + "internal";
    public static final String PROPERTY_NON_LOCALIZED_TITLE = NAMESPACE_URI + "nonLocalizedTitle";
    public static final String PROPERTY_OAUTH_ACCESS_TOKEN_URL = NAMESPACE_URI + "oauthAccessTokenUrl";
    public static final String PROPERTY_OAUTH_APPROVAL_MODULE_URL = NAMESPACE_URI + "oauthApprovalModuleUrl";
    public static final String PROPERTY_OAUTH_DOMAIN = NAMESPACE_URI + "oauthDomain";
    public static final String PROPERTY_OAUTH_REALM_NAME = NAMESPACE_URI + "oauthRealmName";
    public static final String PROPERTY_OAUTH_REQUEST_CONSUMER_KEY_URL = NAMESPACE_URI + "oauthRequestConsumerKeyUrl";
    public static final String PROPERTY_OAUTH_REQUEST_TOKEN_URL = NAMESPACE_URI + "oauthRequestTokenUrl";
    public static final String PROPERTY_OAUTH_USER_AUTHORIZATION_URL = NAMESPACE_URI + "oauthUserAuthorizationUrl";
    public static final String PROPERTY_PRODUCT_ABBREVIATION = NAMESPACE_URI + "productAbbreviation";
    public static final String PROPERTY_PRODUCT_NAME = NAMESPACE_URI + "productName";
    public static final String PROPERTY_PRODUCT_SHORT_NAME = NAMESPACE_URI + "productShortName";
    public static final String PROPERTY_QUERY = NAMESPACE_URI + "query";
    public static final String PROPERTY_SHORT_TITLE = NAMESPACE_URI + "shortTitle";
    public static final String PROPERTY_VERSION = NAMESPACE_URI + "version";

    /**
     * Created during class initialization and exposed through getInstance; the private constructor
     * keeps it the only instance.
     */
    private static final JazzFoundation INSTANCE = new JazzFoundation();

    public static JazzFoundation getInstance() {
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
        return getInstance().getQName(localPart);
    }

    private JazzFoundation() {
        super(NAMESPACE_URI, NAMESPACE_PREFIX);
    }

}
