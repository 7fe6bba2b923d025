package com.dorlenex.oslc.server.concurrent.lock;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for retrying lock executors over a lock handle of type T; subclasses only acquire, query,
 * age and release that handle.
 */
public abstract class AbstractLockExecutor<T> implements LockExecutor {

  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractLockExecutor.class);

  private final int lockOperationInterval;
  private final int lockAcquisitionMaxRetries;
  private final int lockReleaseMaxRetries;
  private final int lockMaxAge;

  /**
   * Holds the handle the current thread owns on this instance, so nested execute calls on the same
   * thread reuse it.
   */
  private final ThreadLocal<T> locksCache = new ThreadLocal<>();

  /**
   * Defaults: 100 ms between attempts, unlimited acquisition and release retries, and dead lock
   * release switched off.
   */
  protected AbstractLockExecutor() {
    this.lockOperationInterval = 100;
    this.lockAcquisitionMaxRetries = -1;
    this.lockReleaseMaxRetries = -1;
    this.lockMaxAge = -1;
  }
  
  /**
   * This runner executes a command with the lock acquired. 
   * While waiting for the lock acquisition or release, the executor will wait for a defined interval 
   * before retrying the next lock operation. If the maximum number of retries is reached, a 
   * LockException will be thrown.
   * The maximum age for an existing lock to be considered as dead can be defined with the {@link #lockMaxAge} 
   * parameter.
   * 
   * @param lockOperationInterval The number of milliseconds to wait between two lock operation attempts.
   * @param lockAcquisitionMaxRetries The maximum number of acquisition attempts. A value of -1 retries indefinitely.
   * @param lockReleaseMaxRetries The maximum number of release attempts. A value of -1 retries indefinitely.
   * @param lockMaxAge The maximum age in seconds for an existing lock to be considered as dead. A value of -1 deactivates dead lock release.
   */
  protected AbstractLockExecutor(int lockOperationInterval, int lockAcquisitionMaxRetries, int lockReleaseMaxRetries, int lockMaxAge) {
    this.lockOperationInterval = lockOperationInterval;
    this.lockAcquisitionMaxRetries = lockAcquisitionMaxRetries;
    this.lockReleaseMaxRetries = lockReleaseMaxRetries;
    this.lockMaxAge = lockMaxAge;
  }

  @Override
  public <V> V execute(Callable<V> command) throws Exception {
    try {
      return executeLock(command);
    } catch (LockException ex) {
      // A LockException from acquiring or releasing is wrapped here; other exceptions from the
      // command pass through unchanged.
      throw new CompletionException(String.format("Could not complete executor task for lock %s", getLockName()), ex);
    }
  }

  /**
   * Waits the specified time before another retry will perform a lock operation.
   * 
   * @param lockOperation The name of the operation to be performed (acquisition or release).
   */
  private void waitForLockOperation(String lockOperation){
    try {
      LOGGER.trace("Waiting {} milliseconds for lock {} operation: {}", lockOperationInterval, getLockName(), lockOperation);
      // Once interrupted, the flag stays set, so later sleeps throw at once and the remaining
      // retries run without delay.
      Thread.sleep(TimeUnit.MILLISECONDS.toMillis(lockOperationInterval));
    } catch (InterruptedException ie) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Tries to obtain the lock and execute the command. 
   * If the current thread already holds the lock, the command is executed directly.
   * If not, the current thread will wait until the lock is acquired or the number of retries is reached.
   * 
   * @param command The task to execute. 
   * @return The return value of the task.
   * @throws Exception If an error occurs.
   */
  private <V> V executeLock(Callable<V> command) throws Exception {

    // Nested call: the command runs under the parent's lock, and only the outermost call releases
    // it.
    if (locksCache.get() != null) {
      LOGGER.trace("Reusing lock in cache acquired by parent command {}", getLockName());
      return command.call();
    }

    // Runs once per outermost call, before any acquisition attempt.
    releaseDeadLock();

    AtomicInteger runCount = new AtomicInteger();
    LockException lockException = null;
    // -1 retries forever; 0 makes no attempt and throws straight away.
    while (lockAcquisitionMaxRetries == -1 || runCount.get() < lockAcquisitionMaxRetries) {
      Optional<T> lock = Optional.empty();
      try {
        runCount.incrementAndGet();

        LOGGER.trace("Acquiring lock {}, attempt {}", getLockName(), runCount.get());
        lock = acquireLock();
      } catch (LockException e) {
        LOGGER.trace("Exception while acquiring lock {}", getLockName(), e);
        lockException = e;
      }

      // An empty result means the lock is held elsewhere, so the loop waits and tries again.
      if (lock.isPresent()) {
        try {
          LOGGER.trace("Acquired lock {}", getLockName());
          locksCache.set(lock.get());
          return command.call();
        } finally {
          LOGGER.trace("Releasing lock {}", getLockName());
          // Cleared before the release, so the thread never still looks like the owner if the
          // release fails.
          locksCache.remove();
          tryReleaseLock(lock.get());
        }
      }
      // Reached both when the lock was taken and when acquisition threw.
      waitForLockOperation("Acquisition");
    }
    // The cause is the last LockException seen, or null if every attempt only found the lock
    // taken.
    throw new LockException(String.format("Reached max number of retries %d for lock %s acquisition", lockAcquisitionMaxRetries, getLockName()), lockException);
  }
  
  /**
   * Tries to delete an existing lock if it exceeds the maximum age defined for the executor.
   * 
   * @throws LockException If an error occurs while trying to release a dead lock.
   */
  private void releaseDeadLock() throws LockException {

    // -1 disables the dead lock check entirely.
    if (lockMaxAge == -1) {
      LOGGER.trace("Release of existing dead lock deactivated");
      return;
    }

    LOGGER.trace("Verifying existing dead lock {}", getLockName());
    Optional<T> existinglock = queryLock();

    if (existinglock.isPresent()) {
      // lockMaxAge is in seconds and the age in milliseconds, so 30 becomes 30000 ms.
      if (getLockAge(existinglock.get()) > Long.valueOf(lockMaxAge * 1000).intValue()) {
        LOGGER.trace("Found dead lock {}", getLockName());
        // A failed release here propagates and stops the call before any acquisition.
        tryReleaseLock(existinglock.get());
      }
    }
  }

  /**
   * Tries to release an existing lock. If the maximum number of retries is reached, a LockException is thrown.
   * 
   * @param existinglock The lock to be released.
   * @throws LockException If the maximum number of retries is reached.
   */
  private void tryReleaseLock(T existinglock) throws LockException {

    AtomicInteger runCount = new AtomicInteger();
    LockException lockReleaseException = null;
    // -1 retries forever; 0 throws without ever calling releaseLock.
    while (lockReleaseMaxRetries == -1 || runCount.get() < lockReleaseMaxRetries) {
      try {
        LOGGER.trace("Releasing lock {}, attempt {}", getLockName(), runCount.get());
        runCount.incrementAndGet();

        releaseLock(existinglock);
        return;
      }
      catch (LockException e) {
        LOGGER.trace("Exception while releasing lock {}", getLockName(), e);
        lockReleaseException = e;
        waitForLockOperation("Release");
      }
    }
    throw new LockException(String.format("Reached max number of retries %d for lock %s release", lockReleaseMaxRetries, getLockName()), lockReleaseException);
  }

  /**
   * Queries the underlying lock.
   * 
   * @return The lock or an empty object if the implementation does not support queries or there is no lock in place.
   */
  protected abstract Optional<T> queryLock();

  /**
   * Returns the name of the underlying lock.
   * 
   * @return The name of the lock.
   */
  protected abstract String getLockName();

  /**
   * Returns the duration of the existing underlying lock. 
   * This is used to verify if a lock should be released before a new lock is acquired.
   * 
   * @param existingLock The lock.
   * @return The number of milliseconds since the lock has been acquired.
   */
  protected abstract long getLockAge(T existingLock);

  /**
   * Releases the existing lock.
   * 
   * @param existingLock The lock to be released.
   * @throws LockException If an error occurs during the release operation.
   */
  protected abstract void releaseLock(T existingLock) throws LockException;

  /**
   * Acquires the lock represented by the executor.
   * 
   * @return The acquired lock or an empty object if unable to acquire.
   * @throws LockException If an error occurs during the acquisition operation.
   */
  protected abstract Optional<T> acquireLock() throws LockException;
}
