/*
 * Maps one stored audit event to the audit_event table, with indexes on created (newest first),
 * creator and title. Its attributes, changed values and affected resources are kept in three
 * element collection tables, each linked back to the event by an event_id column and loaded
 * eagerly with the event. The collection getters create an empty list when none is set, so callers
 * can add entries straight away without first calling a setter.
 */
package com.dorlenex.oslc.server.orm.internal.audit;

import com.dorlenex.oslc.server.audit.model.CoverageLevel;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * An OSLC Audit Event.
 */
@Entity
@Table(name = "audit_event",
       indexes = {@Index(name = "event_created_i", columnList = "created DESC"),
                  @Index(name = "event_creator_i", columnList = "creator"),
                  @Index(name = "event_title_i", columnList = "title")
       })
public class AuditEventEntity {

   // Assigned from a database sequence when the row is first written; new instances carry null
   // here.
   @Id
   @GeneratedValue(strategy = GenerationType.SEQUENCE)
   @Column
   Long id;

   @NotNull
   @Column
   Instant created;

   // Unlike created and title, creator has no not-null rule, so it may be stored as null.
   @Column
   String creator;

   @NotNull
   @Column
   String title;

   // Stored as the enum constant name, so renaming a constant stops existing rows from being read
   // back.
   @Enumerated(value = EnumType.STRING)
   @NotNull
   @Column(name = "coverage_level")
   CoverageLevel coverageLevel;

   // Eager fetching loads these rows together with the event, so they stay readable after the
   // entity manager that loaded the event is closed.
   @ElementCollection(targetClass = AuditAttributeEntity.class, fetch = FetchType.EAGER)
   @CollectionTable(joinColumns = @JoinColumn(name = "event_id"))
   List<AuditAttributeEntity> auditAttributes;

   @ElementCollection(targetClass = ChangedValueEntity.class, fetch = FetchType.EAGER)
   @CollectionTable(joinColumns = @JoinColumn(name = "event_id"))
   List<ChangedValueEntity> changedValues;

   @ElementCollection(targetClass = AffectedResourceEntity.class, fetch = FetchType.EAGER)
   @CollectionTable(joinColumns = @JoinColumn(name = "event_id"))
   List<AffectedResourceEntity> affectedResources;

   public Long getId() {
      return id;
   }

   public void setId(Long id) {
      this.id = id;
   }

   public Instant getCreated() {
      return created;
   }

   public void setCreated(Instant created) {
      this.created = created;
   }

   public String getCreator() {
      return creator;
   }

   public void setCreator(String creator) {
      this.creator = creator;
   }

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public CoverageLevel getCoverageLevel() {
      return coverageLevel;
   }

   public void setCoverageLevel(CoverageLevel coverageLevel) {
      this.coverageLevel = coverageLevel;
   }

   // Creates and keeps an empty list on first access when none is set, so this getter never
   // returns null, even after the setter was given null.
   public List<AuditAttributeEntity> getAuditAttributes() {
      if (auditAttributes == null) {
         auditAttributes = new ArrayList<>();
      }
      return auditAttributes;
   }

   public void setAuditAttributes(List<AuditAttributeEntity> auditAttributes) {
      this.auditAttributes = auditAttributes;
   }

   public List<ChangedValueEntity> getChangedValues() {
      if (changedValues == null) {
         changedValues = new ArrayList<>();
      }
      return changedValues;
   }

   public void setChangedValues(List<ChangedValueEntity> changedValues) {
      this.changedValues = changedValues;
   }

   public List<AffectedResourceEntity> getAffectedResources() {
      if (affectedResources == null) {
         affectedResources = new ArrayList<>();
      }
      return affectedResources;
   }

   public void setAffectedResources(List<AffectedResourceEntity> affectedResources) {
      this.affectedResources = affectedResources;
   }

}
