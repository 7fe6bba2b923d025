package com.dorlenex.oslc.server.trs.model;

import java.util.Objects;
import java.util.Optional;

public class ResourceSeed {

	/**
	 * @param id
	 *            the resource id
	 * @param type
	 *            the resource class (the concrete implementation class and not the OSLC type)
	 * @param projectAreaId
	 *            the id of the owning projectArea for any of the resource scoped to a project area
	 * @return an immutable resources seed
	 */
	public static ResourceSeed of(String id, int type, Optional<String> projectAreaId) {
		// Only id is null-checked; projectAreaId is stored exactly as given.
		return new ResourceSeed(Objects.requireNonNull(id, "id cannot be null"), type, projectAreaId);
	}

	private final Optional<String> projectAreaId;
	private final String id;
	private final int type;

	private ResourceSeed(String id, int type, Optional<String> projectAreaId) {
		super();
		this.projectAreaId = projectAreaId;
		this.type = type;
		this.id = id;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the projectAreaId
	 */
	public Optional<String> getProjectAreaId() {
		return projectAreaId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, projectAreaId, type);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ResourceSeed other = (ResourceSeed) obj;
		if (Objects.equals(id, other.id) && Objects.equals(projectAreaId, other.projectAreaId) && type == other.type) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		// Leaves out the project area, so seeds that differ only by project area print the same,
		// for example "3/abc".
		return type + "/" + id;
	}

}
