/*
 * Read-only JPA mapping of one row of the projectversion table: the id, the owning project's id as
 * a plain number, the version name from column vname, and its description. Only getters exist, so
 * the persistence provider fills the annotated fields directly.
 */
package com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * Mapping for Jira project versions (Jira table {@code projectversion}).
 */
@Entity
@Table(name = "projectversion")
public class ProjectVersionEntity {

  @Id
  @Column(name = "id", nullable = false)
  private Long id;

  @Column(name = "project")
  private Long projectId;

  @Column(name = "vname")
  private String name;

  @Column(name = "description")
  private String description;

  public Long getId() {
    return id;
  }

  public Long getProjectId() {
    return projectId;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }
}
