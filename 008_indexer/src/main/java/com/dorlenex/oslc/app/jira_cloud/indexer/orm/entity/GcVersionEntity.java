/*
 * Read-only JPA mapping of a version row, where the VERSION column is the primary key, paired with
 * a global configuration URI and a title, all read only through getters with no setters.
 */
package com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * Mapping for global configuration versions.
 */
@Entity
@Table(name = "`AO_E78B5C_GCVERSION_ASS_ENTITY`")
public class GcVersionEntity {

  /**
   * Backtick-quoted column names make Hibernate emit them as quoted identifiers, so their
   * upper-case spelling is kept in the generated SQL.
   */
  @Id
  @Column(name = "`VERSION`")
  private Long versionId;

  @Column(name = "`GLOBAL_CONFIGURATION_URI`")
  private String globalConfigurationUri;

  @Column(name = "`TITLE`")
  private String title;

  public Long getVersionId() {
    return versionId;
  }

  public String getGlobalConfigurationUri() {
    return globalConfigurationUri;
  }

  public String getTitle() {
    return title;
  }
}
