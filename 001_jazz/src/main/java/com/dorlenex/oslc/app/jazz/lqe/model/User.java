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
 * OSLC resource for an LQE user (an account known to LQE). LQE sends it as JSON with id, name,
 * description and type; the about URI is its href.
 */
@OslcNamespace(DorlenexLqe.NAMESPACE_URI)
@OslcResourceShape(title = "User Resource Shape", describes = DorlenexLqe.TYPE_USER)
public class User extends AbstractResource {

  private String identifier;
  private String name;
  private String description;
  private String userType;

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
   * Like DataGroup, the Java property is userType while the RDF name is "type".
   */
  @OslcOccurs(Occurs.ExactlyOne)
  @OslcName("type")
  @OslcPropertyDefinition("http://purl.org/dc/terms/type")
  @OslcTitle("Type")
  public String getUserType() {
    return userType;
  }

  public void setUserType(String userType) {
    this.userType = userType;
  }
}
