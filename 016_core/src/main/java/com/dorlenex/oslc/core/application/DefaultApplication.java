/*
 * Exposes a fixed set of JAX-RS classes to the runtime, built from the given classes plus
 * OslcErrorProvider.
 */
package com.dorlenex.oslc.core.application;

import com.dorlenex.oslc.core.internal.provider.OslcErrorProvider;

import jakarta.ws.rs.core.Application;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Application registering the given classes along with the OSLC error provider.
 */
public class DefaultApplication extends Application {

   private final Set<Class<?>> classes;

   public DefaultApplication(Collection<Class<?>> classes) {
      // Copying into a HashSet collapses duplicate classes, so OslcErrorProvider appears once even
      // if the caller already passed it.
      this.classes = new HashSet<>(classes);
      this.classes.add(OslcErrorProvider.class);
   }

   public DefaultApplication(Class<?>... classes) {
      this(Arrays.asList(classes));
   }

   @Override
   public final Set<Class<?>> getClasses() {
      // Returns the same set instance on every call.
      return classes;
   }
}
