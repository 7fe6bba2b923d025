package com.dorlenex.oslc.server.internal.concurrent.lock;

import com.dorlenex.oslc.server.concurrent.lock.LockExecutor;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a task while holding the given lock, waiting at most the configured time for it instead of
 * blocking indefinitely.
 */
public class DefaultLockExecutor implements LockExecutor {
   
   private static final Logger LOGGER = LoggerFactory.getLogger(DefaultLockExecutor.class);
   
   private final String lockName;
   private final Lock lock;
   private final long waitingTime;
   private final TimeUnit waitingTimeUnit;
   
   public DefaultLockExecutor(String lockName, Lock lock, long waitingTime, TimeUnit waitingTimeUnit) {
      this.lockName = lockName;
      this.lock = lock;
      this.waitingTime = waitingTime;
      this.waitingTimeUnit = waitingTimeUnit;
   }
   
   @Override
   public <V> V execute(Callable<V> task) throws Exception {
      Objects.requireNonNull(task, "Task must not be null");

      try {
         LOGGER.trace("Trying to acquire the lock '{}' within next {} {}...", lockName, waitingTime, waitingTimeUnit);
         // A timeout surfaces as a CompletionException wrapping a TimeoutException, so callers can
         // tell it apart from a failure thrown by the task itself.
         if (!lock.tryLock(waitingTime, waitingTimeUnit)) {
            // Throwing a CompletionException to signal there was a previous action pending
            LOGGER.trace("Could not acquire the lock '{}'. Raising TimeoutException...", lockName);
            throw new CompletionException("Previous action has not finished", new TimeoutException("Lock acquirement timeout expired"));
         }

         if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Lock acquired by the following actions chain...");

            // Only log dorlenex actions 
            // Ignore first and second classes which are the   lock instrumentation 
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            // The loop stops at the first frame whose class name lacks "dorlenex", so matching
            // frames deeper in the stack are not logged.
            for (int i=2; i<stackTraceElements.length; i++) {
               if (!stackTraceElements[i].getClassName().contains("dorlenex")) break;
               LOGGER.trace("--- {}.{}()" ,  stackTraceElements[i].getClassName(),  stackTraceElements[i].getMethodName()); 
            }
         }
         
         // The unlock sits in a finally so the lock is released even when the task throws. It is
         // reached only after tryLock succeeded.
         try {
            return task.call();
         } finally {
            lock.unlock();
            LOGGER.trace("Lock '{}' released.", lockName);
         }

      } catch (InterruptedException ex) {
         LOGGER.trace("Action locked by '{}' lock was interrupted.", lockName);
         // Restore interruption
         Thread.currentThread().interrupt();
         // Raise an error to make the caller handle it appropriately
         throw new CompletionException("Action was interrupted, please try again later.", ex);
      }
   }
   
}
