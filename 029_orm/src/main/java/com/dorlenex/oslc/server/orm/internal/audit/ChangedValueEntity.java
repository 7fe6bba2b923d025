package com.dorlenex.oslc.server.orm.internal.audit;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

/**
 * A value changed by an audit event, from its former to its new text. Stored in a collection
 * table of {@link AuditEventEntity}; each string holds at most {@link OrmAuditStore#MAX_LENGTH}
 * chars.
 */
@Embeddable
public class ChangedValueEntity {

   @Column(length = OrmAuditStore.MAX_LENGTH)
   String title;

   // "from" and "to" are SQL keywords, hence the column names.
   @Column(name = "from_value", length = OrmAuditStore.MAX_LENGTH)
   String from;

   @Column(name = "to_value", length = OrmAuditStore.MAX_LENGTH)
   String to;

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public String getFrom() {
      return from;
   }

   public void setFrom(String from) {
      this.from = from;
   }

   public String getTo() {
      return to;
   }

   public void setTo(String to) {
      this.to = to;
   }

}
