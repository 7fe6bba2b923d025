/*
 * Defines the OSLC bean for an LQE data group: a name, a group type and an embedded permissions
 * resource. The oslc4j annotations on the getters, not the fields, map each value to an RDF
 * property. Name and type are declared as exactly-one, while permissions has no occurrence rule
 * and may be left null.
 */
package com.dorlenex.oslc.app.jazz.lqe.model;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace(DorlenexLqe.NAMESPACE_URI)
@OslcResourceShape(title = "Data Group Resource Shape", describes = DorlenexLqe.TYPE_DATA_GROUP)
public class DataGroup extends AbstractResource {

  private String name;
  private String groupType;
  private DataGroupPermissions permissions;

  @OslcOccurs(Occurs.ExactlyOne)
  @OslcPropertyDefinition("http://open-services.net/ns/core#name")
  @OslcTitle("Name")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @OslcOccurs(Occurs.ExactlyOne)
  @OslcName("type")
  @OslcPropertyDefinition("http://purl.org/dc/terms/type")
  @OslcTitle("Type")
  public String getGroupType() {
    return groupType;
  }

  public void setGroupType(String groupType) {
    this.groupType = groupType;
  }

  /**
   * LocalResource means the permissions are written inline as a nested resource of this group
   * rather than as a link to a separate URI.
   */
  @OslcPropertyDefinition(DorlenexLqe.PROPERTY_PERMISSIONS)
  @OslcValueType(ValueType.LocalResource)
  public DataGroupPermissions getPermissions() {
    return permissions;
  }

  public void setPermissions(DataGroupPermissions permissions) {
    this.permissions = permissions;
  }

}
