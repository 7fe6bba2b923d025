package com.dorlenex.oslc.broker.process;

import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ResourceDiff;

import java.util.List;
import java.util.Objects;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;

/**
 * Allows interaction with an artifact managed by broker. It allows, given the {@link ApplicationArtifact} instance that describes an existing artifact, to
 * retrieve artifact reference values and update artifact.
 *
 * @param <T>
 *            model implementation of the artifact.
 */
public abstract class ArtifactAdapter<T extends IExtendedResource> {

  private final ApplicationArtifact artifact;
  private final Class<? extends T> resourceClass;

  /**
   * Both fields are required and fixed for the adapter's lifetime. Updates produce a new adapter
   * rather than changing this one.
   */
  protected ArtifactAdapter(ApplicationArtifact artifact, Class<? extends T> resourceClass) {
    this.artifact = Objects.requireNonNull(artifact, "artifact must not be null");
    this.resourceClass = Objects.requireNonNull(resourceClass, "resourceClass must not be null");
  }

  /**
   * May be a subclass of T, so reflective code should use this class rather than T.
   */
  public final Class<? extends T> getResourceClass() {
    return resourceClass;
  }

  public final ApplicationArtifact getApplicationArtifact() {
    return artifact;
  }

  /**
   * Retrieves the ETag value that provides information how the instance has changed since last retrieval (such as a version number or digest).
   * 
   * @return ETag value, or null if empty or not known
   */
  public abstract String getETag();

  /**
   * Retrieve the identifier of the container of this artifact.
   * 
   * @return The identifier of the container of this artifact.
   */
  public abstract String getContainerId();

  /**
   * Retrieves the outgoing links from artifact in OSLC form.
   * 
   * @return OSLC links from the artifact to other artifacts in same or external apps.
   */
  public abstract List<DirectedLink> getLinks();

  /**
   * Fills the properties of the given OSLC resource from the artifact identified by this adapter.
   * 
   * @param resource
   *            the resource to fill
   */
  public abstract void fillResourceProperties(T resource);

  /**
   * Updates the related artifact in its originating application with the new values indicated.
   * 
   * @param links
   *            a list of OSLC formatted links (can be null)
   * @param newResource
   *            resource to apply as updates to values, as allowed by target app for this type of artifact
   * @return An updated instance of the same adapter, with updated values (the old instance can be discarded).
   */
  public abstract ArtifactAdapter<T> updateArtifact(List<DirectedLink> links, ResourceDiff<T> newResource);

  /**
   * Compact form of the artifact, used for previews.
   */
  public abstract Compact getCompact();
}
