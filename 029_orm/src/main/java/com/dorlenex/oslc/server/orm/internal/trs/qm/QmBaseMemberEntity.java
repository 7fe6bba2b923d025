/*
 * Stores the inherited base-member fields in a separate qm_base_member table.
 */
package com.dorlenex.oslc.server.orm.internal.trs.qm;

import com.dorlenex.oslc.server.orm.internal.trs.BaseMemberEntity;

import jakarta.persistence.Entity;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

/**
 * The composite index serves lookups by project, seed and type, or by project alone.
 */
@Entity
@Table(name="qm_base_member", indexes= { @Index(name="qm_seed", columnList="resource_project_id, resource_seed, resource_type")})
public class QmBaseMemberEntity extends BaseMemberEntity {
}
