/*
 * Registers a fixed set of JAX-RS classes with Wink, always including OslcErrorProvider. The
 * static block runs once, when the class is first loaded, and sets levels on two Wink startup
 * loggers before any instance is built.
 */
package com.dorlenex.oslc.core.application;

import com.dorlenex.oslc.core.internal.provider.OslcErrorProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.wink.common.WinkApplication;

public class DefaultWinkApplication extends WinkApplication {

  static {
    configureLogging();
  }

  /**
   * Raises the log level of Wink application file loading and validation.
   */
  private static void configureLogging() {
    Logger.getLogger("org.apache.wink.common.internal.application.ApplicationFileLoader").setLevel(Level.WARN);
    Logger.getLogger("org.apache.wink.common.internal.application.ApplicationValidator").setLevel(Level.ERROR);
  }

  private final Set<Class<?>> classes;

  public DefaultWinkApplication(Collection<Class<?>> classes) {
    // Copying into a HashSet drops duplicates, so passing OslcErrorProvider again still leaves it
    // in the set only once.
    this.classes = new HashSet<Class<?>>(classes);
    this.classes.add(OslcErrorProvider.class);
  }

  public DefaultWinkApplication(Class<?>... classes) {
    this(Arrays.asList(classes));
  }

  @Override
  public final Set<Class<?>> getClasses() {
    return classes;
  }

}
