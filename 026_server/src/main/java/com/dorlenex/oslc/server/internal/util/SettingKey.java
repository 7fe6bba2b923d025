package com.dorlenex.oslc.server.internal.util;

/**
 * List of keys to define settings.
 */
public class SettingKey {

  /** If enabled, advanced login is enabled. */
  public static final String ADVANCED_LOGIN = "com.dorlenex.oslc.security.advanced-login";

  /** The default trust manager to use. */
  public static final String DEFAULT_TRUST_MANAGER = "com.dorlenex.oslc.client.http.trust-manager";

  /** The "child-src" directive for Content-Security-Policy. */
  public static final String CHILD_SRC = "com.dorlenex.oslc.security.csp.child-src";
  
  /** The "frame-ancestors" directive for Content-Security-Policy. */
  public static final String FRAME_ANCESTORS = "com.dorlenex.oslc.security.csp.frame-ancestors";
  
  /** The default cookie "same-site" attribute such as "Lax" or "Strict". */
  public static final String SAME_SITE = "com.dorlenex.oslc.security.samesite";

  /** If enabled, cookies are shared between OSLC servers. */
  public static final String SHARED_COOKIES = "com.dorlenex.oslc.security.shared-cookies";

  /** The whitelist of friend sites. */
  public static final String WHITELIST = "com.dorlenex.oslc.security.whitelist";

  /** The whitelist of friends. */
  public static final String WHITELIST_FRIENDS = "com.dorlenex.oslc.security.whitelistFriends";

  /** The license. */
  public static final String LICENSE = "com.dorlenex.oslc.security.license";

  /** If enabled, links appearance is disabled. */
  public static final String LINKS_APPEARANCE_DISABLED = "com.dorlenex.oslc.process.links.appearance.disabled";

  /** The functional user used for TRS administration. */
  public static final String TRS_FUNCTIONAL_USER = "com.dorlenex.oslc.server.trs.admin.functional-user";

  /** If enabled, process configuration is enabled. */
  public static final String CONFIG_ENABLED = "com.dorlenex.oslc.process.config.enabled";

  /**
   * This class only holds constant keys, so the private constructor prevents instances. Each key
   * is matched by its exact text. Changing a key's text means a setting defined under the old text
   * is no longer picked up. Keep the dotted form so related keys stay grouped by prefix.
   */
  private SettingKey() {
  }
}
