/*
 * Holds the URI strings for every class and property of the process types vocabulary, and exposes
 * that vocabulary as one Namespace instance built from the namespace URI and prefix. The constants
 * are compile-time strings, so the model classes can use them directly inside annotations such as
 * OslcNamespace and OslcPropertyDefinition. qname builds qualified names through the shared
 * instance. The nested GenericEntities helper wraps artifact type collections for JAX-RS
 * responses.
 */
package com.dorlenex.oslc.server.process.types.model;

import com.dorlenex.oslc.core.model.Namespace;

import jakarta.ws.rs.core.GenericEntity;

import java.util.Collection;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;

/**
 * The "Dorlenex Process Types" namespace.
 */
public class DorlenexProcessTypes extends Namespace {

    public static final String NAMESPACE_URI = "http://www.dorlenex.com/ns/process/types#";
    public static final String NAMESPACE_PREFIX = "dorlenex_types";

    /**
     * Each type and property URI below is the namespace URI followed by a local name. They are
     * literals and not built from NAMESPACE_URI, so changing it means updating each one by hand.
     */
    public static final String TYPE_ARTIFACT_TYPE = "http://www.dorlenex.com/ns/process/types#ArtifactType";
    public static final String TYPE_ARTIFACT_TYPE_MAPPING = "http://www.dorlenex.com/ns/process/types#ArtifactTypeMapping";
    public static final String TYPE_ARTIFACT_TYPE_MAPPINGS = "http://www.dorlenex.com/ns/process/types#ArtifactTypeMappings";
    public static final String TYPE_INCOMING_LINKING_POLICY = "http://www.dorlenex.com/ns/process/types#IncomingLinkingPolicy";
    public static final String TYPE_LINK_TYPE_POLICY = "http://www.dorlenex.com/ns/process/types#LinkTypePolicy";
    public static final String TYPE_OUTGOING_LINKING_POLICY = "http://www.dorlenex.com/ns/process/types#OutgoingLinkingPolicy";
    public static final String TYPE_SUGGESTED_MAPPING = "http://www.dorlenex.com/ns/process/types#SuggestedMapping";

    public static final String PROPERTY_ARTIFACT_TYPE = "http://www.dorlenex.com/ns/process/types#artifactType";
    public static final String PROPERTY_ARTIFACT_TYPE_MAPPING = "http://www.dorlenex.com/ns/process/types#artifactTypeMapping";
    public static final String PROPERTY_CREATION_DIALOG_DISABLED = "http://www.dorlenex.com/ns/process/types#creationDialogDisabled";
    public static final String PROPERTY_DIALOG_EXCLUSIVE = "http://www.dorlenex.com/ns/process/types#dialogExclusive";
    public static final String PROPERTY_DIALOG_NAME = "http://www.dorlenex.com/ns/process/types#dialogName";
    public static final String PROPERTY_INCOMING_LINKING_POLICY = "http://www.dorlenex.com/ns/process/types#incomingLinkingPolicy";
    public static final String PROPERTY_LINK_TYPE_POLICY = "http://www.dorlenex.com/ns/process/types#linkTypePolicy";
    public static final String PROPERTY_OUTGOING_LINKING_POLICY = "http://www.dorlenex.com/ns/process/types#outgoingLinkingPolicy";
    public static final String PROPERTY_SELECTION_DIALOG_DISABLED = "http://www.dorlenex.com/ns/process/types#selectionDialogDisabled";
    public static final String PROPERTY_SUGGESTED_MAPPING = "http://www.dorlenex.com/ns/process/types#suggestedMapping";

    /**
     * Created eagerly during class initialization, so getInstance never returns null and needs no
     * locking.
     */
    private static final DorlenexProcessTypes INSTANCE = new DorlenexProcessTypes();

    /**
     * @return the unique instance of this namespace.
     */
    public static DorlenexProcessTypes getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the qualified name for the specified property.
     *
     * @param localPart the local part of the qualified name.
     * @return the qualified name.
     */
    public static QName qname(String localPart) {
        // Delegates to the inherited getQName of the singleton, which was constructed with this
        // namespace URI and prefix.
        return getInstance().getQName(localPart);
    }

    /**
     * Private, so INSTANCE is the only instance.
     */
    private DorlenexProcessTypes() {
        super(NAMESPACE_URI, NAMESPACE_PREFIX);
    }

    /**
     * Wraps collections in GenericEntity so JAX-RS keeps the element type that the message body writer needs.
     */
    public static class GenericEntities {

        /**
         * A single, unpaged response: the total count is the collection size.
         */
        public static GenericEntity<ResponseInfoCollection<ArtifactType>> forArtifactTypes(final Collection<ArtifactType> artifactTypes) {
            // artifactTypes must not be null, since size() is called on it. The (String) cast on
            // the null next page selects the constructor overload whose last parameter is a
            // String.
            ResponseInfoCollection<ArtifactType> collection = new ResponseInfoCollection<>(artifactTypes, null, artifactTypes.size(), (String) null);
            // The empty braces create an anonymous subclass, which lets GenericEntity capture
            // ResponseInfoCollection<ArtifactType> as its runtime type. A plain new
            // GenericEntity(collection) would lose the element type.
            return new GenericEntity<ResponseInfoCollection<ArtifactType>>(collection) {
            };
        }

        /**
         * Private, so this holder of static helpers cannot be instantiated.
         */
        private GenericEntities() {
        }
    }
}
