package com.dorlenex.oslc.server.process;

import com.dorlenex.oslc.server.process.model.ResourceType;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Link;

/**
 * An application specific artifact: test cases, requirements... 
 */
public class ApplicationArtifact {

	private final String id;
	
	private final Object artifact;
	private final String type;
	private final Link resource;
	/**
	 * Never null: empty unless the artifact was created with resource types or with a mapping that
	 * has one.
	 */
	private final List<URI> resourceTypes;
	/**
	 * Present only when the artifact was created through the ArtifactTypeMapping factory.
	 */
	private final Optional<ArtifactTypeMapping> artifactTypeMapping;
	
	/**
	 * All five values are required; a null fails here with a message naming the parameter, before
	 * any Link is built.
	 */
	private static void assertCommonParams(Object artifact, URI uri, String id, String type, String title) {
		Objects.requireNonNull(artifact, "artifact is required");
        Objects.requireNonNull(uri, "uri is required");
        Objects.requireNonNull(id, "id is required");
        Objects.requireNonNull(type, "type is required");
        Objects.requireNonNull(title, "title is required");
	}
	
	/**
	 * Creates a new artifact.
	 * @param artifact the artifact, an application specific object
	 * @param uri the artifact URI
	 * @param id the artifact identifier
	 * @param type the artifact type
	 * @param title a title for the artifact
	 * @return a new {@link ApplicationArtifact}
	 */
	public static ApplicationArtifact of(Object artifact, URI uri, String id, String type, String title) {
        assertCommonParams(artifact, uri, id, type, title);
		return new ApplicationArtifact(id, artifact, type, new Link(uri, title), null, null);
	}
	
	/**
	 * Creates a new artifact.
	 * @param artifact the artifact, an application specific object
	 * @param uri the artifact URI
	 * @param id the artifact identifier
	 * @param type the artifact type
	 * @param title a title for the artifact
	 * @param resourceType the OSLC resource type this artifact maps to
	 * @return a new {@link ApplicationArtifact}
	 */
	public static ApplicationArtifact of(Object artifact, URI uri, String id, String type, String title, ResourceType resourceType) {
		// List.of rejects a null resource type with a NullPointerException; the other values are
		// checked by the delegate.
		return of(artifact, uri, id, type, title, List.of(resourceType));
	}

	/**
	 * Creates a new artifact.
	 * @param artifact the artifact, an application specific object
	 * @param uri the artifact URI
	 * @param id the artifact identifier
	 * @param type the artifact type
	 * @param title a title for the artifact
	 * @param resourceTypes the various OSLC resource types this artifact can map to
	 * @return a new {@link ApplicationArtifact}
	 */
	public static ApplicationArtifact of(Object artifact, URI uri, String id, String type, String title, List<ResourceType> resourceTypes) {
		assertCommonParams(artifact, uri, id, type, title);
		Objects.requireNonNull(resourceTypes, "resourceTypes is required");
		
		// Only the about URI of each resource type is kept, in the given order; Stream.toList
		// makes the list unmodifiable.
		final var resourceTypeURIs = resourceTypes.stream().map(AbstractResource::getAbout).toList();
		return new ApplicationArtifact(id, artifact, type, new Link(uri, title), resourceTypeURIs, null);
	}
	
	/**
	 * Creates a new artifact.
	 * @param artifact the artifact, an application specific object
	 * @param uri the artifact URI
	 * @param id the artifact identifier
	 * @param type the artifact type
	 * @param title a title for the artifact
	 * @param artifactTypeMapping a link between the artifact type and the OSLC resource type this artifact maps to
	 * @return a new {@link ApplicationArtifact}
	 */
	public static ApplicationArtifact of(Object artifact, URI uri, String id, String type, String title, ArtifactTypeMapping artifactTypeMapping) {
		assertCommonParams(artifact, uri, id, type, title);
		Objects.requireNonNull(artifactTypeMapping, "typeMapping is required");
		
		// A mapping without a resource type gives an empty list rather than null. Otherwise the
		// value is cast to URI, so a value of another type fails with a ClassCastException.
		final var resourceTypes = (artifactTypeMapping.getResourceType() == null) ? Collections.<URI>emptyList() : List.of(artifactTypeMapping.getResourceType().getValue());
		return new ApplicationArtifact(id, artifact, type, new Link(uri, title), resourceTypes, artifactTypeMapping);
	}
	
	private ApplicationArtifact(String id, Object artifact, String type, Link resource, List<URI> resourceTypes, ArtifactTypeMapping artifactTypeMapping) {
		this.id = id;
		this.resource = resource;
		this.artifact = artifact;
		this.type = type;
		// Null becomes an empty list, so getResourceTypes never returns null and callers can rely
		// on isEmpty.
		this.resourceTypes = (resourceTypes == null) ? Collections.emptyList() : resourceTypes;
		this.artifactTypeMapping = Optional.ofNullable(artifactTypeMapping);
	}
	
	/**
	 * @return the identifier of this artifact
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the actual application specific artifact
	 */
	public Object getArtifact() {
		return artifact;
	}

	/**
	 * @return the artifact type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the resource types this artifact can map to, as URIs
	 */
	public Collection<URI> getResourceTypes() {
		return resourceTypes;
	}

	/**
	 * @return the type mapping, if any
	 */
	public Optional<ArtifactTypeMapping> getArtifactTypeMapping() {
		return artifactTypeMapping;
	}

	/**
	 * @return this artifact description, as a {@link Link}
	 */
	public Link getResource() {
		return resource;
	}

	@Override
	public String toString() {
		// Uses the Link label, which is the title given at creation, e.g. id "42" and title
		// "Login" give "42: Login".
		return id + ": " + resource.getLabel();
	}
	
}
