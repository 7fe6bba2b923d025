package com.dorlenex.oslc.server.process.types;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;

import java.net.URI;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;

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

  public abstract ArtifactTypeMapping getDefaultArtifactTypeMapping(String containerId, String artifactTypeId) throws ArtifactTypeMappingStoreException;

  public abstract Collection<ArtifactTypeMapping> getDefaultArtifactTypeMappings(String containerId) throws ArtifactTypeMappingStoreException;

  /**
   * An empty Optional means no custom mapping exists for this artifact type.
   */
  public abstract Optional<ArtifactTypeMappingValue> getCustomArtifactTypeMapping(String containerId, String artifactTypeId) throws ArtifactTypeMappingStoreException;

  public abstract Map<String, ArtifactTypeMappingValue> getCustomArtifactTypeMappings(String containerId) throws ArtifactTypeMappingStoreException;

  public abstract void saveArtifactTypeMapping(String containerId, String artifactTypeId, ArtifactTypeMappingValue value) throws ArtifactTypeMappingStoreException;

  public abstract void removeCustomArtifactTypeMapping(String containerId, String artifactTypeId) throws ArtifactTypeMappingStoreException;

  public abstract void removeCustomArtifactTypeMappings(String containerId) throws ArtifactTypeMappingStoreException;

  /**
   * Resolves a containerId from a resource ID in case your implementation does not track the container
   * where a resource is attached.
   * 
   * @param resourceId
   *          the ID of a resource to resolve the containerId from
   * @return the container ID where the passed resource belong to or null if containing container cannot be determined.
   */
  public abstract String resolveContainerId(String resourceId);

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
      this(resourceType == null ? null : (URI) resourceType.getValue(), linkingPolicies);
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
