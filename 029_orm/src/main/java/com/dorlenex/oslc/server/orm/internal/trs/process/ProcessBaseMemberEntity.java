/*
 * Stores the inherited base-member fields in a separate process_base_member table.
 */
package com.dorlenex.oslc.server.orm.internal.trs.process;

import com.dorlenex.oslc.server.orm.internal.trs.BaseMemberEntity;

import jakarta.persistence.Entity;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

/**
 * Column order in the index lets queries by project alone, or by project, seed and type, use it.
 */
@Entity
@Table(name="process_base_member", indexes= { @Index(name="process_seed", columnList="resource_project_id, resource_seed, resource_type")})
public class ProcessBaseMemberEntity extends BaseMemberEntity {
}
