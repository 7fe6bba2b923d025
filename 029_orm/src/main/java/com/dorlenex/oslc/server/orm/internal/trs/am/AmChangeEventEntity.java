/*
 * Maps the inherited change-event fields onto the am_change_event table, adding indexes but no
 * fields of its own.
 */
package com.dorlenex.oslc.server.orm.internal.trs.am;

import com.dorlenex.oslc.server.orm.internal.trs.ChangeEventEntity;

import jakarta.persistence.Entity;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

/**
 * Every indexed column must exist in the superclass mapping; the last index is composite, so its
 * column order decides which prefix lookups it serves.
 */
@Entity
@Table(name = "am_change_event", indexes = {
        @Index(name = "am_change_event_event_order", columnList = "event_order"),
        @Index(name = "am_change_event_stage_id", columnList = "stage_id"),
        @Index(name = "am_change_event_time", columnList = "time"),
        @Index(name = "am_change_event_type", columnList = "type"),
        @Index(name = "am_change_event_resource", columnList = "resource_project_id, resource_seed, resource_type")
})
public class AmChangeEventEntity extends ChangeEventEntity {}
