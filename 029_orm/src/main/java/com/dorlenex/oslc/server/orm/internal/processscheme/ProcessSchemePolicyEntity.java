/*
 * Stores one policy value per row of process_scheme_policy, tied to its scheme only by the scheme
 * identifier string, with no JPA relation. Many rows can share a scheme and differ in their
 * friend, resource type and link type; the index on scheme_id serves loading all rows of one
 * scheme. Rows get a sequence-generated id, so the same combination may be stored more than once
 * unless the caller prevents it.
 */
package com.dorlenex.oslc.server.orm.internal.processscheme;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

/**
 * One policy value of a scheme. The friend, resource type and link type narrow the policy; each
 * may be null, a null meaning that the policy is not narrowed by it.
 */
@Entity
@Table(name = "process_scheme_policy", indexes = @Index(name = "process_scheme_policy_scheme_i", columnList = "scheme_id"))
public class ProcessSchemePolicyEntity {

  /**
   * Null until the entity is persisted, when the sequence assigns it.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE)
  private Long id;

  /**
   * Required, since every policy belongs to a scheme; it holds the scheme's identifier as text.
   */
  @NotNull
  @Column(name = "scheme_id")
  private String schemeId;

  @Column(name = "friend_id")
  private String friendId;

  /**
   * Up to 500 chars, as it holds a type URI; the link type below has the same limit.
   */
  @Column(name = "resource_type", length = 500)
  private String resourceType;

  @Column(name = "link_type", length = 500)
  private String linkType;

  /**
   * Required and up to 4000 chars; the field name value is stored under the column name
   * policy_value.
   */
  @NotNull
  @Column(name = "policy_value", length = 4000)
  private String value;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getSchemeId() {
    return schemeId;
  }

  public void setSchemeId(String schemeId) {
    this.schemeId = schemeId;
  }

  public String getFriendId() {
    return friendId;
  }

  public void setFriendId(String friendId) {
    this.friendId = friendId;
  }

  public String getResourceType() {
    return resourceType;
  }

  public void setResourceType(String resourceType) {
    this.resourceType = resourceType;
  }

  public String getLinkType() {
    return linkType;
  }

  public void setLinkType(String linkType) {
    this.linkType = linkType;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
