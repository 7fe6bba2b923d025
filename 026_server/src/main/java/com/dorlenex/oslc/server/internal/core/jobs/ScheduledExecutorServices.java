/*
 * Provides the threads for background jobs. One part builds a scheduled pool whose threads are
 * named from a prefix plus a running number. The other runs a single task on a new thread from the
 * shared thread factory and waits for it to end.
 */
package com.dorlenex.oslc.server.internal.core.jobs;

import com.dorlenex.oslc.core.util.Threads;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ScheduledExecutorServices {
   
   private static final Logger LOGGER = LoggerFactory.getLogger(ScheduledExecutorServices.class);
   
   static ScheduledExecutorService newSingleScheduledTaskExecutor(String threadName) {
      final AtomicInteger threadCount = new AtomicInteger();
      // The pool keeps two core threads. Because idle core threads may exit and be recreated
      // later, the name counter keeps growing.
      final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2, runnable -> {
         int count = threadCount.incrementAndGet();
         // Example: the thread that takes count 1001 is still named with 1001, and the reset makes
         // the next one 1.
         if (count > 1_000) {
            // Arbitrary limit to reset the counter to avoid unlimited thread names
            LOGGER.trace("{} thread counter is reset", threadName);
            threadCount.set(0);
         }
         
         Thread thread = Executors.defaultThreadFactory().newThread(runnable);
         thread.setName(threadName + "-" + count);
         LOGGER.trace("{} thread is created to run a background task", thread.getName());
         return thread;
      });
      
      // Let idle core threads terminate so that the pool shrinks when unused
      executor.allowCoreThreadTimeOut(true);
      // Cancelled tasks leave the queue at once instead of waiting for their delay to expire.
      executor.setRemoveOnCancelPolicy(true);
      return executor;
   }

   static void runWithThreadFactory(String threadName, Runnable task) {
      try {
         final Thread thread = Threads.getThreadFactory().newThread(() -> {
            try {
               task.run();
            } catch (Throwable e) {
               LOGGER.error("An error occurred while running {} thread", threadName, e);
            }
         });
         thread.setName(threadName);
         LOGGER.trace("{} thread is created to run a background task", threadName);
         thread.start();
         LOGGER.trace("{} thread is started, waiting for its completion", threadName);
         // The caller blocks until the task ends, so the call behaves synchronously.
         thread.join();
         LOGGER.trace("{} thread is completed", threadName);
         
      } catch (InterruptedException e) {
         // Only the wait is cut short; the started thread keeps running.
         LOGGER.error("{} thread is interrupted", threadName, e);
         // Restore interrupted state...
         Thread.currentThread().interrupt();

      } catch (Throwable e) {
         // Failures are logged, not rethrown.
         LOGGER.error("An error occurred while scheduling {} thread", threadName, e);
      }
   }
   
   private ScheduledExecutorServices() {
      // Do nothing
   }

}
