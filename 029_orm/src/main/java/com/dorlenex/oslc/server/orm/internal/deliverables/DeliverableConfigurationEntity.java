/*
 * Maps one row of the deliverable_configuration table, which holds the configuration link (a URI
 * and an optional label) chosen for a deliverable within a project. The row is keyed by the pair
 * of deliverable id and project id. JPA represents that pair with the nested
 * DeliverableConfigurationId when finding by key.
 */
package com.dorlenex.oslc.server.orm.internal.deliverables;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.util.Objects;

@Entity
@IdClass(DeliverableConfigurationEntity.DeliverableConfigurationId.class)
@Table(
    name = "deliverable_configuration")
public class DeliverableConfigurationEntity {

  @Id
  @NotNull
  @Column(name = "deliverable_id")
  private String deliverableId;

  @Id
  @NotNull
  @Column(name = "project_id")
  private String projectId;

  /**
   * Stored as text of at most 500 characters; the store turns it back into a URI when reading.
   */
  @NotNull
  @Column(name = "configuration_uri", length = 500)
  private String configurationUri;

  @Column(name = "configuration_label")
  private String configurationLabel;

  public String getDeliverableId() {
    return deliverableId;
  }

  public void setDeliverableId(String deliverableId) {
    this.deliverableId = deliverableId;
  }

  public String getProjectId() {
    return projectId;
  }

  public void setProjectId(String projectId) {
    this.projectId = projectId;
  }

  public String getConfigurationUri() {
    return configurationUri;
  }

  public void setConfigurationUri(String configurationUri) {
    this.configurationUri = configurationUri;
  }

  public String getConfigurationLabel() {
    return configurationLabel;
  }

  public void setConfigurationLabel(String configurationLabel) {
    this.configurationLabel = configurationLabel;
  }

  public static class DeliverableConfigurationId implements Serializable {

    private static final long serialVersionUID = 1L;

    private String deliverableId;
    private String projectId;

    public DeliverableConfigurationId(String deliverableId, String projectId) {
      this.deliverableId = deliverableId;
      this.projectId = projectId;
    }

    /**
     * No-argument constructor that JPA needs in order to instantiate the key class.
     */
    public DeliverableConfigurationId() {
    }

    @Override
    public int hashCode() {
      return Objects.hash(deliverableId, projectId);
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      // Comparing classes exactly means an instance of a subclass never equals this key.
      if (obj == null || getClass() != obj.getClass()) {
        return false;
      }
      DeliverableConfigurationId other = (DeliverableConfigurationId) obj;
      if (!Objects.equals(deliverableId, other.deliverableId) || !Objects.equals(projectId, other.projectId)) {
        return false;
      }
      return true;
    }

  }

}
