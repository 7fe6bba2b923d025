/*
 * Checked exception carrying a caller-supplied message and cause for TRS functional user store
 * failures.
 */
package com.dorlenex.oslc.server.trs;

public class TrsFunctionalUserStoreException extends Exception {

  private static final long serialVersionUID = 1L;

  public TrsFunctionalUserStoreException(String message, Throwable cause) {
    super(message, cause);
  }

}
