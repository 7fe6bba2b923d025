package com.dorlenex.oslc.server.process.types;

import com.dorlenex.oslc.server.process.types.model.ArtifactType;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;

/**
 * Describes a resource type change for one artifact type in a container. Either side may be absent
 * as an empty Optional, never null.
 */
public class ResourceTypeChange {
  private final String container;
  private final ArtifactType artifactType;
  private final Optional<URI> currentType;
  private final Optional<URI> previousType;

  /**
   * Arguments take previous before current. container and artifactType throw NullPointerException
   * when null.
   */
  ResourceTypeChange(String container, ArtifactType artifactType, URI previousType, URI currentType) {
    this.container = Objects.requireNonNull(container, "container cannot be null");
    this.artifactType = Objects.requireNonNull(artifactType, "artifactType cannot be null");
    this.previousType = Optional.ofNullable(previousType);
    this.currentType = Optional.ofNullable(currentType);
  }

  public String getContainer() {
    return container;
  }

  public ArtifactType getArtifactType() {
    return artifactType;
  }

  public Optional<URI> getPreviousType() {
    return previousType;
  }

  public Optional<URI> getCurrentType() {
    return currentType;
  }
}
