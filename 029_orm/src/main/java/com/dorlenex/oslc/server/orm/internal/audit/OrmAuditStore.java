/*
 * Stores OSLC audit events in a relational database through Jakarta Persistence and offers a CSV
 * export of them. Each incoming event is copied into a new AuditEventEntity and written in a
 * single transaction, with every text value in its collections cut to MAX_LENGTH characters. The
 * creator comes from the OAuth identity bound to the current thread, or from the supplied fallback
 * function when no identity is bound.
 */
package com.dorlenex.oslc.server.orm.internal.audit;

import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.audit.model.AuditAttribute;
import com.dorlenex.oslc.server.audit.model.AuditEvent;
import com.dorlenex.oslc.server.audit.model.ChangedValue;
import com.dorlenex.oslc.server.audit.model.CoverageLevel;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;
import com.dorlenex.oslc.server.orm.internal.Transactions;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.StreamingOutput;

import java.net.URI;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.eclipse.lyo.oslc4j.core.model.Link;

public class OrmAuditStore extends AuditStore {

   /**
    * Longest text kept for the title, value, from and to strings of collection entries; the event
    * title itself is not cut.
    */
   public static final int MAX_LENGTH = 4000;

   private final EntityManagerFactory entityManagerFactory;

   private final Function<AuditEvent, String> defaultUserSupplier;

   public OrmAuditStore(EntityManagerFactory entityManagerFactory, Function<AuditEvent, String> defaultUserSupplier) {
      this.entityManagerFactory = Objects.requireNonNull(entityManagerFactory, "entityManagerFactory must not be null");
      this.defaultUserSupplier = Objects.requireNonNull(defaultUserSupplier, "defaultUserSupplier must not be null");
   }

   @Override
   public void store(AuditEvent auditEvent) {
      try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
         // The new entity has no id, so merge inserts it as a new row rather than updating an
         // existing one.
         Transactions.run(entityManager, () -> entityManager.merge(fromOSLC(auditEvent)));
      }
   }

   private AuditEventEntity fromOSLC(AuditEvent oslcAuditEvent) {
      AuditEventEntity auditEvent = new AuditEventEntity();
      // The level string must match a CoverageLevel constant name exactly, or valueOf throws
      // IllegalArgumentException; a missing level falls back to BASE.
      auditEvent.setCoverageLevel(oslcAuditEvent.getLevel() != null ? CoverageLevel.valueOf(oslcAuditEvent.getLevel()) : CoverageLevel.BASE);
      // The timestamp is taken at store time, not from the incoming event.
      auditEvent.setCreated(Instant.now());
      auditEvent.setCreator(getUserId(oslcAuditEvent));
      auditEvent.setTitle(oslcAuditEvent.getTitle());

      Arrays.stream(oslcAuditEvent.getAffectedResources()).forEach(
            affectedResource -> auditEvent.getAffectedResources().add(fromOSLC(affectedResource)));

      Arrays.stream(oslcAuditEvent.getAuditAttributes()).forEach(
            auditAttribute -> auditEvent.getAuditAttributes().add(fromOSLC(auditAttribute)));

      Arrays.stream(oslcAuditEvent.getChangedValues()).forEach(
            changedValue -> auditEvent.getChangedValues().add(fromOSLC(changedValue)));

      return auditEvent;
   }

   private AuditAttributeEntity fromOSLC(AuditAttribute oslcAuditAttribute) {
      AuditAttributeEntity auditAttribute = new AuditAttributeEntity();
      auditAttribute.setTitle(truncate(oslcAuditAttribute.getTitle()));
      auditAttribute.setValue(truncate(oslcAuditAttribute.getValue()));
      return auditAttribute;
   }

   private AffectedResourceEntity fromOSLC(Link link) {
      AffectedResourceEntity affectedResource = new AffectedResourceEntity();
      affectedResource.setTitle(truncate(link.getLabel()));
      affectedResource.setValue(truncate(link.getValue() != null ? link.getValue().toString() : null));
      return affectedResource;
   }

   private ChangedValueEntity fromOSLC(ChangedValue oslcChangedValue) {
      ChangedValueEntity changedValue = new ChangedValueEntity();
      changedValue.setTitle(truncate(oslcChangedValue.getTitle()));
      changedValue.setFrom(truncate(oslcChangedValue.getFrom()));
      changedValue.setTo(truncate(oslcChangedValue.getTo()));
      return changedValue;
   }

   /**
    * Keeps the first MAX_LENGTH characters, so a 4500 character value becomes its first 4000; null
    * values and shorter values pass through unchanged.
    */
   private String truncate(String value) {
      if (value != null && value.length() > MAX_LENGTH) {
         return value.substring(0, MAX_LENGTH);
      }
      return value;
   }

   private String getUserId(AuditEvent oslcAuditEvent) {
      // The thread's OAuth identity takes priority. The fallback function is called only when no
      // identity is present, and it receives the event so it can derive a user from it.
      return OAuthIdentity.getThreadInstance().map(identity -> identity.getUser().getIdentifier()).orElseGet(() -> defaultUserSupplier.apply(oslcAuditEvent));
   }

   @Override
   public StreamingOutput getExporter(List<MediaType> mediaTypes) {
      for (final MediaType acceptableMediaType : mediaTypes) {
         if (new MediaType("text", "csv").isCompatible(acceptableMediaType)) {
            return new CsvStreamingOutput(entityManagerFactory);
         }
      }
      return super.getExporter(mediaTypes);
   }

}
