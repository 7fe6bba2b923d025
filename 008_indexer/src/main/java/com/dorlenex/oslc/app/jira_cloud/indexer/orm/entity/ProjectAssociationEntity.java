/*
 * Read-only JPA mapping of an association row linking a project id, held as text, to a
 * RemoteProjectEntity and an association type string. The remote project is joined on its URL key
 * rather than on a numeric id, and @ManyToOne fetches eagerly by default in JPA, so loading an
 * association also loads its remote project.
 */
package com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

@Entity
@Table(name = "`AO_E78B5C_ASSOCIATION_ENTITY`")
public class ProjectAssociationEntity {

  @Id
  @Column(name = "`ID`", nullable = false)
  private Long id;

  /**
   * Held as a String here, while JiraIssueEntity and LinkTypeDeliverableEntity map their project
   * columns as Long.
   */
  @Column(name = "`PROJECT_ID`")
  private String projectId;

// The column's REMOTE_PROJECT_ID refers to the value of the URL attribute ("URL" column in the Jira database)
  @ManyToOne
  @JoinColumn(name = "`REMOTE_PROJECT_ID`", referencedColumnName = "`URL`")
  private RemoteProjectEntity remoteProject;

  @Column(name = "`ASSOCIATION_TYPE`")
  private String associationType;

  public Long getId() {
    return id;
  }

  public String getProjectId() {
    return projectId;
  }

  public RemoteProjectEntity getRemoteProject() {
    return remoteProject;
  }

  public String getAssociationType() {
    return associationType;
  }
}
