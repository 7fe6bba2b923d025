package com.dorlenex.oslc.server.orm.internal.audit;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

/**
 * A resource affected by an audit event: its label as title and its URI as value. Stored in a collection table of
 * {@link AuditEventEntity}; each string holds at most {@link OrmAuditStore#MAX_LENGTH} chars.
 */
@Embeddable
public class AffectedResourceEntity {

   @Column(length = OrmAuditStore.MAX_LENGTH)
   String title;

   @Column(length = OrmAuditStore.MAX_LENGTH)
   String value;

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }

}
