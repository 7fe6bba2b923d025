/*
 * Defines the OSLC Requirement Management vocabulary as string constants for its resource types
 * and link properties, and exposes a single shared namespace object built from the RM URI and the
 * oslc_rm prefix. The static qname helper goes through that shared object, so every qualified name
 * it builds is tied to that one URI and prefix. The nested GenericEntities helpers wrap
 * requirement or requirement-collection lists in a ResponseInfoCollection and then in a JAX-RS
 * GenericEntity, so a resource method can return a typed list whose element type survives erasure.
 */
package com.dorlenex.oslc.domain.rm.model;

import com.dorlenex.oslc.core.model.Namespace;

import jakarta.ws.rs.core.GenericEntity;

import java.util.Collection;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;

/**
 * Default namespace (prefix, URI) for the OSLC Requirement Management vocabulary.
 */
public class OslcRm extends Namespace {

    /**
     * "http://open-services.net/ns/rm#"
     */
    public static final String DOMAIN = "http://open-services.net/ns/rm#";

    /**
     * "http://open-services.net/ns/rm#"
     */
    public static final String NAMESPACE_URI = "http://open-services.net/ns/rm#";

    /**
     * "oslc_rm"
     */
    public static final String NAMESPACE_PREFIX = "oslc_rm";

    /**
     * "http://open-services.net/ns/rm#Requirement"
     */
    public static final String TYPE_REQUIREMENT = "http://open-services.net/ns/rm#Requirement";

    /**
     * "http://open-services.net/ns/rm#RequirementCollection"
     */
    public static final String TYPE_REQUIREMENT_COLLECTION = "http://open-services.net/ns/rm#RequirementCollection";

    /**
     * "http://open-services.net/ns/rm#affectedBy"
     */
    public static final String PROPERTY_AFFECTED_BY = "http://open-services.net/ns/rm#affectedBy";

    /**
     * "http://open-services.net/ns/rm#constrainedBy"
     */
    public static final String PROPERTY_CONSTRAINED_BY = "http://open-services.net/ns/rm#constrainedBy";

    /**
     * "http://open-services.net/ns/rm#constrains"
     */
    public static final String PROPERTY_CONSTRAINS = "http://open-services.net/ns/rm#constrains";

    /**
     * "http://open-services.net/ns/rm#decomposedBy"
     */
    public static final String PROPERTY_DECOMPOSED_BY = "http://open-services.net/ns/rm#decomposedBy";

    /**
     * "http://open-services.net/ns/rm#decomposes"
     */
    public static final String PROPERTY_DECOMPOSES = "http://open-services.net/ns/rm#decomposes";

    /**
     * "http://open-services.net/ns/rm#elaboratedBy"
     */
    public static final String PROPERTY_ELABORATED_BY = "http://open-services.net/ns/rm#elaboratedBy";

    /**
     * "http://open-services.net/ns/rm#elaborates"
     */
    public static final String PROPERTY_ELABORATES = "http://open-services.net/ns/rm#elaborates";

    /**
     * "http://open-services.net/ns/rm#implementedBy"
     */
    public static final String PROPERTY_IMPLEMENTED_BY = "http://open-services.net/ns/rm#implementedBy";

    /**
     * "http://open-services.net/ns/rm#satisfiedBy"
     */
    public static final String PROPERTY_SATISFIED_BY = "http://open-services.net/ns/rm#satisfiedBy";

    /**
     * "http://open-services.net/ns/rm#satisfies"
     */
    public static final String PROPERTY_SATISFIES = "http://open-services.net/ns/rm#satisfies";

    /**
     * "http://open-services.net/ns/rm#specifiedBy"
     */
    public static final String PROPERTY_SPECIFIED_BY = "http://open-services.net/ns/rm#specifiedBy";

    /**
     * "http://open-services.net/ns/rm#specifies"
     */
    public static final String PROPERTY_SPECIFIES = "http://open-services.net/ns/rm#specifies";

    /**
     * "http://open-services.net/ns/rm#trackedBy"
     */
    public static final String PROPERTY_TRACKED_BY = "http://open-services.net/ns/rm#trackedBy";

    /**
     * "http://open-services.net/ns/rm#uses"
     */
    public static final String PROPERTY_USES = "http://open-services.net/ns/rm#uses";

    /**
     * "http://open-services.net/ns/rm#validatedBy"
     */
    public static final String PROPERTY_VALIDATED_BY = "http://open-services.net/ns/rm#validatedBy";

    /**
     * The singleton instance.
     */
    private static final OslcRm INSTANCE = new OslcRm();

    /**
     * Gets the singleton instance.
     * 
     * @return The singleton instance.
     */
    public static OslcRm getInstance() {
        // The instance is created once during class initialization, so every caller shares the
        // same object and no locking is needed.
        return INSTANCE;
    }

    /**
     * Gets a qualified name.
     * 
     * @param localName
     *            The local name.
     * @return The qualified name.
     */
    public static QName qname(String localName) {
        // Delegates to getQName on the shared instance, so the result depends on the namespace URI
        // and prefix that instance was constructed with.
        return getInstance().getQName(localName);
    }

    /**
     * Generic entities for OSLC Requirement Management.
     */
    public static class GenericEntities {

        /**
         * The total count is taken from resources.size(), so a list of 3 requirements reports 3; a
         * null collection throws a NullPointerException here. The other arguments are left null.
         */
        private static <T> ResponseInfoCollection<T> createResponseInfo(Collection<T> resources) {
            return new ResponseInfoCollection<T>(resources, null, resources.size(), (String) null);
        }

        /**
         * Wraps the plain collection first and then reuses the ResponseInfoCollection overload, so
         * both entry points produce the same kind of entity.
         */
        public static GenericEntity<ResponseInfoCollection<Requirement>> forRequirements(Collection<Requirement> requirements) {
            return forRequirements(createResponseInfo(requirements));
        }

        public static GenericEntity<ResponseInfoCollection<Requirement>> forRequirements(ResponseInfoCollection<Requirement> requirements) {
            // The empty braces create an anonymous subclass, which records
            // ResponseInfoCollection<Requirement> in its generic superclass; JAX-RS reads that
            // type to pick a message body writer that would otherwise only see the erased raw
            // type.
            return new GenericEntity<ResponseInfoCollection<Requirement>>(requirements) {
            };
        }

        /**
         * Follows the same wrap-then-delegate path as the requirement variant, with the count
         * taken from the collection size.
         */
        public static GenericEntity<ResponseInfoCollection<RequirementCollection>> forRequirementCollections(Collection<RequirementCollection> requirementCollections) {
            return forRequirementCollections(createResponseInfo(requirementCollections));
        }

        /**
         * Again, the anonymous subclass keeps the full parameterized type available at runtime for
         * JAX-RS serialization.
         */
        public static GenericEntity<ResponseInfoCollection<RequirementCollection>> forRequirementCollections(ResponseInfoCollection<RequirementCollection> requirementCollections) {
            return new GenericEntity<ResponseInfoCollection<RequirementCollection>>(requirementCollections) {
            };
        }

        /**
         * The private constructor leaves the static factory methods as the only way to use this
         * holder.
         */
        private GenericEntities() {
        }
    }

    /**
     * Private: use factory method getInstance().
     */
    private OslcRm() {
        // Passes the same URI held in DOMAIN, together with the oslc_rm prefix; both are
        // compile-time constants, so they are already set when INSTANCE is built.
        super(NAMESPACE_URI, NAMESPACE_PREFIX);
    }
}
