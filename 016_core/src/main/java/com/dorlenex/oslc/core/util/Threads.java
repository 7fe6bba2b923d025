package com.dorlenex.oslc.core.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Utilities to handle threads creation in OSLC Core.
 */
public class Threads {

   private static ThreadFactory threadFactory;

   /**
    * Returns the {@link ThreadFactory} to use.
    * @return the {@link ThreadFactory} to use.
    */
   public static ThreadFactory getThreadFactory() {
      // While nothing is set, each call returns a new default factory.
      if (threadFactory == null) {
         return Executors.defaultThreadFactory();
      } else {
         return threadFactory;
      }
   }

   /**
    * Sets the {@link ThreadFactory} to set in all OSLC Core calls. If {@code null}, default is
    * {@link Executors#defaultThreadFactory()}.
    * @param factory the {@link ThreadFactory} to set in all OSLC Core calls.
    */
   public static void setThreadFactory(ThreadFactory factory) {
      // Passing null restores the default factory.
      threadFactory = factory;
   }

   private Threads() {
      // private constructor to prevent instantiation
   }
}
