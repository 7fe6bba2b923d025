package com.dorlenex.oslc.server.process;

/**
 * Checked failure while saving the links appearance, including its disabled setting.
 */
public class LinksAppearanceException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * With given message
   */
  public LinksAppearanceException(String message) {
    super(message);
  }

  /**
   * With given message and a cause
   */
  public LinksAppearanceException(String message, Throwable cause) {
    super(message, cause);
  }

}
