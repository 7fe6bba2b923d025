package com.dorlenex.oslc.server.process.types;

import com.dorlenex.oslc.server.process.types.model.ArtifactType;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Resource type mapping including mapped and non-mapped providers artifact types per domain and ALM container.
 */
public class ResourceTypeMapping {

	private final URI resourceType;
	private final String containerId;

	private final Set<ArtifactType> mappedArtifactTypes;
	private final Set<ArtifactType> nonMappedArtifactTypes;


	/**
	 * Builder to create instances of {@link ResourceTypeMapping}.
	 * 
	 * @param resourceType the resource type 
	 * @param containerId the ALM container ID
	 * @return a {@link Builder} to perform the {@link ResourceTypeMapping} final creation via {@link Builder#build()}.   
	 */
	public static Builder of(URI resourceType, String containerId) {
		// Both are required. containerId is checked first, so its message is reported when both
		// are null.
		Objects.requireNonNull(containerId, "containerId cannot be null");
		Objects.requireNonNull(resourceType, "resourceType cannot be null");
		return new Builder(resourceType, containerId);
	}

	/**
	 * Builder for {@link ResourceTypeMapping} instance that may include mapping on one provider resource type at least.
	 */
	public static class Builder {

		private final URI resourceType;
		private final String containerId;

		/**
		 * These stay null until the first add, so build() can tell "nothing added" apart from an
		 * empty set.
		 */
		private Set<ArtifactType> mappedArtifactTypes;
		private Set<ArtifactType> nonMappedArtifactTypes;

		private Builder(URI resourceType, String containerId) {
			this.containerId = containerId;
			this.resourceType = resourceType;
		}

		/**
		 * Adds a mapped artifact type to this mapping.
		 * @param artifactType the mapped artifact type to add
		 * @return this builder
		 */
		public Builder mappedArtifactType(ArtifactType artifactType) {
			Objects.requireNonNull(artifactType, "artifactType cannot be null");
			if (this.mappedArtifactTypes == null) {
				this.mappedArtifactTypes = new HashSet<>();
			}
			// Duplicates collapse by ArtifactType equality. Nothing stops the same type from being
			// added to both the mapped and non-mapped sets.
			this.mappedArtifactTypes.add(artifactType);
			return this;
		}

		/**
		 * Adds a non-mapped artifact type to this mapping.
		 * @param artifactType the non-mapped artifact type to add
		 * @return this builder
		 */
		public Builder nonMappedArtifactType(ArtifactType artifactType) {
			Objects.requireNonNull(artifactType, "artifactType cannot be null");
			if (this.nonMappedArtifactTypes == null) {
				this.nonMappedArtifactTypes = new HashSet<>();
			}
			this.nonMappedArtifactTypes.add(artifactType);
			return this;
		}

		/**
		 * Composes the {@link ResourceTypeMapping} with all mapped resource types previously specified into this builder.
		 * @return the {@link ResourceTypeMapping} with all defined resource types
		 */
		public ResourceTypeMapping build() {
			// At least one adder call is required. of(t, c).build() throws IllegalStateException,
			// while of(t, c).nonMappedArtifactType(a).build() yields an empty mapped set.
			if ((mappedArtifactTypes == null) && (nonMappedArtifactTypes == null)) {
				throw new IllegalStateException("at least one mapped or non-mapped artifact type must be specified");
			}
			return new ResourceTypeMapping(resourceType, containerId, mappedArtifactTypes, nonMappedArtifactTypes);
		}
	}


	private ResourceTypeMapping(URI resourceType, String containerId, Set<ArtifactType> mappedArtifactTypes, 
			Set<ArtifactType> nonMappedArtifactTypes) {
		// unmodifiableSet wraps the builder's set without copying it. Adding through the same
		// builder after build() shows up in instances already built.
		this.mappedArtifactTypes = mappedArtifactTypes == null ? Collections.emptySet() : Collections.unmodifiableSet(mappedArtifactTypes);
		this.nonMappedArtifactTypes = nonMappedArtifactTypes == null ? Collections.emptySet() : Collections.unmodifiableSet(nonMappedArtifactTypes);
		this.resourceType = resourceType;
		this.containerId = containerId;
	}

	/**
	 * Returns the resource type.
	 * @return the resource type
	 */
	public URI getResourceType() {
		return resourceType;
	}

	/**
	 * Returns the ALM container ID.
	 * @return the ALM container ID
	 */
	public String getContainerId() {
		return containerId;
	}

	/**
	 * Returns the set of mapped artifact types to the resource type for this provider.
	 * @return the unmodifiable set of mapped artifact types (may be empty but not null nor containing null element)
	 */
	public Set<ArtifactType> getMappedArtifactTypes() {
		return mappedArtifactTypes;
	}

	/**
	 * Returns the set of non mapped artifact types for the a resource type in this provider.
	 * @return the unmodifiable set of non mapped artifact types (may be empty but not null nor containing null element)
	 */
	public Set<ArtifactType> getNonMappedArtifactTypes() {
		return nonMappedArtifactTypes;
	}
}
