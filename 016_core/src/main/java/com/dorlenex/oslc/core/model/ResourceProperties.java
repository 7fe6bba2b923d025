/*
 * Reads and writes the Java-bound properties of an IExtendedResource through the property shape of
 * its runtime class. Each public typed getter or setter accepts the property key as a QName, a
 * URI, a String or a Lyo Property, and forwards it with the Java type it expects to one of the
 * private getValue, setValue or getValues helpers. Those helpers reject null arguments, resolve
 * JavaResourceShape.valueOf(resource.getClass()) and call the matching shape method, rethrowing a
 * checked OslcCoreApplicationException as an unchecked RuntimeException. Property keys are reduced
 * to their property definition and sent through the overload for that definition's type. No state
 * is kept between calls.
 */
package com.dorlenex.oslc.core.model;

import com.dorlenex.oslc.core.internal.model.shape.JavaResourceShape;

import java.net.URI;
import java.util.Collection;
import java.util.Date;
import java.util.Objects;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.exception.OslcCoreApplicationException;
import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.Property;

/**
 * Helper class to handle values of resource properties. You must annotate the associated methods with OSLC annotations to use these.
 * 
 * <pre>
 * &#64;OslcRepresentation(Representation.Inline)
 * &#64;OslcName("bug")
 * &#64;OslcResourceShape(describes = "http://open-services.net/ns/cm#ChangeRequest")
 * public interface Bug {
 *     &#64;OslcOccurs(Occurs.ExactlyOne)
 *     &#64;OslcPropertyDefinition("dcterms:title")
 *     public String getTitle();
 * 
 *     &#64;OslcPropertyDefinition("dcterms:title")
 *     public void setTitle(String title);
 * }
 * 
 * public class BugImpl implements Bug {
 *     private String title;
 * 
 *     &#64;Override
 *     public String getTitle() {
 *         return this.title;
 *     }
 * 
 *     &#64;Override
 *     public void setTitle(String title) {
 *         this.title = title;
 *     }
 * }
 * 
 * BugImpl bug = new BugImpl();
 * ResourceProperties.setString(bug, "dcterms:title", "Hello");
 * // ...
 * String title = ResourceProperties.getString(bug, "dcterms:title");
 * </pre>
 *
 */
public class ResourceProperties {

    // getter for object property

    public static Object getObject(IExtendedResource resource, QName qname) {
        // Object.class makes this the untyped getter: the value comes back as the shape returns
        // it, and any check against the expected type is done by JavaResourceShape, not here.
        return getValue(resource, qname, Object.class);
    }

    /**
     * Same lookup keyed by the property definition URI; a null resource or a null URI fails with
     * NullPointerException before any shape is resolved.
     */
    public static Object getObject(IExtendedResource resource, URI propertyDefinition) {
        return getValue(resource, propertyDefinition, Object.class);
    }

    /**
     * The string is passed unchanged to the shape's String-keyed lookup, so a prefixed form such
     * as "dcterms:title" from the class example is interpreted there; this class does no parsing.
     */
    public static Object getObject(IExtendedResource resource, String propertyDefinition) {
        return getValue(resource, propertyDefinition, Object.class);
    }

    /**
     * A Property is reduced to its property definition; a null Property, or one whose definition
     * is null, fails with NullPointerException before the resource itself is checked.
     */
    public static Object getObject(IExtendedResource resource, Property property) {
        return getValue(resource, property, Object.class);
    }

    // setter for generic object property

    public static void setObject(IExtendedResource resource, QName qname, Object value) {
        // The value is forwarded as given, null included; no setter path in this class checks it,
        // so what a null value does to the field is decided by JavaResourceShape.setValue.
        setValue(resource, qname, value);
    }

    public static void setObject(IExtendedResource resource, URI propertyDefinition, Object value) {
        setValue(resource, propertyDefinition, value);
    }

    /**
     * Same key rules as the String getter: the definition text reaches the shape as it is.
     */
    public static void setObject(IExtendedResource resource, String propertyDefinition, Object value) {
        setValue(resource, propertyDefinition, value);
    }

    public static void setObject(IExtendedResource resource, Property property, Object value) {
        setValue(resource, property, value);
    }

    // getter for String property

    public static String getString(IExtendedResource resource, QName qname) {
        // String.class is handed to the shape as the expected type, which fixes the generic return
        // type of getValue to String, so no cast is needed here.
        return getValue(resource, qname, String.class);
    }

    public static String getString(IExtendedResource resource, URI propertyDefinition) {
        return getValue(resource, propertyDefinition, String.class);
    }

    public static String getString(IExtendedResource resource, String propertyDefinition) {
        return getValue(resource, propertyDefinition, String.class);
    }

    public static String getString(IExtendedResource resource, Property property) {
        return getValue(resource, property, String.class);
    }

    // setter for String property

    public static void setString(IExtendedResource resource, QName qname, String value) {
        // The typed setters only narrow the compile-time type of the argument; all of them share
        // the untyped setValue, so setString and setObject on the same key with the same value
        // behave alike.
        setValue(resource, qname, value);
    }

    public static void setString(IExtendedResource resource, URI propertyDefinition, String value) {
        setValue(resource, propertyDefinition, value);
    }

    public static void setString(IExtendedResource resource, String propertyDefinition, String value) {
        setValue(resource, propertyDefinition, value);
    }

    public static void setString(IExtendedResource resource, Property property, String value) {
        setValue(resource, property, value);
    }

    // getter for Boolean property

    public static Boolean getBoolean(IExtendedResource resource, QName qname) {
        // The boxed Boolean is returned, so a null from the shape reaches the caller as is; a
        // caller that unboxes it to boolean gets a NullPointerException on null.
        return getValue(resource, qname, Boolean.class);
    }

    public static Boolean getBoolean(IExtendedResource resource, URI propertyDefinition) {
        return getValue(resource, propertyDefinition, Boolean.class);
    }

    public static Boolean getBoolean(IExtendedResource resource, String propertyDefinition) {
        return getValue(resource, propertyDefinition, Boolean.class);
    }

    public static Boolean getBoolean(IExtendedResource resource, Property property) {
        return getValue(resource, property, Boolean.class);
    }

    // setter for Boolean property

    public static void setBoolean(IExtendedResource resource, QName qname, Boolean value) {
        setValue(resource, qname, value);
    }

    public static void setBoolean(IExtendedResource resource, URI propertyDefinition, Boolean value) {
        setValue(resource, propertyDefinition, value);
    }

    public static void setBoolean(IExtendedResource resource, String propertyDefinition, Boolean value) {
        setValue(resource, propertyDefinition, value);
    }

    public static void setBoolean(IExtendedResource resource, Property property, Boolean value) {
        setValue(resource, property, value);
    }

    // getter for Integer property

    public static Integer getInteger(IExtendedResource resource, QName qname) {
        // Integer.class is the requested type; whether a stored value of another numeric type is
        // accepted or converted depends on the shape, not on this method.
        return getValue(resource, qname, Integer.class);
    }

    public static Integer getInteger(IExtendedResource resource, URI propertyDefinition) {
        return getValue(resource, propertyDefinition, Integer.class);
    }

    public static Integer getInteger(IExtendedResource resource, String propertyDefinition) {
        return getValue(resource, propertyDefinition, Integer.class);
    }

    public static Integer getInteger(IExtendedResource resource, Property property) {
        return getValue(resource, property, Integer.class);
    }

    // setter for Integer property

    public static void setInteger(IExtendedResource resource, QName qname, Integer value) {
        setValue(resource, qname, value);
    }

    public static void setInteger(IExtendedResource resource, URI propertyDefinition, Integer value) {
        setValue(resource, propertyDefinition, value);
    }

    public static void setInteger(IExtendedResource resource, String propertyDefinition, Integer value) {
        setValue(resource, propertyDefinition, value);
    }

    public static void setInteger(IExtendedResource resource, Property property, Integer value) {
        setValue(resource, property, value);
    }

    // getter for Date property

    public static Date getDate(IExtendedResource resource, QName qname) {
        // Date values are requested as java.util.Date; the instance returned is whatever the shape
        // yields.
        return getValue(resource, qname, Date.class);
    }

    public static Date getDate(IExtendedResource resource, URI propertyDefinition) {
        return getValue(resource, propertyDefinition, Date.class);
    }

    public static Date getDate(IExtendedResource resource, String propertyDefinition) {
        return getValue(resource, propertyDefinition, Date.class);
    }

    public static Date getDate(IExtendedResource resource, Property property) {
        return getValue(resource, property, Date.class);
    }

    // setter for Date property

    public static void setDate(IExtendedResource resource, QName qname, Date value) {
        setValue(resource, qname, value);
    }

    public static void setDate(IExtendedResource resource, URI propertyDefinition, Date value) {
        setValue(resource, propertyDefinition, value);
    }

    public static void setDate(IExtendedResource resource, String propertyDefinition, Date value) {
        setValue(resource, propertyDefinition, value);
    }

    public static void setDate(IExtendedResource resource, Property property, Date value) {
        setValue(resource, property, value);
    }

    // getter for URI property

    public static URI getURI(IExtendedResource resource, QName qname) {
        // Here both the key and the value can be URIs; the overload is picked by the static type
        // of the second argument, so a URI key always selects the definition-keyed lookup.
        return getValue(resource, qname, URI.class);
    }

    public static URI getURI(IExtendedResource resource, URI propertyDefinition) {
        return getValue(resource, propertyDefinition, URI.class);
    }

    public static URI getURI(IExtendedResource resource, String propertyDefinition) {
        return getValue(resource, propertyDefinition, URI.class);
    }

    public static URI getURI(IExtendedResource resource, Property property) {
        return getValue(resource, property, URI.class);
    }

    // setter for URI property

    public static void setURI(IExtendedResource resource, QName qname, URI value) {
        setValue(resource, qname, value);
    }

    public static void setURI(IExtendedResource resource, URI propertyDefinition, URI value) {
        setValue(resource, propertyDefinition, value);
    }

    public static void setURI(IExtendedResource resource, String propertyDefinition, URI value) {
        setValue(resource, propertyDefinition, value);
    }

    public static void setURI(IExtendedResource resource, Property property, URI value) {
        setValue(resource, property, value);
    }

    // getter for Link property

    public static Link getLink(IExtendedResource resource, QName qname) {
        // Link.class asks the shape for the property as a Lyo Link value rather than a bare URI.
        return getValue(resource, qname, Link.class);
    }

    public static Link getLink(IExtendedResource resource, URI propertyDefinition) {
        return getValue(resource, propertyDefinition, Link.class);
    }

    public static Link getLink(IExtendedResource resource, String propertyDefinition) {
        return getValue(resource, propertyDefinition, Link.class);
    }

    public static Link getLink(IExtendedResource resource, Property property) {
        return getValue(resource, property, Link.class);
    }

    // setter for Link property

    public static void setLink(IExtendedResource resource, QName qname, Link value) {
        // Link values go through the same untyped setValue as every other setter.
        setValue(resource, qname, value);
    }

    public static void setLink(IExtendedResource resource, URI propertyDefinition, Link value) {
        setValue(resource, propertyDefinition, value);
    }

    public static void setLink(IExtendedResource resource, String propertyDefinition, Link value) {
        setValue(resource, propertyDefinition, value);
    }

    public static void setLink(IExtendedResource resource, Property property, Link value) {
        setValue(resource, property, value);
    }

    // getter for multiple String values

    public static Collection<String> getStrings(IExtendedResource resource, QName qname) {
        // Multi-valued reads use getValues, which returns a Collection from the shape instead of a
        // single value; the concrete collection kind and whether it can be modified are decided by
        // the shape.
        return getValues(resource, qname, String.class);
    }

    public static Collection<String> getStrings(IExtendedResource resource, URI propertyDefinition) {
        return getValues(resource, propertyDefinition, String.class);
    }

    public static Collection<String> getStrings(IExtendedResource resource, String propertyDefinition) {
        return getValues(resource, propertyDefinition, String.class);
    }

    public static Collection<String> getStrings(IExtendedResource resource, Property property) {
        return getValues(resource, property, String.class);
    }

    // getter for multiple URI values

    public static Collection<URI> getURIs(IExtendedResource resource, QName qname) {
        // Same multi-valued path, with URI.class as the element type passed to the shape.
        return getValues(resource, qname, URI.class);
    }

    public static Collection<URI> getURIs(IExtendedResource resource, URI propertyDefinition) {
        return getValues(resource, propertyDefinition, URI.class);
    }

    public static Collection<URI> getURIs(IExtendedResource resource, String propertyDefinition) {
        return getValues(resource, propertyDefinition, URI.class);
    }

    public static Collection<URI> getURIs(IExtendedResource resource, Property property) {
        return getValues(resource, property, URI.class);
    }

    // getter for multiple Link values

    public static Collection<Link> getLinks(IExtendedResource resource, QName qname) {
        // Same multi-valued path, with Link.class as the element type passed to the shape.
        return getValues(resource, qname, Link.class);
    }

    public static Collection<Link> getLinks(IExtendedResource resource, URI propertyDefinition) {
        return getValues(resource, propertyDefinition, Link.class);
    }

    public static Collection<Link> getLinks(IExtendedResource resource, String propertyDefinition) {
        return getValues(resource, propertyDefinition, Link.class);
    }

    public static Collection<Link> getLinks(IExtendedResource resource, Property property) {
        return getValues(resource, property, Link.class);
    }

    /**
     * Shared null guard, called first by each key-specific helper; the Property helpers reach it
     * only after checkPropertyDefinitionArgument has passed.
     */
    private static void requireNonNullResource(IExtendedResource resource) {
        Objects.requireNonNull(resource, "Resource must not be null");
    }

    /**
     * Gives a null QName key its own message, separate from the property definition checks.
     */
    private static void requireNonNullQName(QName qname) {
        Objects.requireNonNull(qname, "QName must not be null");
    }

    /**
     * The String and URI overloads share one message, so a null key reports the same way whichever
     * form was used.
     */
    private static void requireNonNullPropertyDefinition(String propertyDefinition) {
        Objects.requireNonNull(propertyDefinition, "Property definition must not be null");
    }

    private static void requireNonNullPropertyDefinition(URI propertyDefinition) {
        Objects.requireNonNull(propertyDefinition, "Property definition must not be null");
    }

    /**
     * Both checks are needed: the first catches a null Property, the second a Property whose
     * definition is null, so that the delegating helper always receives a non-null key.
     */
    private static void checkPropertyDefinitionArgument(Property property) {
        Objects.requireNonNull(property, "Property definition must not be null");
        requireNonNullPropertyDefinition(property.getPropertyDefinition());
    }

    private static <T> T getValue(IExtendedResource resource, QName qname, Class<T> expectedType) {
        requireNonNullResource(resource);
        requireNonNullQName(qname);
        try {
            // The shape is resolved from the runtime class on each call, so a subclass instance is
            // handled by the shape of that subclass, not by that of the declared type.
            return JavaResourceShape.valueOf(resource.getClass()).getValue(resource, qname, expectedType);
        } catch (OslcCoreApplicationException e) {
            // Wrapping keeps the public accessors free of throws clauses; the original exception
            // stays reachable as the cause.
            throw new RuntimeException(e);
        }
    }

    private static <T> T getValue(IExtendedResource resource, URI propertyDefinition, Class<T> expectedType) {
        requireNonNullResource(resource);
        requireNonNullPropertyDefinition(propertyDefinition);
        try {
            return JavaResourceShape.valueOf(resource.getClass()).getValue(resource, propertyDefinition, expectedType);
        } catch (OslcCoreApplicationException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T> T getValue(IExtendedResource resource, String propertyDefinition, Class<T> expectedType) {
        requireNonNullResource(resource);
        requireNonNullPropertyDefinition(propertyDefinition);
        try {
            return JavaResourceShape.valueOf(resource.getClass()).getValue(resource, propertyDefinition, expectedType);
        } catch (OslcCoreApplicationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Order matters here: the Property check runs first, so a call with both a null resource and a
     * null Property reports the property message, not the resource one.
     */
    private static <T> T getValue(IExtendedResource resource, Property property, Class<T> expectedType) {
        checkPropertyDefinitionArgument(property);
        return getValue(resource, property.getPropertyDefinition(), expectedType);
    }

    /**
     * Mirrors the QName getter: the resource is checked first, then the key, then the shape
     * performs the write.
     */
    private static void setValue(IExtendedResource resource, QName qname, Object value) {
        requireNonNullResource(resource);
        requireNonNullQName(qname);
        try {
            // The shape performs the write on the given resource instance; nothing is returned, so
            // a failure reaches the caller only as the wrapped exception.
            JavaResourceShape.valueOf(resource.getClass()).setValue(resource, qname, value);
        } catch (OslcCoreApplicationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setValue(IExtendedResource resource, URI propertyDefinition, Object value) {
        requireNonNullResource(resource);
        requireNonNullPropertyDefinition(propertyDefinition);
        try {
            // Same write keyed by the definition URI instead of a QName.
            JavaResourceShape.valueOf(resource.getClass()).setValue(resource, propertyDefinition, value);
        } catch (OslcCoreApplicationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setValue(IExtendedResource resource, String propertyDefinition, Object value) {
        requireNonNullResource(resource);
        requireNonNullPropertyDefinition(propertyDefinition);
        try {
            // Same write with the definition passed as text, again unparsed in this class.
            JavaResourceShape.valueOf(resource.getClass()).setValue(resource, propertyDefinition, value);
        } catch (OslcCoreApplicationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same Property reduction as the getter, so both directions report a missing definition with
     * the same NullPointerException message.
     */
    private static void setValue(IExtendedResource resource, Property property, Object value) {
        checkPropertyDefinitionArgument(property);
        setValue(resource, property.getPropertyDefinition(), value);
    }

    /**
     * Multi-valued counterpart of getValue: same null checks and exception wrapping, but the shape
     * returns all values of the property.
     */
    private static <T> Collection<T> getValues(IExtendedResource resource, QName qname, Class<T> expectedType) {
        requireNonNullResource(resource);
        requireNonNullQName(qname);
        try {
            return JavaResourceShape.valueOf(resource.getClass()).getValues(resource, qname, expectedType);
        } catch (OslcCoreApplicationException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T> Collection<T> getValues(IExtendedResource resource, URI propertyDefinition, Class<T> expectedType) {
        requireNonNullResource(resource);
        requireNonNullPropertyDefinition(propertyDefinition);
        try {
            // The element type is passed to the shape, which returns Collection<T> for it.
            return JavaResourceShape.valueOf(resource.getClass()).getValues(resource, propertyDefinition, expectedType);
        } catch (OslcCoreApplicationException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T> Collection<T> getValues(IExtendedResource resource, String propertyDefinition, Class<T> expectedType) {
        requireNonNullResource(resource);
        requireNonNullPropertyDefinition(propertyDefinition);
        try {
            return JavaResourceShape.valueOf(resource.getClass()).getValues(resource, propertyDefinition, expectedType);
        } catch (OslcCoreApplicationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reduces the Property to its definition before the collection lookup, with the same check
     * order as the single-value helper.
     */
    private static <T> Collection<T> getValues(IExtendedResource resource, Property property, Class<T> expectedType) {
        checkPropertyDefinitionArgument(property);
        return getValues(resource, property.getPropertyDefinition(), expectedType);
    }

    /**
     * Private and empty, so the class is used only through its static methods.
     */
    private ResourceProperties() {
    }
}
