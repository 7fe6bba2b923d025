/*
 * Read-only JPA mapping of remote project rows keyed by their URL string, with a title and
 * details, which ProjectAssociationEntity reaches through its REMOTE_PROJECT_ID join on this URL
 * column.
 */
package com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * Mapping for remote projects.
 */
@Entity
@Table(name = "`AO_E78B5C_RMT_PROJECT_ENTITY`")
public class RemoteProjectEntity {

  /**
   * As the primary key the URL must be unique and non-null, and renaming this column breaks the
   * join declared in ProjectAssociationEntity.
   */
  @Id
  @Column(name = "`URL`", nullable = false)
  private String url;

  @Column(name = "`TITLE`")
  private String title;

  @Column(name = "`DETAILS`")
  private String details;

  public String getUrl() {
    return url;
  }

  public String getTitle() {
    return title;
  }

  public String getDetails() {
    return details;
  }
}
