/*
 * Models the permissions of a data group: an inherit flag, a set of authorized users and a set of
 * authorized user group IDs. The collections are kept as sets internally but exposed to oslc4j as
 * arrays through getters and setters. All reads and writes of the collections go through the
 * ResourceFields helpers.
 */
package com.dorlenex.oslc.app.jazz.lqe.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.util.Set;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace(DorlenexLqe.NAMESPACE_URI)
@OslcResourceShape(title = "Data Group Permissions Resource Shape", describes = DorlenexLqe.TYPE_DATA_GROUP_PERMISSIONS)
public class DataGroupPermissions extends AbstractResource {

  /**
   * A boxed Boolean, so null (never set) stays distinct from an explicit false.
   */
  private Boolean inheritPermissions;
  /**
   * Starts null, and each add or set replaces it with whatever ResourceFields returns, so that
   * helper decides whether a set is created, reused or replaced.
   */
  private Set<User> authorizedUsers;
  private Set<String> authorizedUserGroupIDs;

  @OslcPropertyDefinition(DorlenexLqe.PROPERTY_INHERIT_PERMISSIONS)
  public Boolean getInheritPermissions() {
    return inheritPermissions;
  }

  public void setInheritPermissions(Boolean inheritPermissions) {
    this.inheritPermissions = inheritPermissions;
  }

  public void addAuthorizedUser(User authorizedUser) {
    this.authorizedUsers = ResourceFields.add(this.authorizedUsers, authorizedUser);
  }

  /**
   * Users are serialized inline as local resources, and the Set storage is copied out into a User
   * array for oslc4j.
   */
  @OslcPropertyDefinition(DorlenexLqe.PROPERTY_AUTHORIZED_USERS)
  @OslcValueType(ValueType.LocalResource)
  public User[] getAuthorizedUsers() {
    return ResourceFields.get(this.authorizedUsers, User.class);
  }

  public void setAuthorizedUsers(User[] authorizedUsers) {
    this.authorizedUsers = ResourceFields.set(this.authorizedUsers, authorizedUsers);
  }

  public void addAuthorizedUserGroup(String authorizedUserGroupId) {
    this.authorizedUserGroupIDs = ResourceFields.add(this.authorizedUserGroupIDs, authorizedUserGroupId);
  }

  @OslcPropertyDefinition(DorlenexLqe.PROPERTY_AUTHORIZED_USER_GROUP_IDS)
  @OslcName("authorizedUserGroupIDs")
  public String[] getAuthorizedUserGroups() {
    return ResourceFields.get(this.authorizedUserGroupIDs, String.class);
  }

  public void setAuthorizedUserGroups(String[] authorizedUserGroupIDs) {
    this.authorizedUserGroupIDs = ResourceFields.set(this.authorizedUserGroupIDs, authorizedUserGroupIDs);
  }

}
