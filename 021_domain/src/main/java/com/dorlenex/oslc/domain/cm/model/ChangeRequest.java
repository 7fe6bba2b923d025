/*
 * Keeps the values of one OSLC change request in private fields and exposes them through annotated
 * getters, plain setters and, for multi-valued properties, add methods. OSLC4J reads the getters'
 * annotations and return types to build the shape and write the RDF, and it calls the setters to
 * fill a new instance when reading. Every multi-valued field is a set reached only through
 * ResourceFields, which converts between the set and the array a getter or setter uses. No method
 * checks a value or derives one property from another, so the bean holds whatever combination of
 * values it is given.
 */
package com.dorlenex.oslc.domain.cm.model;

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
import org.eclipse.lyo.oslc4j.core.model.OslcConstants;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * Shape of the cm#ChangeRequest type. OSLC4J builds the shape and the RDF form from the annotated
 * getters and maps incoming properties back through the setter of the same name and type.
 * Subclasses (a Jira issue, a Windchill change object) re-annotate the class and add their own
 * properties; the state flags and the link properties below are the ones they share.
 */
@OslcResourceShape(title = "Change Request Resource Shape", describes = OslcCm.TYPE_CHANGE_REQUEST)
@OslcNamespace(OslcCm.NAMESPACE_URI)
@OslcName("ChangeRequest")
public class ChangeRequest extends AbstractResource {

	/**
	 * A Set keeps each value once by its equals method, so adding the same URI twice leaves one
	 * contributor. None of these fields has an initializer, so each stays null until its first add
	 * or set.
	 */
	private Set<URI> contributors;
	private Set<URI> creators;
	private Set<String> dctermsTypes;
	private Set<String> subjects;

	/**
	 * Single values are stored as passed, and the getters return the same Date object, so a caller
	 * that changes that Date changes the bean.
	 */
	private Date closeDate;
	private Date created;
	private Date modified;
	private String description;
	private String identifier;
	/**
	 * These are held as URIs, so OSLC4J writes them as links to the shape and to the provider
	 * rather than as literal text.
	 */
	private URI instanceShape;
	private URI serviceProvider;
	private String shortId;
	private String shortTitle;
	private String status;
	private String title;

	/**
	 * These are boxed Boolean rather than boolean, so each flag can be unset (null) instead of
	 * falling back to false.
	 */
	private Boolean approved;
	private Boolean closed;
	private Boolean fixed;
	private Boolean inProgress;
	private Boolean reviewed;
	private Boolean verified;

	/**
	 * Each link set holds OSLC4J Link values, which pair a target URI with an optional label.
	 * There is one set per cm link type, each with its own add, get and set methods.
	 */
	private Set<Link> affectedByDefects;
	private Set<Link> affectsPlanItems;
	private Set<Link> affectsRequirements;
	private Set<Link> affectsTestResults;
	private Set<Link> blocksTestExecutionRecords;
	private Set<Link> implementsRequirements;
	private Set<Link> relatedArchitectureElements;
	private Set<Link> relatedChangeRequests;
	private Set<Link> relatedTestCases;
	private Set<Link> relatedTestExecutionRecords;
	private Set<Link> relatedTestPlans;
	private Set<Link> relatedTestScripts;
	private Set<Link> testedByTestCases;
	private Set<Link> trackedWorkItems;
	private Set<Link> tracksChangeSets;
	private Set<Link> tracksRequirements;
	private Set<Link> tracksWorkItems;

	/**
	 * OSLC4J creates instances through this public no-argument constructor when reading resources.
	 */
	public ChangeRequest() {
		super();
	}

	/**
	 * The given URI becomes the subject (rdf:about) of the resource.
	 */
	public ChangeRequest(URI about) {
		super(about);
	}

	// ----- Dublin Core and OSLC core properties

	/**
	 * The field is reassigned from the return value, since ResourceFields creates the set on the
	 * first add. Every add and set method below keeps this form.
	 */
	public void addContributor(URI contributor) {
		this.contributors = ResourceFields.add(this.contributors, contributor);
	}

	@OslcDescription("The person(s) who are responsible for the work needed to complete the change request.")
	@OslcName("contributor")
	@OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "contributor")
	@OslcRange("http://xmlns.com/foaf/0.1/Person")
	@OslcTitle("Contributors")
	public URI[] getContributors() {
		// URI.class is passed because the set's element type is erased at run time. The resulting
		// URI[] return type is what tells OSLC4J to publish one dcterms:contributor triple per
		// element.
		return ResourceFields.get(this.contributors, URI.class);
	}

	public void setContributors(URI[] contributors) {
		// The current set goes in along with the array, and the result replaces the field. The
		// parameter must stay URI[], the getter's type, for OSLC4J to pair this setter with
		// getContributors.
		this.contributors = ResourceFields.set(this.contributors, contributors);
	}

	public void addCreator(URI creator) {
		// Creators and contributors are independent sets, so adding a person here leaves
		// contributors untouched even when both hold the same URI.
		this.creators = ResourceFields.add(this.creators, creator);
	}

	/**
	 * Creators share the foaf:Person range with contributors, so both are published as links to
	 * person resources rather than as names.
	 */
	@OslcDescription("Creator or creators of resource.")
	@OslcName("creator")
	@OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "creator")
	@OslcRange("http://xmlns.com/foaf/0.1/Person")
	@OslcTitle("Creators")
	public URI[] getCreators() {
		return ResourceFields.get(this.creators, URI.class);
	}

	public void setCreators(URI[] creators) {
		this.creators = ResourceFields.set(this.creators, creators);
	}

	@OslcDescription("Timestamp of resource creation.")
	@OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "created")
	@OslcReadOnly
	@OslcTitle("Created")
	public Date getCreated() {
		return this.created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void addDctermsType(String dctermsType) {
		// Each call adds one type string, and the same string added twice is kept once.
		this.dctermsTypes = ResourceFields.add(this.dctermsTypes, dctermsType);
	}

	@OslcDescription("A short string representation for the type, example 'Defect'.")
	@OslcName("type")
	@OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "type")
	@OslcTitle("Types")
	public String[] getDctermsTypes() {
		return ResourceFields.get(this.dctermsTypes, String.class);
	}

	public void setDctermsTypes(String[] dctermsTypes) {
		this.dctermsTypes = ResourceFields.set(this.dctermsTypes, dctermsTypes);
	}

	/**
	 * Declared as XMLLiteral, so the shape and the RDF type this string as XML rather than as a
	 * plain string.
	 */
	@OslcDescription("Descriptive text (reference: Dublin Core) about resource represented as rich text in XHTML content.")
	@OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "description")
	@OslcTitle("Description")
	@OslcValueType(ValueType.XMLLiteral)
	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * ExactlyOne makes the identifier required in the shape, but nothing in the bean enforces it,
	 * so the field can be null until the setter is called.
	 */
	@OslcDescription("A unique identifier for a resource. Assigned by the service provider when a resource is created. Not intended for end-user display.")
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "identifier")
	@OslcReadOnly
	@OslcTitle("Identifier")
	public String getIdentifier() {
		return this.identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Published as a link to a resource shape, per its range. The bean keeps the URI without
	 * fetching or checking it.
	 */
	@OslcDescription("Resource Shape that provides hints as to resource property value-types and allowed values. ")
	@OslcPropertyDefinition(OslcConstants.OSLC_CORE_NAMESPACE + "instanceShape")
	@OslcRange(OslcConstants.TYPE_RESOURCE_SHAPE)
	@OslcTitle("Instance Shape")
	public URI getInstanceShape() {
		return this.instanceShape;
	}

	public void setInstanceShape(URI instanceShape) {
		this.instanceShape = instanceShape;
	}

	@OslcDescription("Timestamp of latest resource modification.")
	@OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "modified")
	@OslcReadOnly
	@OslcTitle("Modified")
	public Date getModified() {
		return this.modified;
	}

	public void setModified(Date modified) {
		// No other setter touches modified, so it changes only through this method.
		this.modified = modified;
	}

	@OslcDescription("The scope of a resource is a URI for the resource's OSLC Service Provider.")
	@OslcPropertyDefinition(OslcConstants.OSLC_CORE_NAMESPACE + "serviceProvider")
	@OslcRange(OslcConstants.TYPE_SERVICE_PROVIDER)
	@OslcTitle("Service Provider")
	public URI getServiceProvider() {
		return this.serviceProvider;
	}

	public void setServiceProvider(URI serviceProvider) {
		// The provider URI is kept as given, and nothing compares it with the resource's own about
		// URI.
		this.serviceProvider = serviceProvider;
	}

	/**
	 * Like the sibling beans, the short id carries no OSLC annotation: it is only held for the
	 * application and never published.
	 */
	public String getShortId() {
		return this.shortId;
	}

	public void setShortId(String shortId) {
		this.shortId = shortId;
	}

	@OslcDescription("Short name identifying a resource, often used as an abbreviated identifier for presentation to end-users.")
	@OslcPropertyDefinition(OslcConstants.OSLC_CORE_NAMESPACE + "shortTitle")
	@OslcTitle("Short Title")
	@OslcValueType(ValueType.XMLLiteral)
	public String getShortTitle() {
		return this.shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public void addSubject(String subject) {
		// Each added subject becomes one dcterms:subject value in the RDF.
		this.subjects = ResourceFields.add(this.subjects, subject);
	}

	@OslcDescription("Tag or keyword for a resource. Each occurrence of a dcterms:subject property denotes an additional tag for the resource.")
	@OslcName("subject")
	@OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "subject")
	@OslcReadOnly(false)
	@OslcTitle("Subjects")
	public String[] getSubjects() {
		return ResourceFields.get(this.subjects, String.class);
	}

	public void setSubjects(String[] subjects) {
		this.subjects = ResourceFields.set(this.subjects, subjects);
	}

	/**
	 * The title is the only property here that is both required (ExactlyOne) and an XML literal,
	 * yet the setter accepts null all the same.
	 */
	@OslcDescription("Title (reference: Dublin Core) or often a single line summary of the resource represented as rich text in XHTML content.")
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "title")
	@OslcTitle("Title")
	@OslcValueType(ValueType.XMLLiteral)
	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	// ----- Change request state

	@OslcDescription("Whether or not the Change Request has been approved.")
	@OslcPropertyDefinition(OslcCm.PROPERTY_APPROVED)
	@OslcReadOnly
	@OslcTitle("Approved")
	public Boolean getApproved() {
		// All six flags are marked read-only in the shape, and a flag that was never set returns
		// null, not false.
		return this.approved;
	}

	public void setApproved(Boolean approved) {
		this.approved = approved;
	}

	/**
	 * Nothing ties the close date to the closed flag. Each is set on its own, so a closed request
	 * may have no close date.
	 */
	@OslcDescription("The date at which no further activity or work is intended to be conducted.")
	@OslcPropertyDefinition(OslcCm.PROPERTY_CLOSE_DATE)
	@OslcReadOnly
	@OslcTitle("Close Date")
	public Date getCloseDate() {
		return this.closeDate;
	}

	public void setCloseDate(Date closeDate) {
		this.closeDate = closeDate;
	}

	@OslcDescription("Whether or not the Change Request is completely done, no further fixes or fix verification is needed.")
	@OslcPropertyDefinition(OslcCm.PROPERTY_CLOSED)
	@OslcReadOnly
	@OslcTitle("Closed")
	public Boolean getClosed() {
		return this.closed;
	}

	public void setClosed(Boolean closed) {
		this.closed = closed;
	}

	/**
	 * Fixed, verified and closed are independent flags, and setting one does not change the
	 * others.
	 */
	@OslcDescription("Whether or not the Change Request has been fixed.")
	@OslcPropertyDefinition(OslcCm.PROPERTY_FIXED)
	@OslcReadOnly
	@OslcTitle("Fixed")
	public Boolean getFixed() {
		return this.fixed;
	}

	public void setFixed(Boolean fixed) {
		this.fixed = fixed;
	}

	/**
	 * The Java name is inProgress while the OSLC local name is inprogress (all lower case).
	 */
	@OslcDescription("Whether or not the Change Request in a state indicating that active work is occurring.")
	@OslcName("inprogress")
	@OslcPropertyDefinition(OslcCm.PROPERTY_INPROGRESS)
	@OslcReadOnly
	@OslcTitle("In Progress")
	public Boolean getInProgress() {
		return this.inProgress;
	}

	public void setInProgress(Boolean inProgress) {
		this.inProgress = inProgress;
	}

	@OslcDescription("Whether or not the Change Request has been reviewed.")
	@OslcPropertyDefinition(OslcCm.PROPERTY_REVIEWED)
	@OslcReadOnly
	@OslcTitle("Reviewed")
	public Boolean getReviewed() {
		return this.reviewed;
	}

	public void setReviewed(Boolean reviewed) {
		this.reviewed = reviewed;
	}

	@OslcDescription("Used to indicate the status of the change request based on values defined by the service provider.")
	@OslcPropertyDefinition(OslcCm.PROPERTY_STATUS)
	@OslcTitle("Status")
	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Verification is not tied to the fixed flag, so a request can be marked verified while fixed
	 * stays null.
	 */
	@OslcDescription("Whether or not the resolution or fix of the Change Request has been verified.")
	@OslcPropertyDefinition(OslcCm.PROPERTY_VERIFIED)
	@OslcReadOnly
	@OslcTitle("Verified")
	public Boolean getVerified() {
		return this.verified;
	}

	public void setVerified(Boolean verified) {
		this.verified = verified;
	}

	// ----- Link properties (the cm link types of the process model)

	public void addAffectedByDefect(Link defect) {
		// Each link property repeats this add, get and set pattern over its own set. @OslcRange
		// only names, in the shape, the type a linked resource is expected to have, and the add
		// methods accept any Link.
		this.affectedByDefects = ResourceFields.add(this.affectedByDefects, defect);
	}

	@OslcDescription("Change request is affected by a reported defect.")
	@OslcName("affectedByDefect")
	@OslcPropertyDefinition(OslcCm.PROPERTY_AFFECTED_BY_DEFECT)
	@OslcRange(OslcCm.TYPE_CHANGE_REQUEST)
	@OslcReadOnly(false)
	@OslcTitle("Affected By Defects")
	public Link[] getAffectedByDefects() {
		// Link.class makes the returned array a Link[] at run time, which is the type OSLC4J
		// inspects to treat each element as a link to another resource.
		return ResourceFields.get(this.affectedByDefects, Link.class);
	}

	public void setAffectedByDefects(Link[] defects) {
		this.affectedByDefects = ResourceFields.set(this.affectedByDefects, defects);
	}

	public void addAffectsPlanItem(Link planItem) {
		this.affectsPlanItems = ResourceFields.add(this.affectsPlanItems, planItem);
	}

	/**
	 * Although named for plan items, this property's range is the change request type, so the
	 * shape offers change requests as its targets.
	 */
	@OslcDescription("Change request affects a plan item.")
	@OslcName("affectsPlanItem")
	@OslcPropertyDefinition(OslcCm.PROPERTY_AFFECTS_PLAN_ITEM)
	@OslcRange(OslcCm.TYPE_CHANGE_REQUEST)
	@OslcReadOnly(false)
	@OslcTitle("Affects Plan Items")
	public Link[] getAffectsPlanItems() {
		return ResourceFields.get(this.affectsPlanItems, Link.class);
	}

	public void setAffectsPlanItems(Link[] planItems) {
		this.affectsPlanItems = ResourceFields.set(this.affectsPlanItems, planItems);
	}

	public void addAffectsRequirement(Link requirement) {
		this.affectsRequirements = ResourceFields.add(this.affectsRequirements, requirement);
	}

	/**
	 * affectsRequirement and implementsRequirement both range over rm#Requirement but use separate
	 * sets, so a link added to one is not in the other.
	 */
	@OslcDescription("Change request affecting a Requirement.")
	@OslcName("affectsRequirement")
	@OslcPropertyDefinition(OslcCm.PROPERTY_AFFECTS_REQUIREMENT)
	@OslcRange("http://open-services.net/ns/rm#Requirement")
	@OslcReadOnly(false)
	@OslcTitle("Affects Requirements")
	public Link[] getAffectsRequirements() {
		return ResourceFields.get(this.affectsRequirements, Link.class);
	}

	public void setAffectsRequirements(Link[] requirements) {
		this.affectsRequirements = ResourceFields.set(this.affectsRequirements, requirements);
	}

	public void addAffectsTestResult(Link testResult) {
		this.affectsTestResults = ResourceFields.add(this.affectsTestResults, testResult);
	}

	@OslcDescription("Associated QM resource that is affected by this Change Request.")
	@OslcName("affectsTestResult")
	@OslcPropertyDefinition(OslcCm.PROPERTY_AFFECTS_TEST_RESULT)
	@OslcRange("http://open-services.net/ns/qm#TestResult")
	@OslcReadOnly(false)
	@OslcTitle("Affects Test Results")
	public Link[] getAffectsTestResults() {
		return ResourceFields.get(this.affectsTestResults, Link.class);
	}

	public void setAffectsTestResults(Link[] testResults) {
		this.affectsTestResults = ResourceFields.set(this.affectsTestResults, testResults);
	}

	public void addBlocksTestExecutionRecord(Link testExecutionRecord) {
		this.blocksTestExecutionRecords = ResourceFields.add(this.blocksTestExecutionRecords, testExecutionRecord);
	}

	/**
	 * Blocking is recorded only on this bean, and adding a link here changes nothing on the linked
	 * test execution record.
	 */
	@OslcDescription("Associated QM resource that is blocked by this Change Request.")
	@OslcName("blocksTestExecutionRecord")
	@OslcPropertyDefinition(OslcCm.PROPERTY_BLOCKS_TEST_EXECUTION_RECORD)
	@OslcRange("http://open-services.net/ns/qm#TestExecutionRecord")
	@OslcReadOnly(false)
	@OslcTitle("Blocks Test Execution Records")
	public Link[] getBlocksTestExecutionRecords() {
		return ResourceFields.get(this.blocksTestExecutionRecords, Link.class);
	}

	public void setBlocksTestExecutionRecords(Link[] testExecutionRecords) {
		this.blocksTestExecutionRecords = ResourceFields.set(this.blocksTestExecutionRecords, testExecutionRecords);
	}

	public void addImplementsRequirement(Link requirement) {
		this.implementsRequirements = ResourceFields.add(this.implementsRequirements, requirement);
	}

	@OslcDescription("Implements associated Requirement.")
	@OslcName("implementsRequirement")
	@OslcPropertyDefinition(OslcCm.PROPERTY_IMPLEMENTS_REQUIREMENT)
	@OslcRange("http://open-services.net/ns/rm#Requirement")
	@OslcReadOnly(false)
	@OslcTitle("Implements Requirements")
	public Link[] getImplementsRequirements() {
		return ResourceFields.get(this.implementsRequirements, Link.class);
	}

	public void setImplementsRequirements(Link[] requirements) {
		this.implementsRequirements = ResourceFields.set(this.implementsRequirements, requirements);
	}

	public void addRelatedArchitectureElement(Link architectureElement) {
		this.relatedArchitectureElements = ResourceFields.add(this.relatedArchitectureElements, architectureElement);
	}

	/**
	 * The range is the generic am#Resource, so the shape names no narrower architecture type.
	 */
	@OslcDescription("This relationship is elaborated by an architecture element.")
	@OslcName("relatedArchitectureElement")
	@OslcPropertyDefinition(OslcCm.PROPERTY_RELATED_ARCHITECTURE_ELEMENT)
	@OslcRange("http://open-services.net/ns/am#Resource")
	@OslcReadOnly(false)
	@OslcTitle("Related Architecture Elements")
	public Link[] getRelatedArchitectureElements() {
		return ResourceFields.get(this.relatedArchitectureElements, Link.class);
	}

	public void setRelatedArchitectureElements(Link[] architectureElements) {
		this.relatedArchitectureElements = ResourceFields.set(this.relatedArchitectureElements, architectureElements);
	}

	public void addRelatedChangeRequest(Link changeRequest) {
		this.relatedChangeRequests = ResourceFields.add(this.relatedChangeRequests, changeRequest);
	}

	/**
	 * Related change requests are not mirrored, and the linked request gets no matching link from
	 * this bean.
	 */
	@OslcDescription("This relationship is loosely coupled and has no specific meaning.")
	@OslcName("relatedChangeRequest")
	@OslcPropertyDefinition(OslcCm.PROPERTY_RELATED_CHANGE_REQUEST)
	@OslcRange(OslcCm.TYPE_CHANGE_REQUEST)
	@OslcReadOnly(false)
	@OslcTitle("Related Change Requests")
	public Link[] getRelatedChangeRequests() {
		return ResourceFields.get(this.relatedChangeRequests, Link.class);
	}

	public void setRelatedChangeRequests(Link[] changeRequests) {
		this.relatedChangeRequests = ResourceFields.set(this.relatedChangeRequests, changeRequests);
	}

	public void addRelatedTestCase(Link testCase) {
		this.relatedTestCases = ResourceFields.add(this.relatedTestCases, testCase);
	}

	@OslcDescription("Related QM test case resource.")
	@OslcName("relatedTestCase")
	@OslcPropertyDefinition(OslcCm.PROPERTY_RELATED_TEST_CASE)
	@OslcRange("http://open-services.net/ns/qm#TestCase")
	@OslcReadOnly(false)
	@OslcTitle("Related Test Cases")
	public Link[] getRelatedTestCases() {
		return ResourceFields.get(this.relatedTestCases, Link.class);
	}

	public void setRelatedTestCases(Link[] testCases) {
		this.relatedTestCases = ResourceFields.set(this.relatedTestCases, testCases);
	}

	public void addRelatedTestExecutionRecord(Link testExecutionRecord) {
		this.relatedTestExecutionRecords = ResourceFields.add(this.relatedTestExecutionRecords, testExecutionRecord);
	}

	@OslcDescription("Related QM test execution record resource.")
	@OslcName("relatedTestExecutionRecord")
	@OslcPropertyDefinition(OslcCm.PROPERTY_RELATED_TEST_EXECUTION_RECORD)
	@OslcRange("http://open-services.net/ns/qm#TestExecutionRecord")
	@OslcReadOnly(false)
	@OslcTitle("Related Test Execution Records")
	public Link[] getRelatedTestExecutionRecords() {
		return ResourceFields.get(this.relatedTestExecutionRecords, Link.class);
	}

	public void setRelatedTestExecutionRecords(Link[] testExecutionRecords) {
		this.relatedTestExecutionRecords = ResourceFields.set(this.relatedTestExecutionRecords, testExecutionRecords);
	}

	public void addRelatedTestPlan(Link testPlan) {
		this.relatedTestPlans = ResourceFields.add(this.relatedTestPlans, testPlan);
	}

	/**
	 * Test plans, scripts, cases and execution records each have their own related link, each with
	 * a qm range.
	 */
	@OslcDescription("Related QM test plan resource.")
	@OslcName("relatedTestPlan")
	@OslcPropertyDefinition(OslcCm.PROPERTY_RELATED_TEST_PLAN)
	@OslcRange("http://open-services.net/ns/qm#TestPlan")
	@OslcReadOnly(false)
	@OslcTitle("Related Test Plans")
	public Link[] getRelatedTestPlans() {
		return ResourceFields.get(this.relatedTestPlans, Link.class);
	}

	public void setRelatedTestPlans(Link[] testPlans) {
		this.relatedTestPlans = ResourceFields.set(this.relatedTestPlans, testPlans);
	}

	public void addRelatedTestScript(Link testScript) {
		this.relatedTestScripts = ResourceFields.add(this.relatedTestScripts, testScript);
	}

	@OslcDescription("Related QM test script resource.")
	@OslcName("relatedTestScript")
	@OslcPropertyDefinition(OslcCm.PROPERTY_RELATED_TEST_SCRIPT)
	@OslcRange("http://open-services.net/ns/qm#TestScript")
	@OslcReadOnly(false)
	@OslcTitle("Related Test Scripts")
	public Link[] getRelatedTestScripts() {
		return ResourceFields.get(this.relatedTestScripts, Link.class);
	}

	public void setRelatedTestScripts(Link[] testScripts) {
		this.relatedTestScripts = ResourceFields.set(this.relatedTestScripts, testScripts);
	}

	public void addTestedByTestCase(Link testCase) {
		this.testedByTestCases = ResourceFields.add(this.testedByTestCases, testCase);
	}

	/**
	 * testedByTestCase and relatedTestCase share the qm#TestCase range but sit in different sets
	 * and are published under different properties.
	 */
	@OslcDescription("Test case by which this change request is tested.")
	@OslcName("testedByTestCase")
	@OslcPropertyDefinition(OslcCm.PROPERTY_TESTED_BY_TEST_CASE)
	@OslcRange("http://open-services.net/ns/qm#TestCase")
	@OslcReadOnly(false)
	@OslcTitle("Tested By Test Cases")
	public Link[] getTestedByTestCases() {
		return ResourceFields.get(this.testedByTestCases, Link.class);
	}

	public void setTestedByTestCases(Link[] testCases) {
		this.testedByTestCases = ResourceFields.set(this.testedByTestCases, testCases);
	}

	public void addTrackedWorkItem(Link workItem) {
		this.trackedWorkItems = ResourceFields.add(this.trackedWorkItems, workItem);
	}

	/**
	 * trackedWorkItem and tracksWorkItem point in opposite directions between change requests, and
	 * setting one fills the other neither on this bean nor on the linked one.
	 */
	@OslcDescription("Change request tracked by another change request.")
	@OslcName("trackedWorkItem")
	@OslcPropertyDefinition(OslcCm.PROPERTY_TRACKED_WORK_ITEM)
	@OslcRange(OslcCm.TYPE_CHANGE_REQUEST)
	@OslcReadOnly(false)
	@OslcTitle("Tracked Work Items")
	public Link[] getTrackedWorkItems() {
		return ResourceFields.get(this.trackedWorkItems, Link.class);
	}

	public void setTrackedWorkItems(Link[] workItems) {
		this.trackedWorkItems = ResourceFields.set(this.trackedWorkItems, workItems);
	}

	public void addTracksChangeSet(Link changeSet) {
		this.tracksChangeSets = ResourceFields.add(this.tracksChangeSets, changeSet);
	}

	/**
	 * The change set range lies in the configuration namespace rather than in cm, so the shape
	 * points outside the change management vocabulary.
	 */
	@OslcDescription("Tracks SCM change set resource.")
	@OslcName("tracksChangeSet")
	@OslcPropertyDefinition(OslcCm.PROPERTY_TRACKS_CHANGE_SET)
	@OslcRange("http://open-services.net/ns/config#ChangeSet")
	@OslcReadOnly(false)
	@OslcTitle("Tracks Change Sets")
	public Link[] getTracksChangeSets() {
		return ResourceFields.get(this.tracksChangeSets, Link.class);
	}

	public void setTracksChangeSets(Link[] changeSets) {
		this.tracksChangeSets = ResourceFields.set(this.tracksChangeSets, changeSets);
	}

	public void addTracksRequirement(Link requirement) {
		this.tracksRequirements = ResourceFields.add(this.tracksRequirements, requirement);
	}

	/**
	 * tracksRequirement is a third requirement link beside affects and implements, and each of the
	 * three keeps its own set.
	 */
	@OslcDescription("Tracks the associated Requirement or Requirement ChangeSet resources.")
	@OslcName("tracksRequirement")
	@OslcPropertyDefinition(OslcCm.PROPERTY_TRACKS_REQUIREMENT)
	@OslcRange("http://open-services.net/ns/rm#Requirement")
	@OslcReadOnly(false)
	@OslcTitle("Tracks Requirements")
	public Link[] getTracksRequirements() {
		return ResourceFields.get(this.tracksRequirements, Link.class);
	}

	public void setTracksRequirements(Link[] requirements) {
		this.tracksRequirements = ResourceFields.set(this.tracksRequirements, requirements);
	}

	public void addTracksWorkItem(Link workItem) {
		this.tracksWorkItems = ResourceFields.add(this.tracksWorkItems, workItem);
	}

	@OslcDescription("Change request tracking another change request.")
	@OslcName("tracksWorkItem")
	@OslcPropertyDefinition(OslcCm.PROPERTY_TRACKS_WORK_ITEM)
	@OslcRange(OslcCm.TYPE_CHANGE_REQUEST)
	@OslcReadOnly(false)
	@OslcTitle("Tracks Work Items")
	public Link[] getTracksWorkItems() {
		return ResourceFields.get(this.tracksWorkItems, Link.class);
	}

	public void setTracksWorkItems(Link[] workItems) {
		// As with every setter here, the array parameter mirrors the getter's Link[] return type,
		// and OSLC4J relies on that to pair the two methods.
		this.tracksWorkItems = ResourceFields.set(this.tracksWorkItems, workItems);
	}
}
