package com.dorlenex.oslc.server.concurrent.lock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Permits the execution of commands guarded by a cross JVM file lock.
 * <p>
 * The lock acquisition is performed using the
 * {@link FileChannel#tryLock()} method.
 *
 */
public class FileLockExecutor implements LockExecutor {

  private static final Logger LOGGER = LoggerFactory.getLogger(FileLockExecutor.class);

  
  /**
   * Needed for reentrancy: a second tryLock from this JVM on the same file throws
   * OverlappingFileLockException, so a nested call would retry forever.
   */
  private final ThreadLocal<FileLock> locksCache = new ThreadLocal<>();

  
  private final File lockFile;

  
  /**
   * Constructs the executor with a file used as the lock.
   * 
   * @param file
   *          The lock file.
   */
  public FileLockExecutor(File file) {
    if(file == null) {
      throw new IllegalArgumentException("File must not be null");
    }
    this.lockFile = file;
  }

  
  @Override
  public <V> V execute(Callable<V> command) throws Exception {
    // Interrupted flag is restored once the command completes
    boolean interrupted = false;
    try {
      // No retry limit: attempts repeat every 20 ms until the lock is acquired.
      while (true) {
        // executeLock() runs the command if the lock could be acquired
        Map.Entry<Boolean, V> result = executeLock(command);
        // if result.getKey() == true, we have the result to return
        if (Boolean.TRUE.equals(result.getKey())) {
          return result.getValue();
        }
        // Lock was not acquired, retry again
        try {
          Thread.sleep(TimeUnit.MILLISECONDS.toMillis(20L));
        }
        catch (InterruptedException e) {
          // The interrupt is remembered and restored in the finally block, and waiting goes on.
          interrupted = true;
        }
      }
    }
    catch (IOException ex) {
      // Only IOException is wrapped, whether from the file or from the command; other exceptions
      // propagate as thrown.
      throw new CompletionException("Could not complete executor task.", ex);
    }
    finally {
      if (interrupted) {
        Thread.currentThread().interrupt();
      }
    }
  }


  /**
   * Tries to acquire an exclusive file lock and execute the command. If the
   * current thread already holds the lock, the command is executed directly.
   * 
   * @param command
   *          The task to execute.
   * @return An entry whose key tells whether the command was executed, and
   *         whose value is the return value of {@code command.call()}.
   * @throws IOException
   *           If an error occurs in the underlying {@code RandomAccessFile}
   *           instance and thus, the file cannot be locked.
   */
  private <V> Map.Entry<Boolean, V> executeLock(Callable<V> command) throws Exception {
    if (locksCache.get() != null) {
      V result = command.call();
      return new AbstractMap.SimpleEntry<>(true, result);
    }

    // "rw" creates the lock file if it is missing; the channel is opened and closed on every
    // attempt.
    try (RandomAccessFile accessFile = new RandomAccessFile(lockFile, "rw");
        FileChannel channel = accessFile.getChannel()) {
      // acquire a lock for current file
      return executeLock(command, channel);
    }
  }


  private <V> Map.Entry<Boolean, V> executeLock(Callable<V> command, FileChannel channel) throws Exception {
    Optional<FileLock> lock = acquireLock(channel);
    if (lock.isPresent()) {
      try {
        LOGGER.trace("Acquired lock {}", lockFile);
        locksCache.set(lock.get());
        V result = command.call();
        return new AbstractMap.SimpleEntry<>(true, result);
      } finally {
        LOGGER.trace("Releasing lock {}", lockFile);
        locksCache.remove();
        // Released before try-with-resources closes the channel.
        lock.get().release();
      }
    }
    return new AbstractMap.SimpleEntry<>(false, null);
  }


  private Optional<FileLock> acquireLock(FileChannel channel) throws IOException {
    try {
      LOGGER.trace("Acquiring lock {}", lockFile);
      // tryLock returns null when another process holds the lock, which becomes an empty result.
      return Optional.ofNullable(channel.tryLock());
    }
    catch (OverlappingFileLockException e) {
      LOGGER.trace("Failed to acquire a lock on file: {}", lockFile);
      return Optional.empty();
    }
  }

}
