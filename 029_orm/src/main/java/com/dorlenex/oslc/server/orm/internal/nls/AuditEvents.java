/*
 * Builds audit events for a feed whose known last member id or event order differs from the actual
 * one. Each event carries the feed id as an attribute and the known and actual values as a changed
 * value, with every label taken from the localized Messages instance.
 */
package com.dorlenex.oslc.server.orm.internal.nls;

import com.dorlenex.oslc.server.audit.model.AuditEvent;

public class AuditEvents {
  
  public static AuditEvent duplicateMemberId(String feedId, long knownLastMemberId, long actualLastMemberId) {
    Messages messages = Messages.getInstance();
    return AuditEvent
      .builder(messages.AuditEvents_DUPLICATE_TRS_MEMBER_ID_FIXED)
      .attribute(messages.AuditEvents_ATTRIBUTE_FEED_DOMAIN, feedId)
      .changedValue(messages.AuditEvents_CHANGED_VALUE_ID, knownLastMemberId, actualLastMemberId)
      .build();
  }
  
  public static AuditEvent duplicateEventOrder(String feedId, long knownLastEventOrder, long actualLastEventOrder) {
    Messages messages = Messages.getInstance();
    return AuditEvent
      .builder(messages.AuditEvents_DUPLICATE_TRS_EVENT_ORDER_ID_FIXED)
      .attribute(messages.AuditEvents_ATTRIBUTE_FEED_DOMAIN, feedId)
      .changedValue(messages.AuditEvents_CHANGED_VALUE_ORDER, knownLastEventOrder, actualLastEventOrder)
      .build();
  }
  
  /**
   * The private constructor leaves the class with its static factory methods only.
   */
  private AuditEvents() {
  }
}
