package com.dorlenex.oslc.server.concurrent.lock;

import com.dorlenex.oslc.server.internal.concurrent.lock.DefaultLockExecutor;
import com.dorlenex.oslc.server.internal.concurrent.lock.ReentrantLockExecutorFactory;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.function.Function;

/**
 * Factory for producing an executor using a {@link Lock} as the synchronization
 * mechanism. The returned executor will run commands in a serial manner. That
 * is, if many threads use the same lock instance from this factory to run
 * tasks, these will be executed one at a time.
 *
 */
public class LockExecutors {

  /**
   * Guarded by the class monitor; created lazily on first use.
   */
  private static Function<String, LockExecutor> factory;


  /**
   * Synchronized so concurrent first calls create only one default factory.
   */
  private synchronized static Function<String, LockExecutor> getFactory() {
    if(factory == null) {
      factory = new ReentrantLockExecutorFactory();
    }
    return factory;
  }


  /**
   * Sets the {@link LockExecutor} factory used by {@link #get(String)}.
   *
   * @param factory
   *          The factory.
   */
  public synchronized static void setFactory(Function<String, LockExecutor> factory) {
    // Setting null restores the default factory on the next get.
    LockExecutors.factory = factory;
  }


  /**
   * Returns the {@link LockExecutor} provided by the factory for the given
   * lock name.
   *
   * @param lockName
   *          The name of the lock serializing the calls made to the
   *          executor.
   * @return The executor instance.
   */
  public static LockExecutor get(String lockName) {
    Objects.requireNonNull(lockName, "Lock name must not be null");
    // Whether equal names give the same executor depends on the factory.
    return getFactory().apply(lockName);
  }


  /**
   * Creates and returns a new {@link LockExecutor} instance based on a
   * {@link Lock} object.
   *
   * @param lockName
   *          The name of the lock.
   * @param lock
   *          The lock to use.
   * @return The new executor instance.
   */
  public static LockExecutor forLock(String lockName, Lock lock) {
    // Waits up to 50 seconds for the lock.
    return forLock(lockName, lock, 50L, TimeUnit.SECONDS);
  }


  /**
   * Creates and returns a new {@link LockExecutor} instance based on a
   * {@link Lock} object.
   *
   * @param lockName
   *          The name of the lock.
   * @param lock
   *          The lock to use.
   * @param waitingTime
   *          The waiting time when trying to acquire the lock.
   * @param waitingTimeUnit
   *          The unit of the {@code waitingTime} parameter. For example
   *          {@code TimeUnit#SECONDS}.
   * @return The new executor instance.
   */
  public static LockExecutor forLock(String lockName, Lock lock, long waitingTime, TimeUnit waitingTimeUnit) {
    Objects.requireNonNull(lockName, "Lock name must not be null");
    Objects.requireNonNull(lock, "Lock must not be null");
    Objects.requireNonNull(waitingTime, "TimeUnit must not be null");
    return new DefaultLockExecutor(lockName, lock, waitingTime, waitingTimeUnit);
  }


  private LockExecutors() {
    // Utility class
  }

}
