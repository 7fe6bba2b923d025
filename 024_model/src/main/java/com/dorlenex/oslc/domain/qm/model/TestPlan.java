/*
 * Models an OSLC Quality Management test plan as a bean whose annotated getters OSLC4J reads to
 * build the resource shape and to map each value to an RDF property. Single-valued properties such
 * as the dates, title and identifier sit in plain fields with direct getters and setters.
 * Multi-valued properties live in sets that start out null and are changed only through the
 * ResourceFields helper. Add-methods append one value, setters replace the whole collection from
 * an array, and getters return an array built for the given element class. Each mutator stores the
 * set the helper returns rather than changing the field in place.
 */
package com.dorlenex.oslc.domain.qm.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.net.URI;
import java.util.Date;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRange;
import org.eclipse.lyo.oslc4j.core.annotation.OslcReadOnly;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * OSLC Quality Management test plan resource.
 */
@OslcResourceShape(title = "Test Plan Resource Shape", describes = "http://open-services.net/ns/qm#TestPlan")
@OslcNamespace("http://open-services.net/ns/qm#")
public class TestPlan extends AbstractResource {

   /**
    * Multi-valued Dublin Core properties; no field is initialised here, so each set is null until
    * its first add or set call.
    */
   private Set<URI> contributors;
   private Date created;
   private Set<URI> creators;
   private String description;
   private String identifier;
   private Date modified;
   private Set<String> subjects;
   private String title;
   /**
    * Local short identifier; its getter carries no OSLC annotations, unlike the neighbouring
    * properties.
    */
   private String shortId;
   private URI serviceProvider;
   private URI instanceShape;

   /**
    * Relationships to other OSLC resources are held as Link values rather than bare URIs; OSLC4J's
    * Link type pairs the target URI with an optional label.
    */
   private Set<Link> relatedChangeRequests;
   private Set<Link> runsOnTestEnvironments;
   private Set<Link> usesTestCases;
   private Set<Link> validatesRequirementCollections;

   /**
    * A public no-argument constructor lets reflective frameworks create the object first and fill
    * it through the setters; the resource then has no about URI yet.
    */
   public TestPlan() {
      super();
   }

   /**
    * Gives the resource its own URI, the subject under which all annotated properties are written.
    */
   public TestPlan(final URI about) {
      super(about);
   }

   /**
    * The field is assigned the helper's return value instead of being mutated here, which matters
    * while the field is still null.
    */
   public void addContributor(final URI contributor) {
      this.contributors = ResourceFields.add(contributors, contributor);
   }

   /**
    * OslcName gives the singular name used for each value, while the getter returns every
    * contributor at once as an array.
    */
   @OslcName("contributor")
   @OslcPropertyDefinition("http://purl.org/dc/terms/contributor")
   @OslcRange("http://xmlns.com/foaf/0.1/Person")
   @OslcTitle("Contributors")
   public URI[] getContributors() {
      // The element class is passed because Java erases generic types at runtime, so the helper
      // cannot otherwise create a URI array of the right component type.
      return ResourceFields.get(this.contributors, URI.class);
   }

   /**
    * Replaces the whole collection with the array's values; the current set and the new values go
    * to the helper, and its result becomes the field.
    */
   public void setContributors(final URI[] contributors) {
      this.contributors = ResourceFields.set(this.contributors, contributors);
   }

   /**
    * Marked read-only, which tells clients the server assigns this timestamp; setCreated itself
    * performs no such check.
    */
   @OslcDescription("Timestamp of resource creation.")
   @OslcPropertyDefinition("http://purl.org/dc/terms/created")
   @OslcReadOnly
   @OslcTitle("Created")
   public Date getCreated() {
      return this.created;
   }

   public void setCreated(final Date created) {
      this.created = created;
   }

   public void addCreator(final URI creator) {
      this.creators = ResourceFields.add(creators, creator);
   }

   @OslcDescription("Creator or creators of resource.")
   @OslcName("creator")
   @OslcPropertyDefinition("http://purl.org/dc/terms/creator")
   @OslcRange("http://xmlns.com/foaf/0.1/Person")
   @OslcTitle("Creators")
   public URI[] getCreators() {
      return ResourceFields.get(this.creators, URI.class);
   }

   public void setCreators(final URI[] creators) {
      this.creators = ResourceFields.set(this.creators, creators);
   }

   /**
    * XMLLiteral means the string is treated as XHTML markup rather than plain text, so stored
    * values should be valid XML content.
    */
   @OslcDescription("Descriptive text (reference: Dublin Core) about resource represented as rich text in XHTML content.")
   @OslcPropertyDefinition("http://purl.org/dc/terms/description")
   @OslcTitle("Description")
   @OslcValueType(ValueType.XMLLiteral)
   public String getDescription() {
      return this.description;
   }

   public void setDescription(final String description) {
      this.description = description;
   }

   /**
    * ExactlyOne together with read-only: every serialised plan is expected to carry an identifier,
    * yet clients are told they cannot set it.
    */
   @OslcDescription("A unique identifier for a resource. Assigned by the service provider when a resource is created. Not intended for end-user display.")
   @OslcOccurs(Occurs.ExactlyOne)
   @OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
   @OslcReadOnly
   @OslcTitle("Identifier")
   public String getIdentifier() {
      return this.identifier;
   }

   public void setIdentifier(final String identifier) {
      this.identifier = identifier;
   }

   @OslcDescription("Timestamp of latest resource modification.")
   @OslcPropertyDefinition("http://purl.org/dc/terms/modified")
   @OslcReadOnly
   @OslcTitle("Modified")
   public Date getModified() {
      return this.modified;
   }

   public void setModified(final Date modified) {
      this.modified = modified;
   }

   public void addSubject(final String subject) {
      this.subjects = ResourceFields.add(subjects, subject);
   }

   /**
    * OslcReadOnly(false) states explicitly that clients may change the tags, unlike the bare
    * OslcReadOnly on the timestamps and identifier.
    */
   @OslcDescription("Tag or keyword for a resource. Each occurrence of a dcterms:subject property denotes an additional tag for the resource.")
   @OslcName("subject")
   @OslcPropertyDefinition("http://purl.org/dc/terms/subject")
   @OslcReadOnly(false)
   @OslcTitle("Subjects")
   public String[] getSubjects() {
      return ResourceFields.get(this.subjects, String.class);
   }

   public void setSubjects(final String[] subjects) {
      this.subjects = ResourceFields.set(this.subjects, subjects);
   }

   /**
    * The title is the other ExactlyOne property, but it is writable and, like the description,
    * holds XHTML markup.
    */
   @OslcDescription("Title (reference: Dublin Core) or often a single line summary of the resource represented as rich text in XHTML content.")
   @OslcOccurs(Occurs.ExactlyOne)
   @OslcPropertyDefinition("http://purl.org/dc/terms/title")
   @OslcTitle("Title")
   @OslcValueType(ValueType.XMLLiteral)
   public String getTitle() {
      return this.title;
   }

   public void setTitle(final String title) {
      this.title = title;
   }

   public String getShortId() {
      return this.shortId;
   }

   public void setShortId(final String shortId) {
      this.shortId = shortId;
   }

   /**
    * Points at the shape document describing this instance; the range restricts the target to an
    * OSLC ResourceShape.
    */
   @OslcDescription("Resource Shape that provides hints as to resource property value-types and allowed values. ")
   @OslcPropertyDefinition("http://open-services.net/ns/core#instanceShape")
   @OslcRange("http://open-services.net/ns/core#ResourceShape")
   @OslcTitle("Instance Shape")
   public URI getInstanceShape() {
      return this.instanceShape;
   }

   public void setInstanceShape(final URI instanceShape) {
      this.instanceShape = instanceShape;
   }

   /**
    * URI of the service provider that owns the plan, which scopes where the resource lives.
    */
   @OslcDescription("The scope of a resource is a URI for the resource's OSLC Service Provider.")
   @OslcPropertyDefinition("http://open-services.net/ns/core#serviceProvider")
   @OslcRange("http://open-services.net/ns/core#ServiceProvider")
   @OslcTitle("Service Provider")
   public URI getServiceProvider() {
      return this.serviceProvider;
   }

   public void setServiceProvider(final URI serviceProvider) {
      this.serviceProvider = serviceProvider;
   }

   /**
    * Appends one change-request link using the same store-the-result pattern as the URI and string
    * sets.
    */
   public void addRelatedChangeRequest(final Link relatedChangeRequest) {
      this.relatedChangeRequests = ResourceFields.add(relatedChangeRequests, relatedChangeRequest);
   }

   /**
    * The range names the change management domain's ChangeRequest type, so this link crosses from
    * quality management into another OSLC domain.
    */
   @OslcDescription("A related change request.")
   @OslcName("relatedChangeRequest")
   @OslcPropertyDefinition("http://open-services.net/ns/qm#relatedChangeRequest")
   @OslcRange("http://open-services.net/ns/cm#ChangeRequest")
   @OslcReadOnly(false)
   @OslcTitle("Related Change Requests")
   public Link[] getRelatedChangeRequests() {
      return ResourceFields.get(this.relatedChangeRequests, Link.class);
   }

   public void setRelatedChangeRequests(final Link[] relatedChangeRequests) {
      this.relatedChangeRequests = ResourceFields.set(this.relatedChangeRequests, relatedChangeRequests);
   }

   /**
    * Appends a single test-case link; setUsesTestCases replaces them all.
    */
   public void addUsesTestCase(final Link testcase) {
      this.usesTestCases = ResourceFields.add(usesTestCases, testcase);
   }

   public void addRunsOnTestEnvironment(final Link runsOnTestEnvironment) {
      this.runsOnTestEnvironments = ResourceFields.add(runsOnTestEnvironments, runsOnTestEnvironment);
   }

   /**
    * The plural getter name, plural title and array return mark this as a multi-valued link,
    * unlike the single environment link on a test result.
    */
   @OslcDescription("The test environment that the Test Plan will be run on.")
   @OslcName("runsOnTestEnvironment")
   @OslcPropertyDefinition("http://open-services.net/ns/qm#runsOnTestEnvironment")
   @OslcRange("http://open-services.net/ns/qm#TestEnvironment")
   @OslcReadOnly(false)
   @OslcTitle("Runs On Test Environments")
   public Link[] getRunsOnTestEnvironments() {
      return ResourceFields.get(this.runsOnTestEnvironments, Link.class);
   }

   public void setRunsOnTestEnvironments(final Link[] runsOnTestEnvironments) {
      this.runsOnTestEnvironments = ResourceFields.set(this.runsOnTestEnvironments, runsOnTestEnvironments);
   }

   @OslcDescription("Test Case used by the Test Plan.")
   @OslcName("usesTestCase")
   @OslcPropertyDefinition("http://open-services.net/ns/qm#usesTestCase")
   @OslcRange("http://open-services.net/ns/qm#TestCase")
   @OslcReadOnly(false)
   @OslcTitle("Uses Test Case")
   public Link[] getUsesTestCases() {
      return ResourceFields.get(this.usesTestCases, Link.class);
   }

   public void setUsesTestCases(final Link[] usesTestCases) {
      this.usesTestCases = ResourceFields.set(this.usesTestCases, usesTestCases);
   }

   /**
    * The range points into the requirements management domain, naming the requirement collection
    * the plan validates.
    */
   @OslcDescription("Requirement Collection that is validated by the Test Plan.")
   @OslcName("validatesRequirementCollection")
   @OslcPropertyDefinition("http://open-services.net/ns/qm#validatesRequirementCollection")
   @OslcRange("http://open-services.net/ns/rm#RequirementCollection")
   @OslcReadOnly(false)
   @OslcTitle("Validates Requirement Collection")
   public Link[] getValidatesRequirementCollections() {
      return ResourceFields.get(this.validatesRequirementCollections, Link.class);
   }

   public void addValidatesRequirementCollection(final Link requirementCollection) {
      this.validatesRequirementCollections = ResourceFields.add(this.validatesRequirementCollections, requirementCollection);
   }

   /**
    * Replaces every requirement-collection link with the given array via the helper.
    */
   public void setValidatesRequirementCollections(final Link[] validatesRequirementCollections) {
      this.validatesRequirementCollections = ResourceFields.set(this.validatesRequirementCollections, validatesRequirementCollections);
   }
}
