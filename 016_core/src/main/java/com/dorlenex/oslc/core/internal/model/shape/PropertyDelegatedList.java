/*
 * Presents a multi-valued property of an IExtendedResource as a mutable java.util.List, where the
 * property is either an accessor whose getter returns an array or Collection, or an extended
 * property keyed by a QName. On construction an adapter copies the current values, each passed
 * through JavaResourceShape.wrap with the expected type, into a private ArrayList, and all reads
 * are served from that copy. Each mutating call changes the copy first and then has the adapter
 * write the whole list back to the resource. The copy is filled only once, so later changes made
 * directly on the resource do not show up in an existing list.
 */
package com.dorlenex.oslc.core.internal.model.shape;

import com.dorlenex.oslc.core.model.Resources;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;

class PropertyDelegatedList<T> extends AbstractList<T> {

   private final DelegateListAdapter<T> adapter;
   private final List<T> delegate;

   /**
    * Array return types are checked before Collection ones; any other getter type, such as a
    * scalar, throws ClassCastException before a list is built.
    */
   static <T> List<T> forAccessor(IExtendedResource resource, PropertyAccessor accessor, Class<?> expectedType) {
      if (accessor.getGetter().getReturnType().isArray()) {
         return new PropertyDelegatedList<T>(new ArrayMethodAdapter<T>(resource, accessor, expectedType));
      } else if (Collection.class.isAssignableFrom(accessor.getGetter().getReturnType())) {
         return new PropertyDelegatedList<T>(new CollectionMethodAdapter<T>(resource, accessor, expectedType));
      } else {
         throw new ClassCastException(accessor.getGetter().getReturnType().getName() + " cannot be wrapped as collection for method: " + accessor.getGetter());
      }
   }

   static <T> List<T> forExtendedProperty(IExtendedResource resource, QName qname, Class<?> expectedType) {
      return new PropertyDelegatedList<T>(new ExtendedPropertyAdapter<T>(resource, qname, expectedType));
   }

   /**
    * fetchInto runs only here, so the copy must be filled before any read or push can happen.
    */
   private PropertyDelegatedList(DelegateListAdapter<T> adapter){
      this.adapter = adapter;
      delegate = new ArrayList<T>();
      this.adapter.fetchInto(delegate);
   }

   /** update underlying resource from the delegate state */
   private void notifyUpdated() {
      adapter.pushFrom(delegate);
   }

   /**
    * AbstractList routes add(E) and addAll through this method, so adding n elements writes the
    * full list back to the resource n times.
    */
   @Override
   public void add(int index, T element) {
      delegate.add(index, element);
      notifyUpdated();
   }

   @Override
   public void clear() {
      // Clearing a list that is already empty returns without writing to the resource.
      if (!delegate.isEmpty()) {
         delegate.clear();
         notifyUpdated();
      }
   }

   @Override
   public T get(int index) {
      return delegate.get(index);
   }

   @Override
   public boolean remove(Object o) {
      // The resource is rewritten only when an element was actually found and removed.
      boolean result = delegate.remove(o);
      if (result) {
         notifyUpdated();
      }
      return result;
   }

   @Override
   public T remove(int index) {
      // An out-of-range index throws from the copy before notifyUpdated runs, so the resource
      // stays untouched; set behaves the same way.
      T result =  delegate.remove(index);
      notifyUpdated();
      return result;
   }

   @Override
   public T set(int index, T element) {
      T result = delegate.set(index, element);
      notifyUpdated();
      return result;
   }

   @Override
   public Object[] toArray() {
      return delegate.toArray();
   }

   @Override
   public <U> U[] toArray(U[] a) {
      return delegate.toArray(a);
   }

   @Override
   public int size() {
      return delegate.size();
   }

   // -----------

   private static abstract class DelegateListAdapter<T> {
      final IExtendedResource resource;
      final Class<?> expectedType;

      DelegateListAdapter(IExtendedResource resource, Class<?> expectedType) {
         this.resource = resource;
         this.expectedType = expectedType;
      }

      abstract void fetchInto(List<T> list);

      abstract void pushFrom(List<T> list);
   }

   private static final class ArrayMethodAdapter<T> extends DelegateListAdapter<T> {
      private final PropertyAccessor accessor;

      private ArrayMethodAdapter(IExtendedResource resource, PropertyAccessor accessor, Class<?> expectedType) {
         super(resource, expectedType);
         this.accessor = accessor;
      }

      @SuppressWarnings("unchecked")
      @Override
      public void fetchInto(List<T> list) {
         Object[] array = (Object[]) accessor.getValue(resource);
         for (Object arrayElement : array) {
            list.add((T) JavaResourceShape.wrap(arrayElement, expectedType));
         }
      }

      @Override
      public void pushFrom(List<T> list) {
         // The new array uses the getter's component type, so a String[] getter is handed back a
         // String[] rather than an Object[].
         Class<?> componentType = accessor.getGetter().getReturnType().getComponentType();
         Object[] array = (Object[]) Array.newInstance(componentType, list.size());
         for (int i = 0, c = list.size(); i < c; i++) {
            array[i] = JavaResourceShape.wrap(list.get(i), componentType);
         }
         accessor.setValue(resource, array);
      }
   }

   private static final class CollectionMethodAdapter<T> extends DelegateListAdapter<T> {
      private final PropertyAccessor accessor;

      private CollectionMethodAdapter(IExtendedResource resource, PropertyAccessor accessor, Class<?> expectedType) {
         super(resource, expectedType);
         this.accessor = accessor;
      }

      @SuppressWarnings("unchecked")
      @Override
      public void fetchInto(List<T> list) {
         Collection<?> collection = (Collection<?>) accessor.getValue(resource);
         for (Object collectionElement : collection) {
            list.add((T) JavaResourceShape.wrap(collectionElement, expectedType));
         }
      }

      @Override
      public void pushFrom(List<T> list) {
         Class<?> componentType = accessor.getGetter().getReturnType().getComponentType();
         Collection<Object> collection;
         // A Set-typed getter is given a fresh HashSet, so a list such as [a, a] is stored as {a}
         // while the list itself still reports two elements; other collection types are given an
         // ArrayList, which keeps order and duplicates.
         if (Set.class.isAssignableFrom(accessor.getGetter().getReturnType())) {
            collection = new HashSet<Object>();
         } else {
            collection = new ArrayList<Object>();
         }
         for (T element : list) {
            collection.add(JavaResourceShape.wrap(element, componentType));
         }
         accessor.setValue(resource, collection);
      }
   }

   private static final class ExtendedPropertyAdapter<T> extends DelegateListAdapter<T> {

      private final QName qname;
      /**
       * Set once from the first value fetched; it stays null when the property was absent or empty
       * at construction, and then wrapComponent returns values unchanged.
       */
      private Class<?> componentType;

      private ExtendedPropertyAdapter(IExtendedResource resource, QName qname, Class<?> expectedType) {
         super(resource, expectedType);
         this.qname = qname;
      }

      @SuppressWarnings("unchecked")
      @Override
      public void fetchInto(List<T> list) {
         Object propertyValue = Resources.getExtendedProperty(resource, qname);
         if (propertyValue instanceof Collection) {
            for (Object value : (Collection<Object>) propertyValue) {
               if (componentType == null) {
                  componentType = value.getClass(); // properties merge through subtypes, we take component type of first element
               }
               list.add((T) JavaResourceShape.wrap(value, expectedType));
            }
         } else if (propertyValue != null) {
            // A non-collection value is treated as a one-element list.
            if (componentType == null) {
               componentType = propertyValue.getClass();
            }
            list.add((T) JavaResourceShape.wrap(propertyValue, expectedType));
         }
      }

      @SuppressWarnings("unchecked")
      @Override
      public void pushFrom(List<T> list) {
         // The stored shape follows the size of the list: zero elements store null, one stores the
         // bare element, and two or more store a collection.
         if (list.isEmpty()) {
            Resources.setExtendedProperty(resource, qname, null);
         } else if (list.size() == 1) {
            Resources.setExtendedProperty(resource, qname, wrapComponent(list.get(0)));
         } else {
            // For example, if the property holds the single value x and the list becomes [x, y],
            // the stored value is not a Collection, so the list is assigned in its place through
            // the final else branch.
            Object propertyValue = Resources.getExtendedProperty(resource, qname);
            if (propertyValue == null) {
               Resources.setExtendedProperty(resource, qname, list);
            } else if (!propertyValue.equals(list)) {
               if (propertyValue instanceof Collection) {
                  // we try to keep collection strategy, update it instead of creating a new collection potentially of different type
                  Collection<Object> collection = (Collection<Object>) propertyValue;
                  // The existing collection is emptied and refilled in place, which keeps its
                  // concrete type and identity.
                  collection.clear();
                  for (Object value : list) {
                     collection.add(wrapComponent(value));
                  }
               } else {
                  // we assign the new collection over the existing value that is not a collection, may perform not very well
                  // as we do not know anymore all properties that may potentially have the same name
                  Resources.setExtendedProperty(resource, qname, list);
               }
            }
         }
      }

      /**
       * Wraps a value to the component type taken from the first fetched element, so values
       * written back match the type that was read.
       */
      private Object wrapComponent(Object value) {
         if (componentType == null) {
            return value;
         } else {
            return JavaResourceShape.wrap(value, componentType);
         }
      }
   }
}
