package com.dorlenex.oslc.server.orm.internal.trs;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * One row per feed, keyed by feed identifier. Times are milliseconds since the epoch, and
 * base_cutoff_event holds an event order, not a time.
 */
@Entity
@Table(name="trs_service_control")
public class ServiceControlEntity {

	@Id
	@Column(name="feed_id")
	public String feedId;

	@Column(name="base_update")
	public Long baseUpdate;

	@Column(name="base_cutoff_event")
	public Long baseCutoffEvent;

	@Column(name="last_base_member_id")
	public Long lastBaseMemberId;

	@Column(name="change_log_update")
	public Long changeLogUpdate;

	@Column(name="last_event_order")
	public Long lastEventOrder;

	@Column(name="build_user")
	public String buildUser;

	// Set by OrmTrsStore.corrupt(); a null flag means not corrupted. Only restore(), which deletes
	// the row, clears it.
	@Column(name="corrupted")
	public Boolean corrupted;
}
