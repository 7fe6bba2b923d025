package com.dorlenex.oslc.core.model;

import java.lang.reflect.Array;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * Helper class to handle read/write fields in resources. When using these for a collection type (List or Set), fields are automatically instantiated if not done.
 * This makes easier to code and lead to more concise and more readable code than when you have to handle null values manually.
 * <p>
 * Fields may be left to null, as by default, e.g.:
 * 
 * <pre>
 * &#64;OslcRepresentation(Representation.Inline)
 * &#64;OslcName("bug")
 * &#64;OslcResourceShape(describes = "http://open-services.net/ns/cm#ChangeRequest")
 * public interface Bug {
 *     &#64;OslcOccurs(Occurs.ZeroOrMany)
 *     &#64;OslcPropertyDefinition("dcterms:subject")
 *     public List&lt;String&gt; getSubjects();
 * }
 * 
 * public class BugImpl implements Bug {
 *     private List&lt;String&gt; subjects;
 * 
 *     &#64;Override
 *     public List&lt;String&gt; getSubjects() {
 *         return ResourceFields.get(this.subjects);
 *     }
 * 
 *     public void addSubject(String subject) {
 *         this.subjects = ResourceFields.add(this.subjects, subject);
 *     }
 * }
 * </pre>
 * 
 * For collection fields, this class will automatically instantiate the collection instance if needed. For example:
 * 
 * <pre>
 * bug.getSubjects()
 * </pre>
 * 
 * will return an empty unmodifiable list and
 * 
 * <pre>
 * bug.addSubject(...)
 * </pre>
 * 
 * will initialize the list and add the value.
 *
 */
public class ResourceFields {

    /**
     * Getter for array values.
     * 
     * @param <T>
     *            Target type of the field
     * @param fieldValue
     *            The current value of the field to get, may be null
     * @param valueType
     *            The expected type for array elements
     * @return the array representation of field values, which is:
     *         <ul>
     *         <li>an empty array if field is null
     *         <li>else, an array version of the collection, whose component type is the given value type
     *         </ul>
     */
    public static <T> T[] get(Collection<T> fieldValue, Class<T> valueType) {
        // Checked even when the field is null, because the empty array must still be created with
        // valueType as its component type.
        Objects.requireNonNull(valueType, "Value type must not be null");
        if (fieldValue == null) {
            // return an array of type valueType modeling an empty field
            return (T[]) Array.newInstance(valueType, 0);
        } else {
            // return an array of the collection
            T[] array = (T[]) Array.newInstance(valueType, fieldValue.size());
            // The array is sized to the collection, so toArray fills it and returns it, giving a
            // T[] whose component type is valueType. An element not assignable to valueType throws
            // ArrayStoreException.
            return fieldValue.toArray(array);
        }
    }

    /**
     * Getter for list fields.
     * 
     * @param <T>
     *            Target type of the field
     * @param fieldValue
     *            The current value of the field to get, may be null
     * @return an unmodifiable list of value instances, or an empty list if collection instance is null or empty
     */
    public static <T> List<T> get(List<T> fieldValue) {
        // The wrapper is a read-only view backed by the field, so later add or set calls on that
        // field show through it. The cast only adapts the shared empty list to T.
        return fieldValue == null ? (List<T>) Collections.emptyList() : Collections.unmodifiableList(fieldValue);
    }

    /**
     * Getter for set fields
     * 
     * @param <T>
     *            Target type of the field
     * @param fieldValue
     *            The current value of the field to get, may be null
     * @return an unmodifiable set of value instances, or an empty set if collection instance is null or empty
     */
    public static <T> Set<T> get(Set<T> fieldValue) {
        // Same as the list getter: a read-only view of the live set, or the shared empty set when
        // the field is null.
        return fieldValue == null ? (Set<T>) Collections.emptySet() : Collections.unmodifiableSet(fieldValue);
    }

    /**
     * Adds a new value to a field that can have multiple values.
     * 
     * @param fieldValue
     *            The current value of the field to update. May be null, in which case a new collection instance is created.
     * @param value
     *            The new value to add to the field, may not be null.
     * @return The field value since it may have been updated if fieldValue was null
     */
    public static <T> List<T> add(List<T> fieldValue, T value) {
        // Checked first, so a null value fails without allocating a list and the caller's field
        // stays as it was.
        Objects.requireNonNull(value, "Value must not be null");
        if (fieldValue == null) {
            fieldValue = new ArrayList<>();
        }
        // Values are kept unique by equals, so the list acts as an insertion-ordered set. Adding
        // an existing value is ignored, and each add scans the whole list.
        if (!fieldValue.contains(value)) {
            fieldValue.add(value);
        }
        return fieldValue;
    }

    /**
     * Adds a new value to a field that can have multiple values.
     * 
     * @param fieldValue
     *            The current value of the field to update. May be null, in which case a new collection instance is created.
     * @param value
     *            The new value to add to the field, may not be null.
     * @return The field value since it may have been updated if fieldValue was null
     */
    public static <T> Set<T> add(Set<T> fieldValue, T value) {
        Objects.requireNonNull(value, "Value must not be null");
        if (fieldValue == null) {
            // The set kind is fixed by the runtime class of the first value and kept for all later
            // values. A TreeSet created for a String throws ClassCastException when later given a
            // URI.
            fieldValue = createSet(value.getClass());
        }
        fieldValue.add(value);
        return fieldValue;
    }

    /**
     * Sets a collection of values to a field that can have multiple values.
     * 
     * @param fieldValue
     *            The current value of the field to update. May be null.
     * @param values
     *            The collection of values to set.
     * @return The field value since it may have been updated if fieldValue was null.
     */
    public static <T> List<T> set(List<T> fieldValue, T[] values) {
        return set(fieldValue, values == null ? null : Arrays.asList(values));
    }

    /**
     * Sets a collection of values to a field that can have multiple values.
     * 
     * @param fieldValue
     *            The current value of the field to update. May be null.
     * @param values
     *            The collection of values to set.
     * @return The field value since it may have been updated if fieldValue was null.
     */
    public static <T> List<T> set(List<T> fieldValue, Collection<T> values) {
        // The caller's instance is cleared and reused rather than replaced, so views returned by
        // get() see the new contents. Null or empty values leave the field empty, or null if it
        // was null.
        if (fieldValue != null) {
            // clear current values
            fieldValue.clear();
        }
        // set new values
        if ((values != null) && (!values.isEmpty())) {
            if (fieldValue == null) {
                fieldValue = new ArrayList<>(values.size());
            }
            for (T value : values) {
                // The field is already cleared at this point, so a null element leaves it holding
                // only the values that came before it.
                Objects.requireNonNull(value, "Value in collection must not be null");
                // Duplicates in the input keep their first position, so [a, b, a] becomes [a, b].
                if (!fieldValue.contains(value)) {
                    fieldValue.add(value);
                }
            }
        }
        return fieldValue;
    }

    /**
     * Sets a collection of values to a field that can have multiple values.
     * 
     * @param fieldValue
     *            The current value of the field to update. May be null.
     * @param values
     *            The collection of values to set.
     * @return The field value since it may have been updated if fieldValue was null.
     */
    public static <T> Set<T> set(Set<T> fieldValue, T[] values) {
        return set(fieldValue, values == null ? null : Arrays.asList(values));
    }

    /**
     * Sets a collection of values to a field that can have multiple values.
     * 
     * @param fieldValue
     *            The current value of the field to update. May be null.
     * @param values
     *            The collection of values to set.
     * @return The field value since it may have been updated if fieldValue was null.
     */
    public static <T> Set<T> set(Set<T> fieldValue, Collection<T> values) {
        if (fieldValue != null) {
            // clear current values
            fieldValue.clear();
        }
        // set new values
        if ((values != null) && (!values.isEmpty())) {
            if (fieldValue == null) {
                // we need to create a new set for these values
                T firstValue = values.iterator().next();
                // Checked before getClass, so a null first element fails with this message.
                Objects.requireNonNull(firstValue, "Value in collection must not be null");
                // we use value of the first element to determine which kind of set to create
                fieldValue = createSet(firstValue.getClass());
            }
            for (T value : values) {
                Objects.requireNonNull(value, "Value in collection must not be null");
                // The set drops duplicates itself, so no contains check is needed. A reused set
                // keeps its existing ordering kind.
                fieldValue.add(value);
            }
        }
        return fieldValue;
    }

    private static <T> Set<T> createSet(Class<?> valueType) {
        // Class identity must match exactly. Only String and URI values, ordered by their natural
        // order, get a sorted TreeSet.
        if ((valueType == String.class) || (valueType == URI.class)) {
            // we use a tree set for these sorted values
            return new TreeSet<T>();
        } else {
            // for others, we use a non-ordered set
            return new HashSet<T>();
        }
    }

    private ResourceFields() {
        // hide default constructor
    }
}
