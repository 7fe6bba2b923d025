/*
 * JPA mapping of one row of the remotelink table, with a getter and setter for every column. The
 * owning issue is held as the raw issueid number, not as an entity relation, so reading a link
 * does not load its issue. Because the annotations sit on the fields, JPA reads and writes the
 * fields directly, and the setters serve application code.
 */
package com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * Mapping for Jira issue remote links (Jira table {@code remotelink}).
 */
@Entity
@Table(name = "remotelink")
public class RemoteLinkEntity {

  @Id
  @Column(name = "id", nullable = false)
  private Long id;

  @Column(name = "issueid")
  private Long issueId;

  @Column(name = "applicationtype")
  private String applicationType;

  @Column(name = "applicationname")
  private String applicationName;

  @Column(name = "relationship")
  private String relationship;

  @Column(name = "url")
  private String url;

  @Column(name = "title")
  private String title;

  /**
   * JPA uses this public no-argument constructor to create an instance before filling its fields
   * from a row.
   */
  public RemoteLinkEntity() {
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Long getIssueId() {
    return issueId;
  }

  public void setIssueId(Long issueId) {
    this.issueId = issueId;
  }

  public String getApplicationType() {
    return applicationType;
  }

  public void setApplicationType(String applicationType) {
    this.applicationType = applicationType;
  }

  public String getApplicationName() {
    return applicationName;
  }

  public void setApplicationName(String applicationName) {
    this.applicationName = applicationName;
  }

  public String getRelationship() {
    return relationship;
  }

  public void setRelationship(String relationship) {
    this.relationship = relationship;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
