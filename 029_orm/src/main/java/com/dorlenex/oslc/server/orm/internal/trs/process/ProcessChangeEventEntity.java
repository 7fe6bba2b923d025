/*
 * Stores the inherited change-event fields in their own process_change_event table, indexed for
 * lookup by order, stage, time, type or resource.
 */
package com.dorlenex.oslc.server.orm.internal.trs.process;

import com.dorlenex.oslc.server.orm.internal.trs.ChangeEventEntity;

import jakarta.persistence.Entity;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

/**
 * Every index name carries the process_ prefix, so it stays distinct from the identically shaped
 * indexes on the other change-event tables.
 */
@Entity
@Table(name = "process_change_event", indexes = {
        @Index(name = "process_change_event_event_order", columnList = "event_order"),
        @Index(name = "process_change_event_stage_id", columnList = "stage_id"),
        @Index(name = "process_change_event_time", columnList = "time"),
        @Index(name = "process_change_event_type", columnList = "type"),
        @Index(name = "process_change_event_resource", columnList = "resource_project_id, resource_seed, resource_type")
})
public class ProcessChangeEventEntity extends ChangeEventEntity {
}
