package com.dorlenex.oslc.server.process;

/**
 * Checked failure of a ProjectAreaStore query, including a failed association lookup.
 */
public class ProjectAreaStoreException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * With given message
   */
  public ProjectAreaStoreException(String message) {
    super(message);
  }

  /**
   * With given message and a cause
   */
  public ProjectAreaStoreException(String message, Throwable cause) {
    super(message, cause);
  }

}
