package com.dorlenex.oslc.server.process.types;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeContainer;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A facility to capture possible ArtifactTypes and mapping to resource types.
 */
public abstract class ArtifactTypeMappingStore {

  private static final Logger LOGGER = LoggerFactory.getLogger(ArtifactTypeMappingStore.class);
  /**
   * Set once through setInstance. Until then getInstance throws.
   */
  private static ArtifactTypeMappingStore instance;

  /**
   * Synchronized with setInstance so a registered store is visible to later callers. With none
   * registered, it throws a server-error response exception instead of returning null.
   */
  public static synchronized ArtifactTypeMappingStore getInstance() {
    if (instance == null) {
      String message = "OSLC application is not properly initialized. Please contact your administrator.";
      OslcError error = OslcErrors.serverError(Errors.ArtifactTypeMappingStore_NO_INSTANCE_AVAILABLE, message).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }
    return instance;
  }

  public static synchronized void setInstance(ArtifactTypeMappingStore store) {
    // Passing null unregisters the store, and getInstance throws again.
    instance = store;
  }

  private final ContainerDefaultsProvider containerDefaultsProvider;

  /**
   * @param containerDefaultsProvider the application side: containers, their project areas and their default mappings
   */
  protected ArtifactTypeMappingStore(ContainerDefaultsProvider containerDefaultsProvider) {
    this.containerDefaultsProvider = Objects.requireNonNull(containerDefaultsProvider, "containerDefaultsProvider must not be null");
  }

  public ContainerDefaultsProvider getContainerDefaultsProvider() {
    return containerDefaultsProvider;
  }

  /**
   * An empty Optional means no custom mapping exists for this artifact type.
   */
  public abstract Optional<ArtifactTypeMappingValue> getArtifactTypeMapping(String containerId, String artifactTypeId) throws ArtifactTypeMappingStoreException;

  /**
   * Custom mappings keyed by container id, then by artifact type id. An empty set means every container.
   */
  public abstract Map<String, Map<String, ArtifactTypeMappingValue>> getContainersMappings(Set<String> containerIds) throws ArtifactTypeMappingStoreException;

  public abstract void saveArtifactTypeMapping(String containerId, String artifactTypeId, ArtifactTypeMappingValue value) throws ArtifactTypeMappingStoreException;

  public abstract void removeArtifactTypeMapping(String containerId, String artifactTypeId) throws ArtifactTypeMappingStoreException;

  public abstract void removeArtifactTypeMappings(String containerId) throws ArtifactTypeMappingStoreException;

  public ArtifactTypeMapping getDefaultArtifactTypeMapping(String containerId, String artifactTypeId) throws ArtifactTypeMappingStoreException {
    return containerDefaultsProvider.getArtifactTypeMapping(containerId, artifactTypeId);
  }

  public Collection<ArtifactTypeMapping> getDefaultArtifactTypeMappings(String containerId) throws ArtifactTypeMappingStoreException {
    return containerDefaultsProvider.getContainersMappings(Set.of(containerId)).getOrDefault(containerId, new ArrayList<>());
  }

  public Optional<ArtifactTypeMappingValue> getCustomArtifactTypeMapping(String containerId, String artifactTypeId) throws ArtifactTypeMappingStoreException {
    return getArtifactTypeMapping(containerId, artifactTypeId);
  }

  public Map<String, ArtifactTypeMappingValue> getCustomArtifactTypeMappings(String containerId) throws ArtifactTypeMappingStoreException {
    return getContainersMappings(Set.of(containerId)).getOrDefault(containerId, Collections.emptyMap());
  }

  public void removeCustomArtifactTypeMapping(String containerId, String artifactTypeId) throws ArtifactTypeMappingStoreException {
    removeArtifactTypeMapping(containerId, artifactTypeId);
  }

  public void removeCustomArtifactTypeMappings(String containerId) throws ArtifactTypeMappingStoreException {
    removeArtifactTypeMappings(containerId);
  }

  /**
   * The application side of the mappings: artifact type containers (e.g. schemes shared by projects), the project
   * areas using them, and the default mapping of each artifact type.
   */
  public interface ContainerDefaultsProvider {

    /**
     * Containers of the given project areas, keyed by project area id; unresolved ids are absent.
     */
    Map<String, ArtifactTypeContainer> getProjectAreasContainers(Set<String> projectAreaIds) throws ArtifactTypeMappingStoreException;

    default Optional<ArtifactTypeContainer> getProjectAreaContainer(String projectAreaId) throws ArtifactTypeMappingStoreException {
      return Optional.ofNullable(getProjectAreasContainers(Set.of(projectAreaId)).get(projectAreaId));
    }

    /**
     * Project areas of the given containers, keyed by container id. An empty set means every container.
     */
    Map<String, Collection<ProjectArea>> getContainersProjectAreas(Set<String> containerIds) throws ArtifactTypeMappingStoreException;

    Collection<ArtifactTypeContainer> getContainers() throws ArtifactTypeMappingStoreException;

    /**
     * Default mappings keyed by container id. An empty set means every container.
     */
    Map<String, Collection<ArtifactTypeMapping>> getContainersMappings(Set<String> containerIds) throws ArtifactTypeMappingStoreException;

    /**
     * Throws when the container has no such artifact type.
     */
    ArtifactTypeMapping getArtifactTypeMapping(String containerId, String artifactTypeId) throws ArtifactTypeMappingStoreException;
  }

  /**
   * Pairs a resource type URI with linking policies. Either may be null.
   */
  public static class ArtifactTypeMappingValue {

    private final URI resourceType;
    private final String linkingPolicies;

    public ArtifactTypeMappingValue(URI resourceType, String linkingPolicies) {
      this.resourceType = resourceType;
      this.linkingPolicies = linkingPolicies;
    }

    public ArtifactTypeMappingValue(Link resourceType, String linkingPolicies) {
      // A null Link yields a null resource type.
      this(resourceType == null ? null : resourceType.getValue(), linkingPolicies);
    }

    public ArtifactTypeMappingValue(Link resourceType) {
      // Linking policies are left null.
      this(resourceType, null);
    }

    public URI getResourceType() {
      return resourceType;
    }

    public String getLinkingPolicies() {
      return linkingPolicies;
    }
  }
}
