/*
 * Models a task as an OSLC resource. The class-level annotations declare its shape and namespace,
 * and each getter's annotations map one property to an RDF predicate, occurrence and value type,
 * so the Lyo OSLC4J provider can read and write a task through its getters and setters. Besides
 * plain fields it keeps three long counters, which the increment methods raise by one, and an
 * ordered list of subtask URIs handled through ResourceFields. Equality and hashing depend on the
 * identifier alone.
 */
package com.dorlenex.oslc.server.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRange;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRdfCollectionType;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * Parent task, completed, step counters, issues count, status and subtask use predicates in this
 * feedback namespace. Identifier, title, description, created and creator reuse Dublin Core terms.
 */
@OslcNamespace("http://www.dorlenex.com/ns/feedback#")
@OslcResourceShape(title = "Task Shape", describes = "http://www.dorlenex.com/ns/feedback#Task")
public class Task extends AbstractResource {

   private URI            parentTask;
   private String         identifier;
   private String         title;
   private String         description;
   private Date           created;
   private Link           creator;
   private Date           completed;
   /**
    * The three counters are primitives that start at 0 on a new instance, so their getters always
    * return a number, which matches the ExactlyOne occurrence declared for them.
    */
   private long           currentStep;
   private long           totalSteps;
   private long           issuesCount;
   private String         status;
   /**
    * Stays null until setSubtasks or addSubtask assigns it, which is why removeSubtask checks for
    * null first.
    */
   private List<URI>      subtasks;

   /**
    * The parent is held as a bare URI with Resource value type, so it is written as a link to
    * another resource rather than as a literal.
    */
   @OslcTitle("Parent Task")
   @OslcOccurs(Occurs.ZeroOrOne)
   @OslcValueType(ValueType.Resource)
   @OslcPropertyDefinition("http://www.dorlenex.com/ns/feedback#parentTask")
   @OslcDescription("The task's parent task")
   public URI getParentTask() {
      return parentTask;
   }

   public void setParentTask(URI parentTask) {
      this.parentTask = parentTask;
   }

   /**
    * Identifier is the only string property declared ExactlyOne, and it is also the only input to
    * equals and hashCode.
    */
   @OslcTitle("Identifier")
   @OslcOccurs(Occurs.ExactlyOne)
   @OslcValueType(ValueType.String)
   @OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
   @OslcDescription("The task's unique identifier")
   public String getIdentifier() {
      return identifier;
   }

   public void setIdentifier(String identifier) {
      this.identifier = identifier;
   }

   @OslcTitle("Title")
   @OslcOccurs(Occurs.ZeroOrOne)
   @OslcValueType(ValueType.String)
   @OslcPropertyDefinition("http://purl.org/dc/terms/title")
   @OslcDescription("The task's title")
   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   @OslcTitle("Description")
   @OslcOccurs(Occurs.ZeroOrOne)
   @OslcValueType(ValueType.String)
   @OslcPropertyDefinition("http://purl.org/dc/terms/description")
   @OslcDescription("The task's description")
   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   @OslcTitle("Created")
   @OslcOccurs(Occurs.ZeroOrOne)
   @OslcValueType(ValueType.DateTime)
   @OslcDescription("Timestamp of task creation")
   @OslcPropertyDefinition("http://purl.org/dc/terms/created")
   public Date getCreated() {
      return created;
   }

   public void setCreated(Date created) {
      this.created = created;
   }

   @OslcTitle("Completed")
   @OslcOccurs(Occurs.ZeroOrOne)
   @OslcValueType(ValueType.DateTime)
   @OslcDescription("Timestamp of task completion")
   @OslcPropertyDefinition("http://www.dorlenex.com/ns/feedback#completed")
   public Date getCompleted() {
      return completed;
   }

   public void setCompleted(Date completed) {
      this.completed = completed;
   }

   /**
    * The creator is written as a reference, whose range is a FOAF Person, rather than as an
    * inlined resource.
    */
   @OslcTitle("Creator")
   @OslcOccurs(Occurs.ZeroOrOne)
   @OslcValueType(ValueType.Resource)
   @OslcRepresentation(Representation.Reference)
   @OslcDescription("Creator of the task")
   @OslcPropertyDefinition("http://purl.org/dc/terms/creator")
   @OslcRange("http://xmlns.com/foaf/0.1/Person")
   public Link getCreator() {
      return creator;
   }

   public void setCreator(Link creator) {
      this.creator = creator;
   }

   @OslcTitle("Current Step")
   @OslcOccurs(Occurs.ExactlyOne)
   @OslcValueType(ValueType.Integer)
   @OslcPropertyDefinition("http://www.dorlenex.com/ns/feedback#currentStep")
   @OslcDescription("The current step of the task")
   public long getCurrentStep() {
      return currentStep;
   }

   public void setCurrentStep(long currentStep) {
      this.currentStep = currentStep;
   }

   @OslcTitle("Total Steps")
   @OslcOccurs(Occurs.ExactlyOne)
   @OslcValueType(ValueType.Integer)
   @OslcPropertyDefinition("http://www.dorlenex.com/ns/feedback#totalSteps")
   @OslcDescription("The total steps of the task")
   public long getTotalSteps() {
      return totalSteps;
   }

   public void setTotalSteps(long totalSteps) {
      this.totalSteps = totalSteps;
   }

   @OslcTitle("Issues Count")
   @OslcOccurs(Occurs.ExactlyOne)
   @OslcValueType(ValueType.Integer)
   @OslcPropertyDefinition("http://www.dorlenex.com/ns/feedback#issuesCount")
   @OslcDescription("The number of issues found during the task")
   public long getIssuesCount() {
      return issuesCount;
   }

   public void setIssuesCount(long issuesCount) {
      this.issuesCount = issuesCount;
   }

   @OslcTitle("Status")
   @OslcOccurs(Occurs.ZeroOrOne)
   @OslcValueType(ValueType.String)
   @OslcPropertyDefinition("http://www.dorlenex.com/ns/feedback#status")
   @OslcDescription("The current status of the task")
   public String getStatus() {
      return status;
   }

   public void setStatus(String status) {
      this.status = status;
   }

   /**
    * OslcName renames the property to the singular "subtask". The Seq collection type writes the
    * URIs as an ordered RDF sequence, so the list order is kept.
    */
   @OslcName("subtask")
   @OslcTitle("Subtask")
   @OslcOccurs(Occurs.ZeroOrMany)
   @OslcValueType(ValueType.Resource)
   @OslcRepresentation(Representation.Reference)
   @OslcRdfCollectionType(collectionType = "Seq")
   @OslcPropertyDefinition("http://www.dorlenex.com/ns/feedback#subtask")
   public URI[] getSubtasks() {
      // Converts the stored list through ResourceFields, passing URI.class as the element type of
      // the returned array.
      return ResourceFields.get(subtasks, URI.class);
   }

   public void setSubtasks(URI[] subtasks) {
      // Hands ResourceFields both the current list and the new array, then keeps whatever list it
      // returns.
      this.subtasks = ResourceFields.set(this.subtasks, subtasks);
   }

   public void addSubtask(URI subtask) {
      // The field is replaced by what ResourceFields.add returns, since it may still be null at
      // this point.
      this.subtasks = ResourceFields.add(this.subtasks, subtask);
   }

   public void removeSubtask(URI subtask) {
      if (this.subtasks != null) {
         // List.remove(Object) drops only the first URI equal to the argument and does nothing if
         // none matches.
         this.subtasks.remove(subtask);
      }
   }

   public void increaseStep() {
      // Advances the step by one; for example, step 2 of 5 becomes step 3 of 5.
      currentStep++;
   }

   public void addTotalStep() {
      totalSteps++;
   }

   public void addIssuesCount() {
      issuesCount++;
   }

   @Override
   public int hashCode() {
      // Hashes only the identifier so that the hash agrees with equals. Changing the identifier of
      // a task already held in a hash-based set or map leaves it stored under its old hash.
      return Objects.hash(identifier);
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      // Compares exact classes rather than using instanceof, so a subclass instance never equals a
      // plain Task, even with the same identifier.
      if (obj == null || getClass() != obj.getClass()) {
         return false;
      }
      Task other = (Task) obj;
      // Objects.equals treats two null identifiers as equal, so two tasks without identifiers
      // compare equal.
      return Objects.equals(identifier, other.identifier);
   }
}
