package com.dorlenex.oslc.core.internal.model.shape;

import com.dorlenex.oslc.core.model.Namespace;
import com.dorlenex.oslc.core.model.Resources;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.exception.OslcCoreApplicationException;
import org.eclipse.lyo.oslc4j.core.exception.OslcCoreDuplicatePropertyDefinitionException;
import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.IReifiedResource;
import org.eclipse.lyo.oslc4j.core.model.IResource;
import org.eclipse.lyo.oslc4j.core.model.InheritedMethodAnnotationHelper;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.XMLLiteral;

/**
 * The OSLC properties of a Java resource class: the getters annotated with
 * {@link OslcPropertyDefinition} (on the class, its superclasses or interfaces) and their setters,
 * keyed by property definition URI.
 * <p>
 * A property the class does not declare is read and written as an extended property of the
 * resource, keyed by the QName of its definition.
 */
public final class JavaResourceShape {

   private static final Map<Class<?>, JavaResourceShape> SHAPES = new ConcurrentHashMap<>();

   /**
    * Returns the shape of the class, computed once per class.
    *
    * @throws OslcCoreApplicationException if two getters of the class declare the same property
    *            definition
    */
   public static JavaResourceShape valueOf(Class<?> resourceClass) throws OslcCoreApplicationException {
      JavaResourceShape shape = SHAPES.get(resourceClass);
      if (shape == null) {
         shape = new JavaResourceShape(resourceClass);
         SHAPES.putIfAbsent(resourceClass, shape);
      }
      return shape;
   }

   /**
    * Converts a value into the expected type, for the forms an OSLC value takes in Java bindings:
    * a URI, a {@link Link} or any resource reference for a URI; a URI for a Link; an XML literal or
    * any value for a String; numbers between number types. Null, and a value of the expected type
    * or of an unknown expected type (null), are returned unchanged.
    *
    * @throws ClassCastException if the value cannot be converted
    */
   public static Object wrap(Object value, Class<?> expectedType) {
      if ((value == null) || (expectedType == null)) {
         return value;
      }
      Class<?> type = expectedType.isPrimitive() ? boxed(expectedType) : expectedType;
      if (type.isInstance(value)) {
         return value;
      }
      if (type == URI.class) {
         if (value instanceof IReifiedResource<?> reified && reified.getValue() instanceof URI uri) {
            return uri;
         }
         if (value instanceof IResource resource && resource.getAbout() != null) {
            return resource.getAbout();
         }
         if (value instanceof String string) {
            return URI.create(string);
         }
      } else if (type == Link.class) {
         URI uri = (URI) wrap(value, URI.class);
         return new Link(uri);
      } else if (type == String.class) {
         if (value instanceof XMLLiteral literal) {
            return literal.getValue();
         }
         return value.toString();
      } else if (Number.class.isAssignableFrom(type) && (value instanceof Number number)) {
         return toNumber(number, type);
      } else if ((type == Boolean.class) && (value instanceof String string)) {
         return Boolean.valueOf(string);
      }
      throw new ClassCastException(value.getClass().getName() + " cannot be converted to " + expectedType.getName());
   }

   private static Class<?> boxed(Class<?> primitive) {
      return Array.get(Array.newInstance(primitive, 1), 0).getClass();
   }

   private static Object toNumber(Number number, Class<?> type) {
      if (type == Integer.class) {
         return number.intValue();
      } else if (type == Long.class) {
         return number.longValue();
      } else if (type == Double.class) {
         return number.doubleValue();
      } else if (type == Float.class) {
         return number.floatValue();
      } else if (type == Short.class) {
         return number.shortValue();
      } else if (type == Byte.class) {
         return number.byteValue();
      } else if (type == java.math.BigInteger.class) {
         return java.math.BigInteger.valueOf(number.longValue());
      } else if (type == java.math.BigDecimal.class) {
         return new java.math.BigDecimal(number.toString());
      }
      throw new ClassCastException(number.getClass().getName() + " cannot be converted to " + type.getName());
   }

   private final Class<?> resourceClass;
   private final Map<String, PropertyAccessor> accessors;

   private JavaResourceShape(Class<?> resourceClass) throws OslcCoreApplicationException {
      this.resourceClass = resourceClass;
      this.accessors = Collections.unmodifiableMap(createAccessors(resourceClass));
   }

   private static Map<String, PropertyAccessor> createAccessors(Class<?> resourceClass) throws OslcCoreApplicationException {
      Map<String, PropertyAccessor> result = new LinkedHashMap<>();
      Map<String, Method> getters = new LinkedHashMap<>();
      for (Method method : resourceClass.getMethods()) {
         if (Modifier.isStatic(method.getModifiers()) || (method.getParameterCount() != 0) || method.isBridge() || (getPropertyName(method) == null)) {
            continue;
         }
         OslcPropertyDefinition definition = InheritedMethodAnnotationHelper.getAnnotation(method, OslcPropertyDefinition.class);
         if (definition == null) {
            continue;
         }
         Method known = getters.get(definition.value());
         if ((known != null) && !known.getName().equals(method.getName())) {
            throw new OslcCoreDuplicatePropertyDefinitionException(resourceClass, definition);
         }
         // A covariant override and its overridden method share the name: the most specific
         // return type wins.
         if ((known == null) || known.getReturnType().isAssignableFrom(method.getReturnType())) {
            getters.put(definition.value(), method);
         }
      }
      for (Map.Entry<String, Method> entry : getters.entrySet()) {
         Method getter = entry.getValue();
         result.put(entry.getKey(), new PropertyAccessor(getter, findSetter(resourceClass, getter)));
      }
      return result;
   }

   private static String getPropertyName(Method method) {
      String name = method.getName();
      if (name.startsWith("get") && (name.length() > 3)) {
         return name.substring(3);
      }
      if (name.startsWith("is") && (name.length() > 2)) {
         return name.substring(2);
      }
      return null;
   }

   private static Method findSetter(Class<?> resourceClass, Method getter) {
      String setterName = "set" + getPropertyName(getter);
      try {
         return resourceClass.getMethod(setterName, getter.getReturnType());
      } catch (NoSuchMethodException e) {
         // a setter taking a supertype of the returned type is also accepted
         for (Method method : resourceClass.getMethods()) {
            if (method.getName().equals(setterName) && (method.getParameterCount() == 1) && method.getParameterTypes()[0].isAssignableFrom(getter.getReturnType())) {
               return method;
            }
         }
         return null;
      }
   }

   private static String toPropertyDefinition(QName qname) {
      return qname.getNamespaceURI() + qname.getLocalPart();
   }

   /**
    * The class whose properties this shape describes.
    */
   public Class<?> getResourceClass() {
      return resourceClass;
   }

   public <T> T getValue(IExtendedResource resource, QName qname, Class<T> expectedType) {
      return getValue(resource, toPropertyDefinition(qname), expectedType);
   }

   public <T> T getValue(IExtendedResource resource, URI propertyDefinition, Class<T> expectedType) {
      return getValue(resource, propertyDefinition.toString(), expectedType);
   }

   /**
    * Returns the value of a single-valued property. For a multi-valued property, the first value
    * is returned, or null when there is none.
    *
    * @throws ClassCastException if the value cannot be converted into the expected type
    */
   @SuppressWarnings("unchecked")
   public <T> T getValue(IExtendedResource resource, String propertyDefinition, Class<T> expectedType) {
      PropertyAccessor accessor = accessors.get(propertyDefinition);
      Object value = (accessor != null) ? accessor.getValue(resource) : Resources.getExtendedProperty(resource, Namespace.parseQName(propertyDefinition));
      if ((value != null) && !expectedType.isInstance(value)) {
         if (value.getClass().isArray()) {
            value = (Array.getLength(value) == 0) ? null : Array.get(value, 0);
         } else if (value instanceof Collection<?> collection) {
            value = collection.isEmpty() ? null : collection.iterator().next();
         }
      }
      return (T) wrap(value, expectedType);
   }

   public void setValue(IExtendedResource resource, QName qname, Object value) {
      setValue(resource, toPropertyDefinition(qname), value);
   }

   public void setValue(IExtendedResource resource, URI propertyDefinition, Object value) {
      setValue(resource, propertyDefinition.toString(), value);
   }

   /**
    * Sets the value of a property. A multi-valued property receives a single value as its only
    * value, and null as no value. Setting null on an extended property removes it.
    *
    * @throws ClassCastException if the value cannot be converted into the property type
    * @throws UnsupportedOperationException if the property has no set method
    */
   public void setValue(IExtendedResource resource, String propertyDefinition, Object value) {
      PropertyAccessor accessor = accessors.get(propertyDefinition);
      if (accessor == null) {
         Resources.setExtendedProperty(resource, Namespace.parseQName(propertyDefinition), value);
         return;
      }
      Class<?> propertyType = accessor.getGetter().getReturnType();
      if (propertyType.isArray()) {
         Collection<?> values = toCollection(value);
         Object array = Array.newInstance(propertyType.getComponentType(), values.size());
         int index = 0;
         for (Object element : values) {
            Array.set(array, index++, wrap(element, propertyType.getComponentType()));
         }
         accessor.setValue(resource, array);
      } else if (Collection.class.isAssignableFrom(propertyType) && !(value instanceof Collection)) {
         Collection<Object> collection = Set.class.isAssignableFrom(propertyType) ? new HashSet<>() : new ArrayList<>();
         Class<?> elementType = elementType(accessor.getGetter());
         for (Object element : toCollection(value)) {
            collection.add(wrap(element, elementType));
         }
         accessor.setValue(resource, collection);
      } else {
         accessor.setValue(resource, wrap(value, propertyType));
      }
   }

   private static Class<?> elementType(Method getter) {
      if ((getter.getGenericReturnType() instanceof ParameterizedType type) && (type.getActualTypeArguments().length == 1) && (type.getActualTypeArguments()[0] instanceof Class<?> elementClass)) {
         return elementClass;
      }
      return null;
   }

   private static Collection<?> toCollection(Object value) {
      if (value == null) {
         return Collections.emptyList();
      }
      if (value instanceof Collection<?> collection) {
         return collection;
      }
      if (value.getClass().isArray()) {
         Collection<Object> result = new ArrayList<>();
         for (int i = 0, c = Array.getLength(value); i < c; i++) {
            result.add(Array.get(value, i));
         }
         return result;
      }
      return Collections.singletonList(value);
   }

   public <T> Collection<T> getValues(IExtendedResource resource, QName qname, Class<T> expectedType) {
      return getValues(resource, toPropertyDefinition(qname), expectedType);
   }

   public <T> Collection<T> getValues(IExtendedResource resource, URI propertyDefinition, Class<T> expectedType) {
      return getValues(resource, propertyDefinition.toString(), expectedType);
   }

   /**
    * Returns a live list of the values of a multi-valued property: changing the list changes the
    * property of the resource.
    *
    * @throws ClassCastException if the property is declared single-valued by the class
    */
   public <T> Collection<T> getValues(IExtendedResource resource, String propertyDefinition, Class<T> expectedType) {
      PropertyAccessor accessor = accessors.get(propertyDefinition);
      if (accessor != null) {
         return PropertyDelegatedList.forAccessor(resource, accessor, expectedType);
      }
      return PropertyDelegatedList.forExtendedProperty(resource, Namespace.parseQName(propertyDefinition), expectedType);
   }

   /**
    * Returns the value of every set property, declared or extended, keyed by property definition
    * URI. Values are returned as the resource holds them (arrays, collections or single values);
    * unset (null) properties are left out.
    */
   public Map<URI, Object> getAllValues(IExtendedResource resource) {
      Map<URI, Object> result = new LinkedHashMap<>();
      for (Map.Entry<String, PropertyAccessor> entry : accessors.entrySet()) {
         Object value = entry.getValue().getValue(resource);
         if (value != null) {
            result.put(URI.create(entry.getKey()), value);
         }
      }
      if (resource.getExtendedProperties() != null) {
         for (Map.Entry<QName, Object> entry : resource.getExtendedProperties().entrySet()) {
            if (entry.getValue() != null) {
               result.putIfAbsent(URI.create(toPropertyDefinition(entry.getKey())), entry.getValue());
            }
         }
      }
      return result;
   }

   @Override
   public String toString() {
      return "JavaResourceShape[" + resourceClass.getName() + "]";
   }

}
