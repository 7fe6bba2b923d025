/*
 * Defines one security namespace, its prefix, and the full property and type identifiers that the
 * security resource classes use in their annotations. Each identifier is made by appending a local
 * name to the namespace URI. A single private instance is created when the class loads and is
 * returned by getInstance. qname turns a local name into a qualified name through the inherited
 * Namespace logic.
 */
package com.dorlenex.oslc.server.security.model;

import com.dorlenex.oslc.core.model.Namespace;

import javax.xml.namespace.QName;

public class DorlenexSecurity extends Namespace {

  public static final String NAMESPACE_URI = "http://www.dorlenex.com/ns/security#";
  public static final String NAMESPACE_PREFIX = "dorlenex_security";

  /**
   * Each constant is NAMESPACE_URI followed by a local name; for example, PROPERTY_FRIEND ends in
   * "#friend". Changing the namespace URI therefore changes every identifier below.
   */
  public static final String PROPERTY_CHILD_SRC = NAMESPACE_URI + "childSrc";
  public static final String PROPERTY_FRAME_ANCESTORS = NAMESPACE_URI + "frameAncestors";
  public static final String PROPERTY_FRIEND = NAMESPACE_URI + "friend";
  public static final String PROPERTY_HOSTNAME = NAMESPACE_URI + "hostName";
  public static final String PROPERTY_SAME_SITE = NAMESPACE_URI + "sameSite";
  public static final String PROPERTY_ADVANCED_LOGIN = NAMESPACE_URI + "advancedLogin";
  public static final String PROPERTY_DEFAULT_TRUST_MANAGER = NAMESPACE_URI + "defaultTrustManager";
  public static final String PROPERTY_SEVERITY = NAMESPACE_URI + "severity";
  public static final String PROPERTY_SHARED_COOKIE = NAMESPACE_URI + "sharedCookie";
  public static final String PROPERTY_WHITELIST = NAMESPACE_URI + "whitelist";
  public static final String PROPERTY_WHITELIST_FRIENDS = NAMESPACE_URI + "whitelistFriends";

  public static final String TYPE_LICENSE_CONFIGURATION = NAMESPACE_URI + "LicenseConfiguration";
  public static final String TYPE_SECURITY_CONFIGURATION = NAMESPACE_URI + "SecurityConfiguration";

  private static final DorlenexSecurity INSTANCE = new DorlenexSecurity();

  public static DorlenexSecurity getInstance() {
    return INSTANCE;
  }

  public static QName qname(String localPart) {
    return getInstance().getQName(localPart);
  }

  /**
   * The constructor is private, so the INSTANCE field stays the only object of this class.
   */
  private DorlenexSecurity() {
    super(NAMESPACE_URI, NAMESPACE_PREFIX);
  }

}
