package com.dorlenex.oslc.server.process;

/**
 * Checked failure of a LinkingTypesStore lookup. Overriding stores may throw it; the base getters
 * never do.
 */
public class LinkingTypesStoreException extends Exception {

  private static final long serialVersionUID = -1696496571416823912L;

  /**
   * With given message
   */
  public LinkingTypesStoreException(String message) {
    super(message);
  }

  /**
   * With given message and a cause
   */
  public LinkingTypesStoreException(String message, Throwable cause) {
    super(message, cause);
  }

}
