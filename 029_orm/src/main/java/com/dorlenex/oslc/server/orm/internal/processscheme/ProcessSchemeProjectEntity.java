package com.dorlenex.oslc.server.orm.internal.processscheme;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

/**
 * The scheme of a project area. The project identifier is the key, so a project has at most one
 * scheme; the scheme_id index serves the lookups of a scheme's projects.
 */
@Entity
@Table(name = "process_scheme_project", indexes = @Index(name = "process_scheme_project_scheme_i", columnList = "scheme_id"))
public class ProcessSchemeProjectEntity {

  @Id
  @NotNull
  @Column(name = "project_id")
  private String projectId;

  @NotNull
  @Column(name = "scheme_id")
  private String schemeId;

  public String getProjectId() {
    return projectId;
  }

  public void setProjectId(String projectId) {
    this.projectId = projectId;
  }

  public String getSchemeId() {
    return schemeId;
  }

  public void setSchemeId(String schemeId) {
    this.schemeId = schemeId;
  }
}
