/*
 * Requirement resource of the rm domain, read and written by OSLC4J through its annotated getters
 * and their matching setters. Dublin Core and OSLC core properties sit in plain fields when
 * single-valued and in sets when multi-valued, while the rm relationships are sets of Link. Every
 * multi-valued property has three entry points, an add for one value, an array getter and an array
 * setter, all going through ResourceFields, which keeps the set behind the arrays. Nothing in this
 * class enforces the shape's occurrence or range rules; they only describe the resource to
 * clients.
 */
package com.dorlenex.oslc.domain.rm.model;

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
 * Shape of the rm#Requirement type. OSLC4J builds the shape and the RDF form from the annotated
 * getters and maps incoming properties back through the setter of the same name and type. The link
 * properties are the rm relationships of the process model.
 */
@OslcResourceShape(title = "Requirement Resource Shape", describes = OslcRm.TYPE_REQUIREMENT)
@OslcNamespace(OslcRm.NAMESPACE_URI)
@OslcName("Requirement")
public class Requirement extends AbstractResource {

	/**
	 * Multi-valued literal and URI properties; being sets, they keep each equal value once, so
	 * adding the same contributor twice writes it once.
	 */
	private Set<URI> contributors;
	private Set<URI> creators;
	private Set<String> dctermsTypes;
	private Set<String> subjects;

	/**
	 * Single-valued properties; a null field is an unset property.
	 */
	private Date created;
	private Date modified;
	private String description;
	private String identifier;
	private URI instanceShape;
	private URI serviceProvider;
	private String shortTitle;
	private String title;

	/**
	 * Relationship properties, one set of Link per rm link type; a Link carries the target URI and
	 * may carry a label, which a plain URI could not.
	 */
	private Set<Link> affectedByLinks;
	private Set<Link> constrainedByLinks;
	private Set<Link> constrainsLinks;
	private Set<Link> decomposedByLinks;
	private Set<Link> decomposesLinks;
	private Set<Link> elaboratedByLinks;
	private Set<Link> elaboratesLinks;
	private Set<Link> implementedByLinks;
	private Set<Link> satisfiedByLinks;
	private Set<Link> satisfiesLinks;
	private Set<Link> specifiedByLinks;
	private Set<Link> specifiesLinks;
	private Set<Link> trackedByLinks;
	private Set<Link> validatedByLinks;

	/**
	 * OSLC4J creates instances through this public no-argument constructor when reading resources.
	 */
	public Requirement() {
		super();
	}

	/**
	 * The given URI becomes the subject (rdf:about) of the resource.
	 */
	public Requirement(URI about) {
		super(about);
	}

	/**
	 * The field is reassigned from the return value, since ResourceFields creates the set on the
	 * first add. Every add and set method below keeps this form.
	 */
	public void addContributor(URI contributor) {
		this.contributors = ResourceFields.add(this.contributors, contributor);
	}

	@OslcDescription("The person(s) who are responsible for the work needed to complete the resource.")
	@OslcName("contributor")
	@OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "contributor")
	@OslcRange(Foaf.TYPE_PERSON)
	@OslcTitle("Contributors")
	public URI[] getContributors() {
		// The URI[] return type has to match the parameter of setContributors, since reading finds
		// the setter by name and type; changing the type on one side alone stops this property
		// from being read back.
		return ResourceFields.get(this.contributors, URI.class);
	}

	public void setContributors(URI[] contributors) {
		// The current set is passed in with the new array and the field takes whatever
		// ResourceFields returns, so the field always stays a Set and never holds the caller's
		// array.
		this.contributors = ResourceFields.set(this.contributors, contributors);
	}

	public void addCreator(URI creator) {
		this.creators = ResourceFields.add(this.creators, creator);
	}

	@OslcDescription("Creator or creators of resource.")
	@OslcName("creator")
	@OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "creator")
	@OslcRange(Foaf.TYPE_PERSON)
	@OslcTitle("Creators")
	public URI[] getCreators() {
		return ResourceFields.get(this.creators, URI.class);
	}

	public void setCreators(URI[] creators) {
		this.creators = ResourceFields.set(this.creators, creators);
	}

	/**
	 * Read-only in the shape, meaning a provider sets it, yet the setter is public because reading
	 * a resource fills the field through it.
	 */
	@OslcDescription("Timestamp of resource creation.")
	@OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "created")
	@OslcReadOnly
	@OslcTitle("Created")
	public Date getCreated() {
		return this.created;
	}

	/**
	 * Stores the Date reference as given, so a caller that later mutates the same Date object
	 * changes this property too.
	 */
	public void setCreated(Date created) {
		this.created = created;
	}

	public void addDctermsType(String dctermsType) {
		this.dctermsTypes = ResourceFields.add(this.dctermsTypes, dctermsType);
	}

	/**
	 * Plain strings, so each type is a literal label rather than a URI to a type resource.
	 */
	@OslcDescription("A short string representation for the type, example 'Functional Requirement'.")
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
	 * XMLLiteral makes the string an XML literal on write, so it is expected to hold well-formed
	 * XHTML rather than escaped markup.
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
	 * The shape says exactly one and read-only, but the field may be null: the requirement in
	 * DomainModelsJsonTest has neither identifier nor title and still round-trips.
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
	 * Stored as a URI, not a Link, so no label travels with it, unlike the relationship properties
	 * below.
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

	/**
	 * Like created, a java.util.Date that OSLC4J writes as an xsd:dateTime literal.
	 */
	@OslcDescription("Timestamp of latest resource modification.")
	@OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "modified")
	@OslcReadOnly
	@OslcTitle("Modified")
	public Date getModified() {
		return this.modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	@OslcDescription("The scope of a resource is a URI for the resource's OSLC Service Provider.")
	@OslcPropertyDefinition(OslcConstants.OSLC_CORE_NAMESPACE + "serviceProvider")
	@OslcRange(OslcConstants.TYPE_SERVICE_PROVIDER)
	@OslcTitle("Service Provider")
	public URI getServiceProvider() {
		// A single URI, so a resource listed in several providers can name only one of them here.
		return this.serviceProvider;
	}

	public void setServiceProvider(URI serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	/**
	 * Optional, unlike title, and written as an XML literal like it.
	 */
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
		this.subjects = ResourceFields.add(this.subjects, subject);
	}

	/**
	 * Explicitly writable, unlike created, modified and identifier; each tag is a separate
	 * dcterms:subject value, and duplicates collapse in the set.
	 */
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

	@OslcDescription("Title (reference: Dublin Core) or often a single line summary of the resource represented as rich text in XHTML content.")
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "title")
	@OslcTitle("Title")
	@OslcValueType(ValueType.XMLLiteral)
	public String getTitle() {
		return this.title;
	}

	/**
	 * No check for null or empty text; a null title simply leaves the property unset.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	// ----- Link properties (the rm link types of the process model)

	public void addAffectedBy(Link link) {
		this.affectedByLinks = ResourceFields.add(this.affectedByLinks, link);
	}

	/**
	 * Across the link getters, affectedBy, implementedBy and trackedBy declare the cm
	 * ChangeRequest range and validatedBy the qm TestCase range, while the other ten declare none,
	 * so the shape names no target type for them.
	 */
	@OslcDescription("Change request that affects the Requirement.")
	@OslcName("affectedBy")
	@OslcPropertyDefinition(OslcRm.PROPERTY_AFFECTED_BY)
	@OslcRange("http://open-services.net/ns/cm#ChangeRequest")
	@OslcReadOnly(false)
	@OslcTitle("Affected By")
	public Link[] getAffectedBy() {
		return ResourceFields.get(this.affectedByLinks, Link.class);
	}

	public void setAffectedBy(Link[] links) {
		this.affectedByLinks = ResourceFields.set(this.affectedByLinks, links);
	}

	/**
	 * The constrainedBy and constrains sets, like the decomposes, elaborates, satisfies and
	 * specifies pairs below, are separate: adding one direction never adds the inverse, here or on
	 * the target resource.
	 */
	public void addConstrainedBy(Link link) {
		this.constrainedByLinks = ResourceFields.add(this.constrainedByLinks, link);
	}

	@OslcDescription("Resource, or Requirement that constrains the Requirement.")
	@OslcName("constrainedBy")
	@OslcPropertyDefinition(OslcRm.PROPERTY_CONSTRAINED_BY)
	@OslcReadOnly(false)
	@OslcTitle("Constrained By")
	public Link[] getConstrainedBy() {
		return ResourceFields.get(this.constrainedByLinks, Link.class);
	}

	public void setConstrainedBy(Link[] links) {
		this.constrainedByLinks = ResourceFields.set(this.constrainedByLinks, links);
	}

	public void addConstrains(Link link) {
		this.constrainsLinks = ResourceFields.add(this.constrainsLinks, link);
	}

	@OslcDescription("Resource, or Requirement that is constrained by the Requirement.")
	@OslcName("constrains")
	@OslcPropertyDefinition(OslcRm.PROPERTY_CONSTRAINS)
	@OslcReadOnly(false)
	@OslcTitle("Constrains")
	public Link[] getConstrains() {
		return ResourceFields.get(this.constrainsLinks, Link.class);
	}

	public void setConstrains(Link[] links) {
		this.constrainsLinks = ResourceFields.set(this.constrainsLinks, links);
	}

	public void addDecomposedBy(Link link) {
		this.decomposedByLinks = ResourceFields.add(this.decomposedByLinks, link);
	}

	/**
	 * The description names a requirement, but no range is declared, so the shape gives no target
	 * type for decomposedBy or decomposes.
	 */
	@OslcDescription("Requirement that decomposes the Requirement.")
	@OslcName("decomposedBy")
	@OslcPropertyDefinition(OslcRm.PROPERTY_DECOMPOSED_BY)
	@OslcReadOnly(false)
	@OslcTitle("Decomposed By")
	public Link[] getDecomposedBy() {
		return ResourceFields.get(this.decomposedByLinks, Link.class);
	}

	public void setDecomposedBy(Link[] links) {
		this.decomposedByLinks = ResourceFields.set(this.decomposedByLinks, links);
	}

	public void addDecomposes(Link link) {
		this.decomposesLinks = ResourceFields.add(this.decomposesLinks, link);
	}

	@OslcDescription("Requirement that is decomposed by the Requirement.")
	@OslcName("decomposes")
	@OslcPropertyDefinition(OslcRm.PROPERTY_DECOMPOSES)
	@OslcReadOnly(false)
	@OslcTitle("Decomposes")
	public Link[] getDecomposes() {
		return ResourceFields.get(this.decomposesLinks, Link.class);
	}

	public void setDecomposes(Link[] links) {
		this.decomposesLinks = ResourceFields.set(this.decomposesLinks, links);
	}

	public void addElaboratedBy(Link link) {
		this.elaboratedByLinks = ResourceFields.add(this.elaboratedByLinks, link);
	}

	@OslcDescription("Resource, or Requirement that elaborates the Requirement.")
	@OslcName("elaboratedBy")
	@OslcPropertyDefinition(OslcRm.PROPERTY_ELABORATED_BY)
	@OslcReadOnly(false)
	@OslcTitle("Elaborated By")
	public Link[] getElaboratedBy() {
		return ResourceFields.get(this.elaboratedByLinks, Link.class);
	}

	public void setElaboratedBy(Link[] links) {
		this.elaboratedByLinks = ResourceFields.set(this.elaboratedByLinks, links);
	}

	public void addElaborates(Link link) {
		this.elaboratesLinks = ResourceFields.add(this.elaboratesLinks, link);
	}

	@OslcDescription("Resource, or Requirement that is elaborated by the Requirement.")
	@OslcName("elaborates")
	@OslcPropertyDefinition(OslcRm.PROPERTY_ELABORATES)
	@OslcReadOnly(false)
	@OslcTitle("Elaborates")
	public Link[] getElaborates() {
		return ResourceFields.get(this.elaboratesLinks, Link.class);
	}

	public void setElaborates(Link[] links) {
		this.elaboratesLinks = ResourceFields.set(this.elaboratesLinks, links);
	}

	/**
	 * DomainModelsJsonTest adds here a link to its change request's subject, while that change
	 * request links back through its own addTracksRequirement; each side is filled only by its own
	 * call.
	 */
	public void addImplementedBy(Link link) {
		this.implementedByLinks = ResourceFields.add(this.implementedByLinks, link);
	}

	@OslcDescription("Change request that implements the Requirement.")
	@OslcName("implementedBy")
	@OslcPropertyDefinition(OslcRm.PROPERTY_IMPLEMENTED_BY)
	@OslcRange("http://open-services.net/ns/cm#ChangeRequest")
	@OslcReadOnly(false)
	@OslcTitle("Implemented By")
	public Link[] getImplementedBy() {
		return ResourceFields.get(this.implementedByLinks, Link.class);
	}

	public void setImplementedBy(Link[] links) {
		this.implementedByLinks = ResourceFields.set(this.implementedByLinks, links);
	}

	public void addSatisfiedBy(Link link) {
		this.satisfiedByLinks = ResourceFields.add(this.satisfiedByLinks, link);
	}

	@OslcDescription("Requirement that satisfies the Requirement.")
	@OslcName("satisfiedBy")
	@OslcPropertyDefinition(OslcRm.PROPERTY_SATISFIED_BY)
	@OslcReadOnly(false)
	@OslcTitle("Satisfied By")
	public Link[] getSatisfiedBy() {
		return ResourceFields.get(this.satisfiedByLinks, Link.class);
	}

	public void setSatisfiedBy(Link[] links) {
		this.satisfiedByLinks = ResourceFields.set(this.satisfiedByLinks, links);
	}

	public void addSatisfies(Link link) {
		this.satisfiesLinks = ResourceFields.add(this.satisfiesLinks, link);
	}

	@OslcDescription("Requirement that is satisfied by the Requirement.")
	@OslcName("satisfies")
	@OslcPropertyDefinition(OslcRm.PROPERTY_SATISFIES)
	@OslcReadOnly(false)
	@OslcTitle("Satisfies")
	public Link[] getSatisfies() {
		return ResourceFields.get(this.satisfiesLinks, Link.class);
	}

	public void setSatisfies(Link[] links) {
		this.satisfiesLinks = ResourceFields.set(this.satisfiesLinks, links);
	}

	public void addSpecifiedBy(Link link) {
		this.specifiedByLinks = ResourceFields.add(this.specifiedByLinks, link);
	}

	@OslcDescription("Resource, or Requirement that specifies the Requirement.")
	@OslcName("specifiedBy")
	@OslcPropertyDefinition(OslcRm.PROPERTY_SPECIFIED_BY)
	@OslcReadOnly(false)
	@OslcTitle("Specified By")
	public Link[] getSpecifiedBy() {
		return ResourceFields.get(this.specifiedByLinks, Link.class);
	}

	public void setSpecifiedBy(Link[] links) {
		this.specifiedByLinks = ResourceFields.set(this.specifiedByLinks, links);
	}

	public void addSpecifies(Link link) {
		this.specifiesLinks = ResourceFields.add(this.specifiesLinks, link);
	}

	@OslcDescription("Resource, or Requirement that is specified by the Requirement.")
	@OslcName("specifies")
	@OslcPropertyDefinition(OslcRm.PROPERTY_SPECIFIES)
	@OslcReadOnly(false)
	@OslcTitle("Specifies")
	public Link[] getSpecifies() {
		return ResourceFields.get(this.specifiesLinks, Link.class);
	}

	public void setSpecifies(Link[] links) {
		this.specifiesLinks = ResourceFields.set(this.specifiesLinks, links);
	}

	public void addTrackedBy(Link link) {
		this.trackedByLinks = ResourceFields.add(this.trackedByLinks, link);
	}

	/**
	 * Third of the change request links; OslcRm supplies the predicate, while the range is written
	 * out in full here.
	 */
	@OslcDescription("Change request that tracks the Requirement.")
	@OslcName("trackedBy")
	@OslcPropertyDefinition(OslcRm.PROPERTY_TRACKED_BY)
	@OslcRange("http://open-services.net/ns/cm#ChangeRequest")
	@OslcReadOnly(false)
	@OslcTitle("Tracked By")
	public Link[] getTrackedBy() {
		return ResourceFields.get(this.trackedByLinks, Link.class);
	}

	public void setTrackedBy(Link[] links) {
		this.trackedByLinks = ResourceFields.set(this.trackedByLinks, links);
	}

	/**
	 * The test case in DomainModelsJsonTest points at the requirement through
	 * addValidatesRequirement, which leaves this set untouched; a client wanting both directions
	 * sets both.
	 */
	public void addValidatedBy(Link link) {
		this.validatedByLinks = ResourceFields.add(this.validatedByLinks, link);
	}

	/**
	 * The only link whose declared range lies in the qm domain.
	 */
	@OslcDescription("Test case by which the Requirement is validated.")
	@OslcName("validatedBy")
	@OslcPropertyDefinition(OslcRm.PROPERTY_VALIDATED_BY)
	@OslcRange("http://open-services.net/ns/qm#TestCase")
	@OslcReadOnly(false)
	@OslcTitle("Validated By")
	public Link[] getValidatedBy() {
		return ResourceFields.get(this.validatedByLinks, Link.class);
	}

	public void setValidatedBy(Link[] links) {
		this.validatedByLinks = ResourceFields.set(this.validatedByLinks, links);
	}
}
