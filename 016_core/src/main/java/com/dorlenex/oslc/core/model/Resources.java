package com.dorlenex.oslc.core.model;

import com.dorlenex.oslc.core.internal.provider.jena.RootServicesSerializer;
import com.dorlenex.oslc.core.util.OslcStreams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

/**
 * Helper class to handle operations and properties on resources. 
 * <p>
 * Before accessing properties values, consider using {@link ResourceProperties} which is type safe and allows accessing them using their Java bindings type.
 */
public class Resources {

    private static void requireNonNullResource(IExtendedResource resource) {
        Objects.requireNonNull(resource, "Resource must not be null");
    }

    private static void requireNonNullProperty(Object property) {
        Objects.requireNonNull(property, "Property must not be null");
    }

    /**
     * Gets an extended property value, with no Java binding defined for it.
     * 
     * @param resource
     *            The resource from which to get a property.
     * @param qname
     *            The property name, as a QName of its property definition.
     * @return The property value, or null if property is not set.
     * @see {@link ResourceProperties} to get/set values for properties with a defined Java bindings.
     */
    public static Object getExtendedProperty(IExtendedResource resource, QName qname) {
        requireNonNullResource(resource);
        requireNonNullProperty(qname);
        // A resource may have no map at all. That case reads as unset and returns null, the same
        // as an absent key.
        if (resource.getExtendedProperties() == null) {
            return null;
        } else {
            return resource.getExtendedProperties().get(qname);
        }
    }

    /**
     * Gets an extended property value, with no Java binding defined for it.
     * 
     * @param resource
     *            The resource from which to get a property.
     * @param propertyDefinition
     *            The property name, as a URI to its property definition.
     * @return The property value, or null if property is not set.
     * @see {@link ResourceProperties} to get/set values for properties with a defined Java bindings.
     */
    public static Object getExtendedProperty(IExtendedResource resource, URI propertyDefinition) {
        // A null URI fails here in toString, before the null check with its message is reached.
        return getExtendedProperty(resource, propertyDefinition.toString());
    }

    /**
     * Gets an extended property value, with no Java binding defined for it.
     * 
     * @param resource
     *            The resource from which to get a property.
     * @param propertyDefinition
     *            The property name, as a URI to its property definition.
     * @return The property value, or null if property is not set.
     * @see {@link ResourceProperties} to get/set values for properties with a defined Java bindings.
     */
    public static Object getExtendedProperty(IExtendedResource resource, String propertyDefinition) {
        return getExtendedProperty(resource, Namespace.parseQName(propertyDefinition));
    }

    /**
     * Sets an extended property value, with no Java binding defined for it.
     * 
     * @param resource
     *            The resource from which to set a property.
     * @param qname
     *            The property name, as a QName of its property definition.
     * @param value
     *            The new property value. Use null to remove a value from a property.
     * @see {@link ResourceProperties} to get/set values for properties with a defined Java bindings.
     */
    public static void setExtendedProperty(IExtendedResource resource, QName qname, Object value) {
        requireNonNullResource(resource);
        requireNonNullProperty(qname);
        // A null value removes the key instead of storing null, so this method never puts null
        // into the map.
        if (value == null) {
            if (resource.getExtendedProperties() != null) {
                resource.getExtendedProperties().remove(qname);
            }
        } else {
            if (resource.getExtendedProperties() == null) {
                // The map is created on the first non-null value only, and a removal never creates
                // it.
                resource.setExtendedProperties(new HashMap<>());
            }
            resource.getExtendedProperties().put(qname, value);
        }
    }

    /**
     * Creates a clone of the received resource, using serialization and de-serialization.
     * 
     * @param resource
     *            The resource to clone.
     * @return A new instance with same properties as the source instance.
     */
    @SuppressWarnings("unchecked")
    public static <T extends IExtendedResource> T clone(T resource) {
        requireNonNullResource(resource);

        try {
            // copy to some bytes
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The copy is a full RDF/XML round trip in memory, so only properties that get
            // serialized are carried into it.
            OslcStreams.toStream(resource, OslcMediaType.APPLICATION_RDF_XML_TYPE).write(os);
            byte[] content = os.toByteArray();
            if (resource instanceof RootServices) {
                // RootServices requires a special handling
                String stringContent = new String(content, StandardCharsets.UTF_8);
                // Decoding and re-encoding both use UTF-8, so the content outside the rewritten
                // text keeps its bytes.
                stringContent = RootServicesSerializer.addRootServicesTypeToContent(stringContent);
                content = stringContent.getBytes(StandardCharsets.UTF_8);
            }

            // create a copy
            ByteArrayInputStream is = new ByteArrayInputStream(content);
            // Read back as the source's runtime class, which the unchecked cast to T relies on.
            T copy = (T) OslcStreams.toEntity(resource.getClass(), is, OslcMediaType.APPLICATION_RDF_XML_TYPE);
            return copy;
        } catch (IOException e) {
            // An IOException from the in-memory streams is rethrown unchecked, with the original
            // as its cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks if resource can be a resource of given type. 
     * 
     * @param resource The resource to check.
     * @param type The type to check
     * @return true if resource instanceof of given type
     */
    public static boolean isOfType(IExtendedResource resource, URI type) {
        Objects.requireNonNull(resource, "resource cannot be null");
        Objects.requireNonNull(type, "type cannot be null");

        // Types set on the resource are checked first, using URI equality.
        if ((resource.getTypes() != null) && (resource.getTypes().contains(type))) {
            return true;
        }

        // Otherwise the describes values of the runtime class's OslcResourceShape annotation are
        // matched as exact strings against type.toString(), so a differently written form of the
        // same URI does not match.
        OslcResourceShape shape = resource.getClass().getAnnotation(OslcResourceShape.class);
        if ((shape != null) && (shape.describes() != null) && (shape.describes().length != 0)) {
            String typeUrl = type.toString();
            return Arrays.asList(shape.describes()).contains(typeUrl);
        }

        // No matching type, a missing annotation or an empty describes list all give false.
        return false;
    }

    private Resources() {
        // hidden constructor
    }
}
