/*
 * JPA entity for one stored mapping of an artifact type within a container, keyed by the pair of
 * container and artifact type. Its optional resource type and linking policies are kept as plain
 * strings. The nested id class carries the same two key fields, so JPA can find a row by its
 * composite primary key. The index on artifact_type covers queries that filter by type without a
 * container.
 */
package com.dorlenex.oslc.server.orm.internal.process.types;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Index;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.util.Objects;

@Entity
@IdClass(ArtifactTypeMappingEntity.ArtifactTypeMappingId.class)
@Table(name = "artifact_type_mapping", indexes = {
        @Index(name = "atmapping_type_i", columnList = "artifact_type")
})
public class ArtifactTypeMappingEntity {

    // First half of the composite key, stored in column "container". Queries must use the
    // attribute name containerId, not the column name.
    @Id
    @NotNull
    @Column(name = "container")
    private String containerId;

    @Id
    @NotNull
    @Column(name = "artifact_type")
    private String artifactTypeId;

    @Column(name = "resource_type")
    private String resourceType;

    // Linking policies are stored as one string, with the column length set to 32600 characters.
    @Column(name = "linking_policies", length = 32600)
    private String linkingPolicies;

    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public String getArtifactTypeId() {
        return artifactTypeId;
    }

    public void setArtifactTypeId(String artifactTypeId) {
        this.artifactTypeId = artifactTypeId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getLinkingPolicies() {
        return linkingPolicies;
    }

    public void setLinkingPolicies(String linkingPolicies) {
        this.linkingPolicies = linkingPolicies;
    }

    // Used by @IdClass, so its field names and types must match the entity's two @Id fields
    // exactly, or JPA cannot map the key.
    public static class ArtifactTypeMappingId implements Serializable {
        private static final long serialVersionUID = 1L;
        private String containerId;
        private String artifactTypeId;

        public ArtifactTypeMappingId(String containerId, String artifactTypeId) {
            this.containerId = containerId;
            this.artifactTypeId = artifactTypeId;
        }

        /**
         * JPA needs this no-argument constructor to create key instances itself.
         */
        public ArtifactTypeMappingId() {
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal keys always give equal
            // hash codes.
            return Objects.hash(containerId, artifactTypeId);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // The exact-class check means a subclass instance never equals a base-class key.
            if ((obj == null) || (getClass() != obj.getClass())) {
                return false;
            }
            ArtifactTypeMappingId other = (ArtifactTypeMappingId) obj;
            // Objects.equals treats two null fields as equal, so keys with matching null parts
            // compare equal.
            if (Objects.equals(containerId, other.containerId) && Objects.equals(artifactTypeId, other.artifactTypeId)) {
                return true;
            }
            return false;
        }
    }
}
