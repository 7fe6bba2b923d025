/*
 * Holds the columns shared by each feed's change event table, with subclasses supplying the
 * concrete mapping.
 */
package com.dorlenex.oslc.server.orm.internal.trs;

import jakarta.persistence.Column;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;
import jakarta.validation.constraints.NotNull;

@MappedSuperclass
public abstract class ChangeEventEntity {
	
	/**
	 * Assigned from a database sequence on persist, so callers leave it unset.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	public Long id;

	@NotNull
	@Column
	public Long time;

	@NotNull
	@Column
	public int type;

	@Column(name="resource_project_id")
	public String resourceProjectId;
	
	@NotNull
	@Column(name="resource_seed")
	public String resourceSeed;

	@NotNull
	@Column(name="resource_type")
	public int resourceType;

	/**
	 * Nullable but unique; a null order is read back by TrsEntities as -1.
	 */
	@Column(name="event_order", unique = true)
	public Long eventOrder;
	
	@Column(name="stage_id")
	public String stageId;
}
