package com.dorlenex.oslc.core.internal.model.shape;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads and writes one OSLC property of a Java resource through its annotated getter and the
 * matching setter.
 */
final class PropertyAccessor {

   private final Method getter;
   private final Method setter;

   PropertyAccessor(Method getter, Method setter) {
      this.getter = getter;
      this.setter = setter;
   }

   Method getGetter() {
      return getter;
   }

   /**
    * A checked exception thrown by the getter is rethrown wrapped in an IllegalStateException; an
    * unchecked one is rethrown as is.
    */
   Object getValue(Object resource) {
      return invoke(getter, resource);
   }

   /**
    * The value must match the setter's parameter type.
    *
    * @throws UnsupportedOperationException when the property has no setter
    */
   void setValue(Object resource, Object value) {
      if (setter == null) {
         throw new UnsupportedOperationException("No set method for " + getter);
      }
      invoke(setter, resource, value);
   }

   private static Object invoke(Method method, Object resource, Object... arguments) {
      try {
         return method.invoke(resource, arguments);
      } catch (InvocationTargetException e) {
         if (e.getCause() instanceof RuntimeException) {
            throw (RuntimeException) e.getCause();
         }
         throw new IllegalStateException("Failed to call " + method, e.getCause());
      } catch (IllegalAccessException e) {
         throw new IllegalStateException("Failed to call " + method, e);
      }
   }

   @Override
   public String toString() {
      return getter.toString();
   }

}
