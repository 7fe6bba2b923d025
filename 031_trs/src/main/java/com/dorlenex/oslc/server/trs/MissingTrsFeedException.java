/*
 * Checked exception signalling that no TRS feed matches the given identifier, which is formatted
 * into its message.
 */
package com.dorlenex.oslc.server.trs;

import java.text.MessageFormat;

public class MissingTrsFeedException extends Exception {

  private static final long serialVersionUID = 1L;

  public MissingTrsFeedException(String feedIdentifier) {
    super(MessageFormat.format("Could not find the TRS feed identified by {0}.", feedIdentifier)); //$NON-NLS-1$
  }

}
