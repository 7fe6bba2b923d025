/*
 * Read-only JPA mapping of the jiraissue table, giving each issue row's id key, its numeric
 * project id and its issue number. With no setters and @Id on a field, Hibernate fills the fields
 * directly.
 */
package com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "jiraissue")
public class JiraIssueEntity {

  @Id
  @Column(name = "id", nullable = false)
  private Long id;

  @Column(name = "project")
  private Long projectId;

  @Column(name = "issuenum")
  private Long issueNum;

  public Long getId() {
    return id;
  }

  public Long getProjectId() {
    return projectId;
  }

  public Long getIssueNum() {
    return issueNum;
  }
}
