/*
 * Holds the URI, prefix and derived type and property URIs of the custom LQE vocabulary used by
 * the annotated model classes. Each type and property constant is the namespace URI followed by a
 * local name. One shared instance registers the namespace with its prefix through the Namespace
 * base class.
 */
package com.dorlenex.oslc.app.jazz.lqe.model;

import com.dorlenex.oslc.core.model.Namespace;

import javax.xml.namespace.QName;

public class DorlenexLqe extends Namespace {

  public static final String NAMESPACE_URI = "http://www.dorlenex.com/ns/jazz/lqe#";
  public static final String NAMESPACE_PREFIX = "dorlenex_process";

  /**
   * For example, TYPE_DATA_GROUP resolves to the namespace URI followed by "DataGroup".
   */
  public static final String TYPE_DATA_GROUP = NAMESPACE_URI + "DataGroup";
  public static final String TYPE_DATA_GROUP_PERMISSIONS = NAMESPACE_URI + "DataGroupPermissions";
  public static final String TYPE_USER = NAMESPACE_URI + "User";
  public static final String TYPE_USER_GROUP = NAMESPACE_URI + "UserGroup";

  public static final String PROPERTY_AUTHORIZED_USER_GROUP_IDS = NAMESPACE_URI + "authorizedUserGroupIDs";
  public static final String PROPERTY_AUTHORIZED_USERS = NAMESPACE_URI + "authorizedUsers";
  public static final String PROPERTY_INHERIT_PERMISSIONS = NAMESPACE_URI + "inheritPermissions";
  public static final String PROPERTY_PERMISSIONS = NAMESPACE_URI + "permissions";

  /**
   * Built eagerly when the class loads, and the private constructor stops any other instance being
   * made.
   */
  private static final DorlenexLqe INSTANCE = new DorlenexLqe();

  public static DorlenexLqe getInstance() {
    return INSTANCE;
  }

  /**
   * Builds a QName in this namespace through the singleton, so callers need no instance.
   */
  public static QName qname(String localName) {
    return getInstance().getQName(localName);
  }

  private DorlenexLqe() {
    super(NAMESPACE_URI, NAMESPACE_PREFIX);
  }

}
