/*
 * Checked exception raised when lock acquisition or release runs out of retries;
 * AbstractLockExecutor.execute rewraps it in a CompletionException.
 */
package com.dorlenex.oslc.server.concurrent.lock;

public class LockException extends Exception {

  private static final long serialVersionUID = 2649430855680729538L;
  
  /**
   * The retry loops pass their last recorded LockException here, which is null if no attempt
   * threw.
   */
  public LockException(String message, Exception cause) {
    super(message, cause);
  }
  
  public LockException(String message) {
    super(message);
  }
}
