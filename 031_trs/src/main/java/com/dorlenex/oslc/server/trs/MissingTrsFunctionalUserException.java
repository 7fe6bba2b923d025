/*
 * Checked exception signalling that no TRS functional user is set, with a fixed message.
 */
package com.dorlenex.oslc.server.trs;

public class MissingTrsFunctionalUserException extends Exception {

  private static final long serialVersionUID = 1L;

  public MissingTrsFunctionalUserException() {
    super("The TRS functional user is missing."); //$NON-NLS-1$
  }

}
