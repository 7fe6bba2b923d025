/*
 * Describes the Jazz process namespace as a singleton and gathers static accessors for process
 * properties stored on a ServiceProvider: the global configuration flag and two link index
 * provider flags. Getters read through ResourceProperties using the full property URI and supply
 * defaults for absent values. Setters first turn the URI into a QName through the singleton and
 * write the value as text. GlobalConfigurationAware builds on getGlobalConfigurationAware, and
 * GenericEntities wraps association collections for JAX-RS responses.
 */
package com.dorlenex.oslc.app.jazz.model;

import com.dorlenex.oslc.core.model.Namespace;
import com.dorlenex.oslc.core.model.ResourceProperties;

import jakarta.ws.rs.core.GenericEntity;

import java.util.Collection;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

public class JazzProcess extends Namespace {

    public static final String NAMESPACE_URI = "http://jazz.net/xmlns/prod/jazz/process/1.0/";
    public static final String NAMESPACE_PREFIX = "jp";

    /**
     * The links type and the links property share the same URI: TYPE_LINKS is the shape
     * ProjectAreaAssociations describes, while PROPERTY_LINKS names its inline members.
     */
    public static final String TYPE_LINKS = NAMESPACE_URI + "links";
    public static final String TYPE_LINK = NAMESPACE_URI + "link";

    public static final String PROPERTY_GLOBAL_CONFIGURATION_AWARE = NAMESPACE_URI + "globalConfigurationAware";
    public static final String PROPERTY_LINK_TYPE = NAMESPACE_URI + "link-type";
    public static final String PROPERTY_LINKS = NAMESPACE_URI + "links";
    public static final String PROPERTY_SUPPORT_CONTRIBUTIONS_TO_LINK_INDEX_PROVIDER = NAMESPACE_URI + "supportContributionsToLinkIndexProvider";
    public static final String PROPERTY_SUPPORT_LINK_DISCOVERY_VIA_LINK_INDEX_PROVIDER = NAMESPACE_URI + "supportLinkDiscoveryViaLinkIndexProvider";
    public static final String PROPERTY_URL = NAMESPACE_URI + "url";

    private static final JazzProcess INSTANCE = new JazzProcess();

    public static JazzProcess getInstance() {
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

    public static String getGlobalConfigurationAware(ServiceProvider provider) {
        var value = ResourceProperties.getString(provider, PROPERTY_GLOBAL_CONFIGURATION_AWARE);
        // Null and empty both map to "no", so callers never see an empty value. For example, a
        // provider without the property yields "no", which GlobalConfigurationAware.of turns into
        // NO.
        return (value == null || value.isEmpty()) ? "no" : value;
    }

    public static void setGlobalConfigurationAware(ServiceProvider provider, String value) {
        QName prefixedQName = getInstance().getQName(PROPERTY_GLOBAL_CONFIGURATION_AWARE);
        // The value is stored as given, with no check against yes, compatible or no; any other
        // text later parses as NO.
        ResourceProperties.setString(provider, prefixedQName, value);
    }

    public static boolean getSupportContributionsToLinkIndexProvider(ServiceProvider provider) {
        // Only an explicit TRUE counts; a null result, such as for an absent value, yields false
        // rather than an exception.
        return Boolean.TRUE.equals(ResourceProperties.getBoolean(provider, PROPERTY_SUPPORT_CONTRIBUTIONS_TO_LINK_INDEX_PROVIDER));
    }

    public static void setSupportContributionsToLinkIndexProvider(ServiceProvider provider, boolean value) {
        var prefixedQName = getInstance().getQName(PROPERTY_SUPPORT_CONTRIBUTIONS_TO_LINK_INDEX_PROVIDER);
        // Written as the text "true" or "false" through String.valueOf, not as a typed boolean.
        ResourceProperties.setString(provider, prefixedQName, String.valueOf(value));
    }

    public static boolean isSupportLinkDiscoveryViaLinkIndexProvider(ServiceProvider provider) {
        return Boolean.TRUE.equals(ResourceProperties.getBoolean(provider, PROPERTY_SUPPORT_LINK_DISCOVERY_VIA_LINK_INDEX_PROVIDER));
    }

    public static void setSupportLinkDiscoveryViaLinkIndexProvider(ServiceProvider provider, boolean value) {
        var prefixedQName = getInstance().getQName(PROPERTY_SUPPORT_LINK_DISCOVERY_VIA_LINK_INDEX_PROVIDER);
        ResourceProperties.setString(provider, prefixedQName, String.valueOf(value));
    }
    
    /**
     * Generic entities wrapping project area association collections.
     *
     */
    public static class GenericEntities {

        private static <T> ResponseInfoCollection<T> createResponseInfo(Collection<T> collection) {
            // Treats the collection as one complete page whose total count is its size; a null
            // collection fails at size().
            return new ResponseInfoCollection<>(collection, null, collection.size(), (String) null);
        }

        public static GenericEntity<ResponseInfoCollection<ProjectAreaAssociation>> forProjectAreaAssociations(Collection<ProjectAreaAssociation> associations) {
            return forProjectAreaAssociations(createResponseInfo(associations));
        }

        public static GenericEntity<ResponseInfoCollection<ProjectAreaAssociation>> forProjectAreaAssociations(ResponseInfoCollection<ProjectAreaAssociation> associations) {
            return new GenericEntity<>(associations) {
            };
        }

        private GenericEntities() {}
    }
    
    private JazzProcess() {
        super(NAMESPACE_URI, NAMESPACE_PREFIX);
    }

}
