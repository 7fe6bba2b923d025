/*
 * Models an OSLC Quality Management test result: who made it, when, its status, and the links
 * tying it to the test case, plan, script, execution record and environment it came from. Like the
 * test plan, it is a bean whose annotated getters OSLC4J reads to build the shape and to write
 * RDF. Only contributors, creators and affecting change requests are multi-valued and go through
 * ResourceFields with add, array set and array get. Every other property, links included, is a
 * plain field with direct access, so a result refers to at most one case, plan, script, record and
 * environment.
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
 * OSLC Quality Management test result resource, including the status of the test.
 */
@OslcResourceShape(title = "Test Result Resource Shape", describes = "http://open-services.net/ns/qm#TestResult")
@OslcNamespace("http://open-services.net/ns/qm#")
public class TestResult extends AbstractResource {

   /**
    * Collections start as null because nothing initialises them; their accessors go through
    * ResourceFields.
    */
   private Set<URI> contributors;
   private Date created;
   private Set<URI> creators;
   private String identifier;
   private Date modified;
   private String title;
   /**
    * Local short identifier with no OSLC annotations on its getter, so it is not declared as a
    * property of the shape.
    */
   private String shortId;
   private URI serviceProvider;
   private URI instanceShape;

   /**
    * Free-form status text whose allowed values the service provider defines; this class applies
    * no check to it.
    */
   private String status;

   /**
    * The only multi-valued relationship; every other link below holds one value and is replaced
    * outright by its setter.
    */
   private Set<Link> affectedByChangeRequests;
   private Link executesTestScript;
   private Link producedByTestExecutionRecord;
   private Link reportsOnTestCase;
   private Link reportsOnTestPlan;
   private Link runsOnTestEnvironment;

   /**
    * The no-argument constructor lets reflective frameworks create an empty result and fill it
    * through setters.
    */
   public TestResult() {
      super();
   }

   /**
    * Creates the result with its own URI, the subject of every property written for it.
    */
   public TestResult(final URI about) {
      super(about);
   }

   /**
    * Stores the helper's return value back into the field, so a field that is still null is
    * handled by the helper.
    */
   public void addContributor(final URI contributor) {
      this.contributors = ResourceFields.add(contributors, contributor);
   }

   @OslcName("contributor")
   @OslcPropertyDefinition("http://purl.org/dc/terms/contributor")
   @OslcRange("http://xmlns.com/foaf/0.1/Person")
   @OslcTitle("Contributors")
   public URI[] getContributors() {
      // The URI class is passed so the helper can build a typed array despite erased generics.
      return ResourceFields.get(this.contributors, URI.class);
   }

   public void setContributors(final URI[] contributors) {
      this.contributors = ResourceFields.set(this.contributors, contributors);
   }

   /**
    * Read-only tells clients the server assigns the creation time; the setter still accepts any
    * value in code.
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
      this.creators = ResourceFields.add(this.creators, creator);
   }

   /**
    * The description speaks of a single creator, but the getter returns an array and the backing
    * field is a set.
    */
   @OslcDescription("Creator of the resource.")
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
    * ExactlyOne together with read-only: each result should carry exactly one identifier, and
    * clients are told not to write it.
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

   /**
    * ExactlyOne and XMLLiteral: the title is required and holds XHTML markup rather than plain
    * text.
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
    * Points at the ResourceShape document that describes this particular instance.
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
    * URI of the owning service provider, which scopes the result.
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
    * ZeroOrOne allows the status to be absent; XMLLiteral means a present value is handled as XML
    * markup, not plain text.
    */
   @OslcDescription("Used to indicate the state of the Test Result based on values defined by the service provider.")
   @OslcOccurs(Occurs.ZeroOrOne)
   @OslcPropertyDefinition("http://open-services.net/ns/qm#status")
   @OslcTitle("Status")
   @OslcValueType(ValueType.XMLLiteral)
   public String getStatus() {
      return this.status;
   }

   public void setStatus(final String status) {
      this.status = status;
   }

   /**
    * Appends one change-request link; setAffectedByChangeRequests replaces them all from an array.
    */
   public void addAffectedByChangeRequest(final Link affectingChangeRequest) {
      this.affectedByChangeRequests = ResourceFields.add(affectedByChangeRequests, affectingChangeRequest);
   }

   /**
    * The range names the change management domain's ChangeRequest type, linking this result across
    * OSLC domains.
    */
   @OslcDescription("Change request that affects the Test Result.")
   @OslcName("affectedByChangeRequest")
   @OslcPropertyDefinition("http://open-services.net/ns/qm#affectedByChangeRequest")
   @OslcRange("http://open-services.net/ns/cm#ChangeRequest")
   @OslcReadOnly(false)
   @OslcTitle("Affected By Change Request")
   public Link[] getAffectedByChangeRequests() {
      return ResourceFields.get(this.affectedByChangeRequests, Link.class);
   }

   public void setAffectedByChangeRequests(final Link[] affectedByChangeRequests) {
      this.affectedByChangeRequests = ResourceFields.set(this.affectedByChangeRequests, affectedByChangeRequests);
   }

   /**
    * Single-valued: a result reports on at most one plan, and the setter overwrites any earlier
    * link.
    */
   @OslcDescription("Test Plan that the Test Result reports on.")
   @OslcName("reportsOnTestPlan")
   @OslcPropertyDefinition("http://open-services.net/ns/qm#reportsOnTestPlan")
   @OslcRange("http://open-services.net/ns/qm#TestPlan")
   @OslcReadOnly(false)
   @OslcTitle("Reports On Test Plan")
   public Link getReportsOnTestPlan() {
      return this.reportsOnTestPlan;
   }

   public void setReportsOnTestPlan(final Link reportsOnTestPlan) {
      this.reportsOnTestPlan = reportsOnTestPlan;
   }

   /**
    * The only link declared ExactlyOne, so every serialised result is expected to name the test
    * case it reports on.
    */
   @OslcDescription("Test Case that the Test Result reports on.")
   @OslcOccurs(Occurs.ExactlyOne)
   @OslcName("reportsOnTestCase")
   @OslcPropertyDefinition("http://open-services.net/ns/qm#reportsOnTestCase")
   @OslcRange("http://open-services.net/ns/qm#TestCase")
   @OslcReadOnly(false)
   @OslcTitle("Reports On Test Case")
   public Link getReportsOnTestCase() {
      return this.reportsOnTestCase;
   }

   public void setReportsOnTestCase(final Link reportsOnTestCase) {
      this.reportsOnTestCase = reportsOnTestCase;
   }

   /**
    * Unlike its neighbours this getter has no OslcName or OslcReadOnly, leaving those aspects to
    * OSLC4J's defaults.
    */
   @OslcDescription("Test Script executed to produce the Test Result.")
   @OslcPropertyDefinition("http://open-services.net/ns/qm#executesTestScript")
   @OslcRange("http://open-services.net/ns/qm#TestScript")
   @OslcTitle("Executes Test Script")
   public Link getExecutesTestScript() {
      return this.executesTestScript;
   }

   public void setExecutesTestScript(final Link executesTestScript) {
      this.executesTestScript = executesTestScript;
   }

   /**
    * Link to the execution record whose run produced this result; one value at most.
    */
   @OslcDescription("Test Execution Record that the Test Result was produced by.")
   @OslcName("producedByTestExecutionRecord")
   @OslcPropertyDefinition("http://open-services.net/ns/qm#producedByTestExecutionRecord")
   @OslcRange("http://open-services.net/ns/qm#TestExecutionRecord")
   @OslcReadOnly(false)
   @OslcTitle("Produced By Test Execution Record")
   public Link getProducedByTestExecutionRecord() {
      return this.producedByTestExecutionRecord;
   }

   public void setProducedByTestExecutionRecord(final Link producedByTestExecutionRecord) {
      this.producedByTestExecutionRecord = producedByTestExecutionRecord;
   }

   /**
    * The range is core#Any rather than a test environment type, so any resource may be the target;
    * there is also no OslcName here.
    */
   @OslcDescription("Configuration associated with the execution work item executed to generate the execution result.")
   @OslcPropertyDefinition("http://open-services.net/ns/qm#runsOnTestEnvironment")
   @OslcRange("http://open-services.net/ns/core#Any")
   @OslcReadOnly(false)
   @OslcTitle("Runs On Test Environment")
   public Link getRunsOnTestEnvironment() {
      return this.runsOnTestEnvironment;
   }

   /**
    * Overwrites the single environment link; a test plan, by contrast, keeps a set of
    * environments.
    */
   public void setRunsOnTestEnvironment(final Link runsOnTestEnvironment) {
      this.runsOnTestEnvironment = runsOnTestEnvironment;
   }
}
