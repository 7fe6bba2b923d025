/*
 * Maps the inherited base-member fields onto its own am_base_member table, adding no fields.
 */
package com.dorlenex.oslc.server.orm.internal.trs.am;

import com.dorlenex.oslc.server.orm.internal.trs.BaseMemberEntity;

import jakarta.persistence.Entity;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

/**
 * The am_seed index spans project, seed and type columns, which must come from the superclass
 * mapping.
 */
@Entity
@Table(name = "am_base_member", indexes = @Index(name = "am_seed", columnList = "resource_project_id, resource_seed, resource_type"))
public class AmBaseMemberEntity extends BaseMemberEntity {}
