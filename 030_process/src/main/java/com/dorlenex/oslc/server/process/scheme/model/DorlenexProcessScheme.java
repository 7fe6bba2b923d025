/*
 * Defines the RDF vocabulary for process schemes: a namespace URI and prefix, plus the full URIs
 * of resource types and properties, each built by appending a local name to that URI. A single
 * shared instance passes the URI and prefix to the Namespace base class, and the static qname
 * helper goes through that instance. A nested helper wraps collections of schemes in a JAX-RS
 * GenericEntity so that the generic element type is kept for serialization.
 */
package com.dorlenex.oslc.server.process.scheme.model;

import com.dorlenex.oslc.core.model.Namespace;

import jakarta.ws.rs.core.GenericEntity;

import java.util.Collection;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;

public class DorlenexProcessScheme extends Namespace {

    /**
     * The URI ends with '#', so every constant below is a fragment URI; for example
     * TYPE_FRIEND_POLICY is this URI followed by "FriendPolicy".
     */
    public static final String NAMESPACE_URI    = "http://www.dorlenex.com/ns/process/scheme#";
    public static final String NAMESPACE_PREFIX = "dorlenex_scheme";

    public static final String TYPE_FRIEND_POLICY            = NAMESPACE_URI + "FriendPolicy";
    public static final String TYPE_LINK_TYPE_POLICY         = NAMESPACE_URI + "LinkTypePolicy";
    public static final String TYPE_NATIVE_LINK_TYPE         = NAMESPACE_URI + "NativeLinkType";
    public static final String TYPE_NATIVE_LINKS_SCOPE       = NAMESPACE_URI + "NativeLinksScope";
    public static final String TYPE_NATIVE_LINK_TYPE_MAPPING = NAMESPACE_URI + "NativeLinkTypeMapping";
    public static final String TYPE_PROCESS_SCHEME           = NAMESPACE_URI + "ProcessScheme";
    public static final String TYPE_PROCESS_SCHEME_POLICY    = NAMESPACE_URI + "ProcessSchemePolicy";
    public static final String TYPE_RESOURCE_TYPE_POLICY     = NAMESPACE_URI + "ResourceTypePolicy";

    public static final String PROPERTY_BACK_LINKING_DISABLED     = NAMESPACE_URI + "backLinkingDisabled";
    public static final String PROPERTY_CREATION_DIALOG_DISABLED  = NAMESPACE_URI + "creationDialogDisabled";
    /**
     * The local name is "compactFetchedOnDemand", which differs from the constant's name;
     * serialized data carries the URI, so matching must use this exact string.
     */
    public static final String PROPERTY_COMPACT_FETCH_ON_DEMAND   = NAMESPACE_URI + "compactFetchedOnDemand";
    public static final String PROPERTY_FRIEND                    = NAMESPACE_URI + "friend";
    public static final String PROPERTY_FRIEND_DISABLED           = NAMESPACE_URI + "friendDisabled";
    public static final String PROPERTY_FRIEND_POLICY             = NAMESPACE_URI + "friendPolicy";
    public static final String PROPERTY_LINK_APPEARANCE_DISABLED  = NAMESPACE_URI + "linkAppearanceDisabled";
    public static final String PROPERTY_LINK_TYPE_POLICY          = NAMESPACE_URI + "linkTypePolicy";
    public static final String PROPERTY_LINKING_DISABLED          = NAMESPACE_URI + "linkingDisabled";
    public static final String PROPERTY_NATIVE_LINK_TYPE          = NAMESPACE_URI + "nativeLinkType";
    public static final String PROPERTY_NATIVE_LINK_TYPE_MAPPING  = NAMESPACE_URI + "nativeLinkTypeMapping";
    public static final String PROPERTY_PRIVATE_LINKING           = NAMESPACE_URI + "privateLinking";
    public static final String PROPERTY_RESOURCE_TYPE_POLICY      = NAMESPACE_URI + "resourceTypePolicy";
    public static final String PROPERTY_SCHEME                    = NAMESPACE_URI + "scheme";
    public static final String PROPERTY_SCHEME_POLICY             = NAMESPACE_URI + "schemePolicy";
    public static final String PROPERTY_STRICT_LINKING            = NAMESPACE_URI + "strictLinking";

    /**
     * Created eagerly during class initialization, so getInstance and qname always use this one
     * object; the private constructor prevents any other instance.
     */
    private static final DorlenexProcessScheme INSTANCE = new DorlenexProcessScheme();
    
    public static DorlenexProcessScheme getInstance() {
        return INSTANCE;
    }

    /**
     * Delegates to the inherited getQName of the shared instance, so the returned QName is in this
     * namespace with the prefix given at construction.
     */
    public static QName qname(String localPart) {
        return getInstance().getQName(localPart);
    }

    private DorlenexProcessScheme() {
        super(NAMESPACE_URI, NAMESPACE_PREFIX);
    }
    
    /**
     * Holder for static factory methods only; its private constructor stops anyone from creating
     * an instance.
     */
    public static class GenericEntities {
        
        /**
         * Uses collection.size() as the total count and passes null for the other two arguments; a
         * null collection throws NullPointerException here.
         */
        private static <T> ResponseInfoCollection<T> createResponseInfo(Collection<T> collection) {
            return new ResponseInfoCollection<>(collection, null, collection.size(), (String) null);
        }

        /**
         * Convenience overload that wraps a plain collection and then goes through the
         * ResponseInfoCollection overload.
         */
        public static GenericEntity<ResponseInfoCollection<ProcessScheme>> forSchemes(Collection<ProcessScheme> schemes) {
            return forSchemes(createResponseInfo(schemes));
        }

        public static GenericEntity<ResponseInfoCollection<ProcessScheme>> forSchemes(ResponseInfoCollection<ProcessScheme> schemes) {
            // the enclosing type (root of ResponseInfoCollection wrapping) is extracted from the type closure, thus the use of anonymous class.
            return new GenericEntity<ResponseInfoCollection<ProcessScheme>>(schemes) {};
        }
        
        private GenericEntities() {
        }
        
    }
    
}
