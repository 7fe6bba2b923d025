/*
 * Stores the inherited change-event fields in their own cm_change_event table, indexed for lookup
 * by order, stage, time, type or resource.
 */
package com.dorlenex.oslc.server.orm.internal.trs.cm;

import com.dorlenex.oslc.server.orm.internal.trs.ChangeEventEntity;

import jakarta.persistence.Entity;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

/**
 * The cm_ prefix keeps these index names distinct from the matching indexes on the other
 * change-event tables.
 */
@Entity
@Table(name = "cm_change_event", indexes = {
        @Index(name = "cm_change_event_event_order", columnList = "event_order"),
        @Index(name = "cm_change_event_stage_id", columnList = "stage_id"),
        @Index(name = "cm_change_event_time", columnList = "time"),
        @Index(name = "cm_change_event_type", columnList = "type"),
        @Index(name = "cm_change_event_resource", columnList = "resource_project_id, resource_seed, resource_type")
})
public class CmChangeEventEntity extends ChangeEventEntity {
}
