package com.dorlenex.oslc.server.process.types;

import com.dorlenex.oslc.core.model.Namespace;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.types.model.ArtifactType;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Describes a resource type change for one artifact type in a container. Either side may be absent
 * as an empty Optional, never null.
 */
public class ResourceTypeChange {
  private static final Logger LOGGER = LoggerFactory.getLogger(ResourceTypeChange.class);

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

  /**
   * True when the previous type belongs to a known domain and no other artifact type of the container is still
   * mapped to a type of that domain: the container has left the domain.
   */
  public boolean isLastPreviousTypeDomain() {
    return previousType.isPresent() && !inSameDomain(previousType, currentType) && isAloneInDomain(previousType.get());
  }

  /**
   * True when the current type belongs to a known domain and no other artifact type of the container is mapped to a
   * type of that domain: the container has joined the domain.
   */
  public boolean isFirstCurrentTypeDomain() {
    return currentType.isPresent() && !inSameDomain(previousType, currentType) && isAloneInDomain(currentType.get());
  }

  private static boolean inSameDomain(Optional<URI> first, Optional<URI> second) {
    if (!first.isPresent() || !second.isPresent()) {
      return false;
    }
    try {
      return Namespace.parseQName(first.get().toString()).getNamespaceURI()
          .equals(Namespace.parseQName(second.get().toString()).getNamespaceURI());
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  /**
   * Reads the mappings of the container as they are now (after the change). When they cannot be read, the change
   * counts as a domain change, so that listeners refresh rather than keep stale data.
   */
  private boolean isAloneInDomain(URI type) {
    String domain;
    try {
      domain = Namespace.parseQName(type.toString()).getNamespaceURI();
      Domain.valueOf(URI.create(domain));
    } catch (IllegalArgumentException e) {
      return false; // not a type of a known domain
    }
    try {
      for (ArtifactTypeMapping mapping : ArtifactTypeMapper.getArtifactTypeMappings(container)) {
        if (mapping.getArtifactType().getIdentifier().equals(artifactType.getIdentifier()) || mapping.getResourceType() == null
            || mapping.getResourceType().getValue() == null) {
          continue;
        }
        String otherType = mapping.getResourceType().getValue().toString();
        if (otherType.startsWith(domain) && Namespace.parseQName(otherType).getNamespaceURI().equals(domain)) {
          return false;
        }
      }
      return true;
    } catch (ArtifactTypeMappingStoreException | LinkingTypesStoreException | RuntimeException e) {
      LOGGER.warn("Could not read the mappings of container {}", container, e);
      return true;
    }
  }
}
