/*
 * Models an OSLC QM test execution record as an OSLC4J-annotated resource for the Test Execution
 * Record shape. It carries the same Dublin Core and core fields as TestCase, plus links tying the
 * record to the test case it runs, the test plan it reports on, the script it executes, and the
 * change requests that block it or relate to it. The two change-request relationships live in Sets
 * maintained through ResourceFields. runsTestCase, reportsOnTestPlan and executesTestScript each
 * hold a single Link that its setter overwrites, and runsOnTestEnvironment is kept as a bare URI.
 */
package com.dorlenex.oslc.domain.qm.model;

import com.dorlenex.oslc.core.model.Foaf;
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
 * describes binds this shape to the TestExecutionRecord type constant, which is built from
 * NAMESPACE_URI.
 */
@OslcResourceShape(title = "Test Execution Record Resource Shape", describes = OslcQm.TYPE_TEST_EXECUTION_RECORD)
@OslcNamespace(OslcQm.NAMESPACE_URI)
public class TestExecutionRecord extends AbstractResource {

	/**
	 * No constructor or setter supplies defaults, so title and identifier, both declared
	 * ExactlyOne below, stay null until a caller sets them.
	 */
	private String title;
	private Set<URI> contributors;
	private Date created;
	private Set<URI> creators;
	private String identifier;
	private Date modified;
	private String shortId;
	private String description;
	private URI serviceProvider;
	private URI instanceShape;

	/**
	 * Only these two relationships are multi-valued; each link field after them holds at most one
	 * target.
	 */
	private Set<Link> blockedByChangeRequests;
	private Set<Link> relatedChangeRequests;
	/**
	 * A single Link, so a second setExecutesTestScript call replaces the first target instead of
	 * adding to it.
	 */
	private Link executesTestScript;
	private Link reportsOnTestPlan;
	/**
	 * A plain URI rather than a Link, and its getter declares neither a range nor an OslcName.
	 */
	private URI runsOnTestEnvironment;
	private Link runsTestCase;

	public TestExecutionRecord() {
		super();
	}

	/**
	 * Passes about to AbstractResource as the record's URI; the no-argument constructor leaves it
	 * unset.
	 */
	public TestExecutionRecord(final URI about) {
		super(about);
	}

	/**
	 * The field is reassigned from ResourceFields.add, so the Set the helper returns becomes the
	 * stored one.
	 */
	public void addContributor(URI contributor) {
		this.contributors = ResourceFields.add(this.contributors, contributor);
	}

	/**
	 * Contributors and creators are declared as FOAF Person resources; the property names are
	 * singular while the getters are plural.
	 */
	@OslcName("contributor")
	@OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "contributor")
	@OslcRange(Foaf.NAMESPACE_URI + "Person")
	@OslcTitle("Contributors")
	public URI[] getContributors() {
		// The URI class token lets the helper build a typed array, which erasure would otherwise
		// prevent.
		return ResourceFields.get(contributors, URI.class);
	}

	public void setContributors(URI[] contributors) {
		this.contributors = ResourceFields.set(this.contributors, contributors);
	}

	/**
	 * The read-only marker affects only the shape; setCreated remains callable from Java.
	 */
	@OslcDescription("Timestamp of resource creation.")
	@OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "created")
	@OslcReadOnly
	@OslcTitle("Created")
	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void addCreator(URI creator) {
		this.creators = ResourceFields.add(this.creators, creator);
	}

	@OslcDescription("Creator or creators of resource.")
	@OslcName("creator")
	@OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "creator")
	@OslcRange(Foaf.NAMESPACE_URI + "Person")
	@OslcTitle("Creators")
	public URI[] getCreators() {
		return ResourceFields.get(creators, URI.class);
	}

	public void setCreators(URI[] creators) {
		this.creators = ResourceFields.set(this.creators, creators);
	}

	/**
	 * description carries no OSLC annotations here, so unlike TestCase's description it declares
	 * no property in this shape.
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Mandatory, single-valued and read only in the shape; the value comes only from
	 * setIdentifier.
	 */
	@OslcDescription("A unique identifier for a resource. " +
            "Assigned by the service provider when a resource is created. " +
            "Not intended for end-user display.")
    @OslcOccurs(Occurs.ExactlyOne)
	@OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "identifier")
	@OslcReadOnly
	@OslcTitle("Identifier")
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	@OslcDescription("Timestamp of latest resource modification.")
	@OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "modified")
	@OslcReadOnly
	@OslcTitle("Modified")
	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

    /**
     * Title is mandatory and typed as XMLLiteral, matching TestCase's title declaration.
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

	/**
	 * shortId has no OSLC annotations and so declares no shape property.
	 */
	public String getShortId() {
		return shortId;
	}

	public void setShortId(String shortId) {
		this.shortId = shortId;
	}

    /**
     * instanceShape and serviceProvider are bare URIs whose ranges are ResourceShape and
     * ServiceProvider.
     */
    @OslcDescription("Resource Shape that provides hints as to resource property value-types and allowed values. ")
    @OslcPropertyDefinition(OslcConstants.OSLC_CORE_NAMESPACE  + "instanceShape")
    @OslcRange(OslcConstants.OSLC_CORE_NAMESPACE + "ResourceShape")
    @OslcTitle("Instance Shape")
    public URI getInstanceShape() {
        return this.instanceShape;
    }

    public void setInstanceShape(final URI instanceShape) {
        this.instanceShape = instanceShape;
    }

    @OslcDescription("The scope of a resource is a URI for the resource's OSLC Service Provider.")
    @OslcPropertyDefinition(OslcConstants.OSLC_CORE_NAMESPACE + "serviceProvider")
    @OslcRange(OslcConstants.OSLC_CORE_NAMESPACE + "ServiceProvider")
    @OslcTitle("Service Provider")
    public URI getServiceProvider() {
        return this.serviceProvider;
    }

    public void setServiceProvider(final URI serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

	/**
	 * ReadOnly(false) marks the link as writable; the range limits the target to the QM TestScript
	 * type.
	 */
	@OslcDescription("Test Script executed by the Test Execution Record.")
	@OslcName("executesTestScript")
	@OslcPropertyDefinition(OslcQm.PROPERTY_EXECUTES_TEST_SCRIPT)
	@OslcRange(OslcQm.TYPE_TEST_SCRIPT)
	@OslcReadOnly(false)
	@OslcTitle("Executes Test Script")
	public Link getExecutesTestScript() {
		return executesTestScript;
	}

	public void setExecutesTestScript(Link executesTestScript) {
		this.executesTestScript = executesTestScript;
	}

	/**
	 * Same add pattern: the Set returned by ResourceFields.add replaces the field.
	 */
	public void addBlockedByChangeRequest(Link blockingChangeRequest) {
		this.blockedByChangeRequests = ResourceFields.add(this.blockedByChangeRequests, blockingChangeRequest);
	}

	@OslcDescription("Change Request that prevents execution of the Test Execution Record.")
	@OslcName("blockedByChangeRequest")
	@OslcPropertyDefinition(OslcQm.PROPERTY_BLOCKED_BY_CHANGE_REQUEST)
	@OslcRange("http://open-services.net/ns/cm#ChangeRequest")
	@OslcReadOnly(false)
	@OslcTitle("Blocked By Change Request")
	public Link[] getBlockedByChangeRequests() {
		return ResourceFields.get(blockedByChangeRequests, Link.class);
	}

	public void setBlockedByChangeRequests(Link[] blockedByChangeRequests) {
		this.blockedByChangeRequests = ResourceFields.set(this.blockedByChangeRequests, blockedByChangeRequests);
	}

	public void addRelatedChangeRequest(Link relatedChangeRequest) {
		this.relatedChangeRequests = ResourceFields.add(this.relatedChangeRequests, relatedChangeRequest);
	}

	/**
	 * Shares the relatedChangeRequest predicate with TestCase, so both resources expose the same
	 * relationship name.
	 */
	@OslcDescription("This relationship is loosely coupled and has no specific meaning.")
	@OslcName("relatedChangeRequest")
	@OslcPropertyDefinition(OslcQm.PROPERTY_RELATED_CHANGE_REQUEST)
	@OslcRange("http://open-services.net/ns/cm#ChangeRequest")
	@OslcReadOnly(false)
	@OslcTitle("Related Change Requests")
	public Link[] getRelatedChangeRequests() {
		return ResourceFields.get(relatedChangeRequests, Link.class);
	}

	public void setRelatedChangeRequests(Link[] relatedChangeRequests) {
		this.relatedChangeRequests = ResourceFields.set(this.relatedChangeRequests, relatedChangeRequests);
	}

	@OslcDescription("Test Plan that the Test Execution Record reports on.")
	@OslcName("reportsOnTestPlan")
	@OslcPropertyDefinition(OslcQm.PROPERTY_REPORTS_ON_TEST_PLAN)
	@OslcRange(OslcQm.TYPE_TEST_PLAN)
	@OslcReadOnly(false)
	@OslcTitle("Reports On Test Plan")
	public Link getReportsOnTestPlan() {
		return reportsOnTestPlan;
	}

	public void setReportsOnTestPlan(Link reportsOnTestPlan) {
		this.reportsOnTestPlan = reportsOnTestPlan;
	}

	/**
	 * Unlike the Link properties around it, this getter gives no OslcRange and no read-only
	 * setting.
	 */
	@OslcDescription("Indicates the environment details of the test case for this execution record.")
	@OslcPropertyDefinition(OslcQm.PROPERTY_RUNS_ON_TEST_ENVIRONMENT)
	@OslcTitle("Runs On Test Environment")
	public URI getRunsOnTestEnvironment() {
		return runsOnTestEnvironment;
	}

	public void setRunsOnTestEnvironment(URI runsOnTestEnvironment) {
		this.runsOnTestEnvironment = runsOnTestEnvironment;
	}

	/**
	 * The range restricts the single target to the QM TestCase type.
	 */
	@OslcDescription("Test Case run by the Test Execution Record.")
	@OslcName("runsTestCase")
	@OslcPropertyDefinition(OslcQm.PROPERTY_RUNS_TEST_CASE)
	@OslcRange(OslcQm.TYPE_TEST_CASE)
	@OslcReadOnly(false)
	@OslcTitle("Runs Test Case")
	public Link getRunsTestCase() {
		return runsTestCase;
	}

	/**
	 * Overwrites any previous target, since one record runs one test case.
	 */
	public void setRunsTestCase(Link runsTestCase) {
		this.runsTestCase = runsTestCase;
	}

}
