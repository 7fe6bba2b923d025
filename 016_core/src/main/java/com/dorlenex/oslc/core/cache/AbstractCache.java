/*
 * Gives cache implementations a load-through get and a background cleanup. get calls getIfPresent
 * first and runs the loader only on a miss, then stores the result with put. scheduleCleanUp
 * allows only one cleanup thread at a time, because the thread clears the shared field when it
 * ends.
 */
package com.dorlenex.oslc.core.cache;

import com.dorlenex.oslc.core.util.Threads;

import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCache<K, V> implements Cache<K, V> {

   private static final Logger LOGGER = LoggerFactory.getLogger(AbstractCache.class);

   private Thread cleanUpThread;

   @Override
   public V get(K key, Function<? super K, ? extends V> loader) {
      V value = getIfPresent(key);
      if (value == null) {
         // the real load is done only when necessary
         value = loader.apply(key);
         put(key, value);
      }
      return value;
   }

   /**
    * Synchronized on this, like the finally block below, so a check that sees a running thread
    * cannot race with the thread clearing the field.
    */
   protected synchronized void scheduleCleanUp() {
      if (cleanUpThread != null) {
         return;
      }
      cleanUpThread = Threads.getThreadFactory().newThread(() -> {
         try {
            // A call starts a thread that waits 10 s, runs cleanUp, then holds the slot for 20 s
            // more. As a result, at most one cleanup runs in about every 30 s window.
            Thread.sleep(10000L);
            cleanUp();
            Thread.sleep(20000L);
         } catch (InterruptedException e) {
            LOGGER.warn("Interrupted!", e);
            Thread.currentThread().interrupt();
         } catch (Exception e) {
            LOGGER.error("it was not possible to clean up the cache", e);
         } finally {
            synchronized (this) {
               cleanUpThread = null;
            }
         }
      });
      cleanUpThread.setName("Cache cleanup: " + getClass().getSimpleName());
      cleanUpThread.start();

   }
}
