package com.dorlenex.oslc.server.internal.concurrent.lock;

import com.dorlenex.oslc.server.concurrent.lock.LockExecutor;
import com.dorlenex.oslc.server.concurrent.lock.LockExecutors;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

/**
 * Lock executor factory, using ReentrantLocks.
 * <p>
 * Locks are kept in memory and are therefore only shared within the current JVM.
 */
public class ReentrantLockExecutorFactory implements Function<String, LockExecutor> {
   
   /**
    * This is a plain HashMap, so every access must go through the synchronized getLock. Entries
    * are never removed, so one lock per distinct name lives as long as the class.
    */
   private static final Map<String, Lock> LOCKS = new HashMap<>();
   
   /**
    * The same name always yields the same lock, so executors created for one name exclude each
    * other.
    */
   private static synchronized Lock getLock(String lockName) {
      return LOCKS.computeIfAbsent(lockName, k -> new ReentrantLock());
   }
   
   @Override
   public LockExecutor apply(String lockName) {
      return LockExecutors.forLock(lockName, getLock(lockName));
   }
   
}
