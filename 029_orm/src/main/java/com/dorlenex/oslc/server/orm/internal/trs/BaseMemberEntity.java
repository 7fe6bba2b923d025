/*
 * Holds the columns shared by each feed's base member table, with subclasses supplying the
 * concrete mapping.
 */
package com.dorlenex.oslc.server.orm.internal.trs;

import jakarta.persistence.Column;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;
import jakarta.validation.constraints.NotNull;

@MappedSuperclass
public abstract class BaseMemberEntity {
	
	/**
	 * The id carries no generation strategy, so it must be assigned before the entity is
	 * persisted.
	 */
	@Id
	public Long id;

	@Column(name="resource_project_id")
	public String resourceProjectId;

	@NotNull
	@Column(name="resource_seed")
	public String resourceSeed;

	@NotNull
	@Column(name="resource_type")
	public Integer resourceType;
}
