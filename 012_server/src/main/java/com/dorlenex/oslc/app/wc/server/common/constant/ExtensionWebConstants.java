package com.dorlenex.oslc.app.wc.server.common.constant;

/**
 * Extension specific constants
 */
public class ExtensionWebConstants {

  /**
   * Holds request parameter, action and header constants only; the private constructor keeps the
   * class from being instantiated or subclassed.
   */
  private ExtensionWebConstants() {
  }

  /**
   * Action parameter
   */
  public static final String ACTION_PARAMETER = "action";
  /**
   * Specific parameter for friend ID
   */
  public static final String FRIEND_ID = "friendId";
  /**
   * Specific parameter for association url
   */
  public static final String ASSOCIATION_URL_PARAMETER = "association";

  /**
   * Specific action for configuration pick <code>?action=pickConfiguration</code>
   */
  public static final String ACTION_CONFIGURATION = "pickConfiguration";

  /**
   * Specific header <code>X-OSLC-Connect</code>
   */
  public static final String OSLC_CONNECT_HEADER = "X-OSLC-Connect";
  /**
   * Value of header {@link ExtensionWebConstants#OSLC_CONNECT_HEADER}
   */
  public static final String OSLC_CONNECT_HEADER_VALUE = "True";

}
