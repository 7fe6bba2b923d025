/*
 * Checked exception signalling that a TRS functional user identifier could not be resolved. The
 * identifier is formatted into the message and also kept for callers through its getter.
 */
package com.dorlenex.oslc.server.trs;

import java.text.MessageFormat;

public class UnresolvedTrsFunctionalUserException extends Exception {

  private static final long serialVersionUID = 1L;

  private final String identifier;

  public UnresolvedTrsFunctionalUserException(String identifier) {
    super(MessageFormat.format("The TRS functional user (identified by {0}) cannot be resolved.", identifier)); //$NON-NLS-1$
    this.identifier = identifier;
  }

  public String getIdentifier() {
    return identifier;
  }

}
