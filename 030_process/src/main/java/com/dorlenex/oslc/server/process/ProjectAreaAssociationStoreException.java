package com.dorlenex.oslc.server.process;

/**
 * Checked failure of an association store operation. ProjectAreaStore wraps it in
 * ProjectAreaStoreException.
 */
public class ProjectAreaAssociationStoreException extends Exception {

  private static final long serialVersionUID = -2432102953771691347L;

  /**
   * With given message
   */
  public ProjectAreaAssociationStoreException(String message) {
    super(message);
  }

  /**
   * With given message and a cause
   */
  public ProjectAreaAssociationStoreException(String message, Throwable cause) {
    super(message, cause);
  }

}
