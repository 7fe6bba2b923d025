/*
 * Models an OSLC QM test case as a Lyo OSLC4J resource whose getters carry annotations describing
 * each property for the Test Case resource shape: predicate URI, name, range, title, value type
 * and whether it is read only. Single-valued properties are plain fields with a getter and a
 * setter. Multi-valued ones are held in Sets and handled only through ResourceFields: add takes
 * one value, set takes an array, and the getters turn the Set back into a typed array. Link-valued
 * properties point at change requests, test scripts, requirements and architecture elements.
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
 * describes ties this shape to the QM TestCase type URI, and OslcNamespace registers the QM
 * namespace URI alongside it.
 */
@OslcResourceShape(title = "Test Case Resource Shape", describes = OslcQm.TYPE_TEST_CASE)
@OslcNamespace(OslcQm.NAMESPACE_URI)
public class TestCase extends AbstractResource {
	
	/**
	 * TestExecutionRecord declares the same Dublin Core and core fields separately, so a change to
	 * how one class maps them has to be repeated in the other if they are to stay alike.
	 */
	private String title;
	/**
	 * Collection fields start as null because no constructor initializes them; every write
	 * replaces the field with the value ResourceFields returns.
	 */
	private Set<URI> contributors;
	private Date created;
	private Set<URI> creators;
	private String description;
	private String identifier;
	private Date modified;
	private Set<String> subjects;
	private String shortId;
	private URI serviceProvider;
	private URI instanceShape;

	/**
	 * Relationship targets as Links; these Sets are read and written only through the
	 * ResourceFields calls further down.
	 */
	private Set<Link> relatedChangeRequests;
	private Set<Link> testsChangeRequests;
	private Set<Link> usesTestScripts;
    private Set<Link> validatesRequirements;
    private Set<Link> validatesArchitectureElements;

	/**
	 * Leaves the resource URI unset; the URI constructor passes about to AbstractResource as the
	 * resource's identity.
	 */
	public TestCase() {
		super();
	}

	public TestCase(final URI about) {
		super(about);
	}

	/**
	 * The field takes whatever ResourceFields.add returns, so the helper can hand back a different
	 * Set than it was given; calling add without the assignment could lose the value.
	 */
	public void addContributor(URI contributor) {
		this.contributors = ResourceFields.add(this.contributors, contributor);
	}

	/**
	 * OslcName gives the property the singular local name contributor, while the Java getter is
	 * plural; the range declares the values as FOAF Person resources.
	 */
	@OslcName("contributor")
	@OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "contributor")
	@OslcRange(Foaf.NAMESPACE_URI + "Person")
	@OslcTitle("Contributors")
	public URI[] getContributors() {
		// The class token is needed because generic erasure keeps a helper from building a URI[]
		// out of a Set<URI> on its own.
		return ResourceFields.get(contributors, URI.class);
	}

	/**
	 * Passes the current Set together with the new array and stores the result.
	 */
	public void setContributors(URI[] contributors) {
		this.contributors = ResourceFields.set(this.contributors, contributors);
	}
	
    /**
     * OslcReadOnly only marks the property in the shape; it does not stop setCreated from being
     * called.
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
     * The XMLLiteral value type declares the description as XML content rather than a plain string
     * literal.
     */
    @OslcDescription("Descriptive text (reference: Dublin Core) about resource represented as rich text in XHTML content.")
    @OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "description")
    @OslcTitle("Description")
    @OslcValueType(ValueType.XMLLiteral)
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
    /**
     * ExactlyOne makes identifier mandatory and single-valued in the shape, and ReadOnly marks it
     * as not writable by clients; this class never generates one, so whoever builds the object
     * must call setIdentifier.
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

	public void addSubject(String subject) {
		this.subjects = ResourceFields.add(this.subjects, subject);
	}

    /**
     * ReadOnly(false) states explicitly that subjects may be written; each array element becomes a
     * separate subject value.
     */
    @OslcDescription("Tag or keyword for a resource. " +
            "Each occurrence of a dcterms:subject property denotes an additional tag for the resource.")
    @OslcName("subject")
    @OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "subject")
    @OslcReadOnly(false)
    @OslcTitle("Subjects")
	public String[] getSubjects() {
		return ResourceFields.get(subjects, String.class);
	}

	public void setSubjects(String[] subjects) {
		this.subjects = ResourceFields.set(this.subjects, subjects);
	}

    /**
     * The title is both mandatory (ExactlyOne) and XMLLiteral, so its value is treated as
     * markup-capable XML content.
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
     * shortId carries no OSLC annotations, so unlike the annotated getters it declares no property
     * in the shape.
     */
    public String getShortId() {
        return shortId;
    }

    public void setShortId(String shortId) {
        this.shortId = shortId;
    }
	
    /**
     * Stored as a bare URI, not a Link; the range declares it as pointing at a ResourceShape.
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
    
    /**
     * Also a bare URI, with a range of ServiceProvider, the provider that scopes this resource.
     */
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
    
	public void addRelatedChangeRequest(Link relatedChangeRequest) {
		this.relatedChangeRequests = ResourceFields.add(this.relatedChangeRequests, relatedChangeRequest);
	}

	/**
	 * The range names the Change Management ChangeRequest type with a literal URI, because OslcQm
	 * defines only QM names.
	 */
	@OslcDescription("A related change request.")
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
	
	/**
	 * Same pattern as addContributor: the returned Set replaces the field.
	 */
	public void addTestsChangeRequest(Link changeRequest) {
        this.testsChangeRequests = ResourceFields.add(this.testsChangeRequests, changeRequest);
	}

    @OslcDescription("Change Request tested by the Test Case.")
    @OslcName("testsChangeRequest")
    @OslcPropertyDefinition(OslcQm.PROPERTY_TESTS_CHANGE_REQUEST)
    @OslcRange("http://open-services.net/ns/cm#ChangeRequest")
    @OslcReadOnly(false)
    @OslcTitle("Tests Change Request")
	public Link[] getTestsChangeRequests() {
		return ResourceFields.get(testsChangeRequests, Link.class);
	}

	public void setTestsChangeRequests(Link[] testsChangeRequests) {
		this.testsChangeRequests = ResourceFields.set(this.testsChangeRequests, testsChangeRequests);
	}
	
	public void addUsesTestScript(Link testscript) {
		this.usesTestScripts = ResourceFields.add(this.usesTestScripts, testscript);
	}

    /**
     * Unlike the change-request ranges, this range uses the TestScript constant from OslcQm.
     */
    @OslcDescription("Test Script used by the Test Case.")
    @OslcName("usesTestScript")
    @OslcPropertyDefinition(OslcQm.PROPERTY_USES_TEST_SCRIPT)
    @OslcRange(OslcQm.TYPE_TEST_SCRIPT)
    @OslcReadOnly(false)
    @OslcTitle("Uses Test Script")
	public Link[] getUsesTestScripts() {
		return ResourceFields.get(usesTestScripts, Link.class);
	}

	public void setUsesTestScripts(Link[] usesTestScripts) {
		this.usesTestScripts = ResourceFields.set(this.usesTestScripts, usesTestScripts);
	}

    @OslcDescription("Requirement that is validated by the Test Case.")
    @OslcName("validatesRequirement")
    @OslcPropertyDefinition(OslcQm.PROPERTY_VALIDATES_REQUIREMENT)
    @OslcRange("http://open-services.net/ns/rm#Requirement")
    @OslcReadOnly(false)
    @OslcTitle("Validates Requirement")
    public Link[] getValidatesRequirements() {
        return ResourceFields.get(validatesRequirements, Link.class);
    }

    public void addValidatesRequirement(Link requirement) {
        this.validatesRequirements = ResourceFields.add(this.validatesRequirements, requirement);
    }
    
    public void setValidatesRequirements(Link[] validatesRequirements) {
        this.validatesRequirements = ResourceFields.set(this.validatesRequirements, validatesRequirements);
    }
    
    /**
     * The predicate is a literal URI outside the OslcQm constants, so edits there do not affect
     * it; the range is the Architecture Management Resource type.
     */
    @OslcDescription("Architecture element that is validated by the Test Case.")
    @OslcName("validatesArchitectureElement")
    @OslcPropertyDefinition("http://jazz.net/ns/qm/rqm#validatesArchitectureElement")
    @OslcRange("http://open-services.net/ns/am#Resource")
    @OslcReadOnly(false)
    @OslcTitle("Validates Architecture Element")
    public Link[] getValidatesArchitectureElements() {
        return ResourceFields.get(validatesArchitectureElements, Link.class);
    }

    /**
     * Same pattern as the other add methods: the returned Set replaces the field.
     */
    public void addValidatesArchitectureElement(Link architectureElement) {
        this.validatesArchitectureElements = ResourceFields.add(this.validatesArchitectureElements, architectureElement);
    }
    
    public void setValidatesArchitectureElements(Link[] validatesArchitectureElements) {
        this.validatesArchitectureElements = ResourceFields.set(this.validatesArchitectureElements, validatesArchitectureElements);
    }

}
