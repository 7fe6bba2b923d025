package com.dorlenex.oslc.app.jazz.lqe.model;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;

/**
 * OSLC resource for an LQE user group. LQE sends it as JSON with id, name, description, type and
 * readOnly; the about URI is its href.
 */
@OslcNamespace(DorlenexLqe.NAMESPACE_URI)
@OslcResourceShape(title = "User Group Resource Shape", describes = DorlenexLqe.TYPE_USER_GROUP)
public class UserGroup extends AbstractResource {

  private String identifier;
  private String name;
  private String description;
  private String groupType;
  private boolean readOnly;

  @OslcOccurs(Occurs.ExactlyOne)
  @OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
  @OslcTitle("Identifier")
  public String getIdentifier() {
    return identifier;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  @OslcOccurs(Occurs.ExactlyOne)
  @OslcPropertyDefinition("http://open-services.net/ns/core#name")
  @OslcTitle("Name")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @OslcPropertyDefinition("http://purl.org/dc/terms/description")
  @OslcTitle("Description")
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Like DataGroup, the Java property is groupType while the RDF name is "type".
   */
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
   * A read-only group (one LQE manages itself) cannot be changed or deleted.
   */
  @OslcPropertyDefinition(DorlenexLqe.NAMESPACE_URI + "readOnly")
  @OslcTitle("Read Only")
  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }
}
