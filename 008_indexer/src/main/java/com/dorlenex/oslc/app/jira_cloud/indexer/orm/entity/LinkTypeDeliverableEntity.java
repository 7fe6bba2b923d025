/*
 * Read-only JPA mapping of rows that pair, for a numeric project id, a link type string with the
 * string held in the FIELD column. The row's ID is the primary key, and quoted column names keep
 * their case.
 */
package com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "`AO_E78B5C_LINK_FLD_ASS_ENTITY`")
public class LinkTypeDeliverableEntity {

  @Id
  @Column(name = "`ID`", nullable = false )
  private Long id;

  @Column(name = "`PROJECT`")
  private Long projectId;

  @Column(name = "`LINK`")
  private String linkType;

  /**
   * The FIELD column is read into deliverable, which getDeliverable returns unchanged.
   */
  @Column(name = "`FIELD`")
  private String deliverable;

  public Long getId() {
    return id;
  }

  public Long getProjectId() {
    return projectId;
  }

  public String getLinkType() {
    return linkType;
  }

  public String getDeliverable() {
    return deliverable;
  }
}
