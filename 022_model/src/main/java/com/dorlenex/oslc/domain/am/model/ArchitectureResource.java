/*
 * Models an OSLC Architecture Management resource as a bean whose annotated getters describe its
 * RDF properties to Eclipse Lyo OSLC4J. Single-valued properties sit in plain fields with direct
 * getters and setters. Multi-valued ones (URIs, strings and Link relations) sit in sets, and every
 * add, get and set for them goes through the ResourceFields helper. So each of those properties
 * offers an add for one value, a setter for a whole array, and a getter that returns an array
 * built from the set. OSLC4J reads the getter annotations to build the resource shape and to map
 * properties when the resource is read or written.
 */
package com.dorlenex.oslc.domain.am.model;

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
 * The shape annotations bind this class to the am#Resource type in the am namespace, so OSLC4J
 * publishes a shape for it and types instances with that RDF class.
 */
@OslcResourceShape(title = "Architecture Management Resource Resource Shape", describes = "http://open-services.net/ns/am#Resource")
@OslcNamespace("http://open-services.net/ns/am#")
@OslcName("Resource")
public class ArchitectureResource extends AbstractResource {

	/**
	 * Multi-valued Dublin Core properties, held as sets and exposed to callers only as arrays.
	 */
	private Set<URI> contributors;
	private Set<URI> creators;
	private Set<String> dctermsTypes;

	/**
	 * Single-valued properties, stored and returned as given, with no copying or checks.
	 */
	private Date created;
	private String description;
	private String identifier;
	private URI source;
	private URI instanceShape;
	private Date modified;
	private URI serviceProvider;
	private String title;
	
	/**
	 * Relation properties, each a set of Link values; the field names do not always match the
	 * serialized names, which come from the OslcName on each getter.
	 */
	private Set<Link> elaborates;
	private Set<Link> derives;
	private Set<Link> satisfies;
	private Set<Link> traces;
	private Set<Link> refines;
	private Set<Link> validatedBy;
	private Set<Link> tracks;
	private Set<Link> allocates;
	private Set<Link> realizes;

	/**
	 * OSLC4J needs a no-argument constructor so it can create instances before filling them from
	 * an incoming representation.
	 */
	public ArchitectureResource() {
	}
	
	/**
	 * Passes the resource URI to AbstractResource, which holds it as the subject of this resource.
	 */
	public ArchitectureResource(URI about) {
		super(about);
	}

	/**
	 * The field is replaced by whatever ResourceFields.add returns rather than changed here, so
	 * any creation or reuse of the set is left to the helper; all add methods below follow this
	 * pattern.
	 */
	public void addContributor(URI contributor) {
		this.contributors = ResourceFields.add(this.contributors, contributor);
	}
	
	public void addCreator(URI creator) {
		this.creators = ResourceFields.add(this.creators, creator);
	}
	
	public void addDctermsType(String dctermsType) {
		this.dctermsTypes = ResourceFields.add(this.dctermsTypes, dctermsType);
	}
	/**
	 * OslcReadOnly marks the property read-only in the shape, yet the public setter still exists
	 * so the server or the unmarshaller can fill it.
	 */
	@OslcPropertyDefinition("http://purl.org/dc/terms/created")
	@OslcReadOnly
	@OslcDescription("Timestamp of resource creation.")
	@OslcTitle("Created")
	public Date getCreated() {
		return this.created;
	}

	/**
	 * The range names foaf Person, so each URI is expected to point at a person resource; OslcName
	 * gives the singular form used as the property name.
	 */
	@OslcPropertyDefinition("http://purl.org/dc/terms/contributor")
	@OslcName("contributor")
	@OslcRange("http://xmlns.com/foaf/0.1/Person")
	@OslcTitle("Contributors")
	public URI[] getContributors() {
		return ResourceFields.get(this.contributors, URI.class);
	}

	@OslcPropertyDefinition("http://purl.org/dc/terms/creator")
	@OslcName("creator")
	@OslcRange("http://xmlns.com/foaf/0.1/Person")
	@OslcDescription("Creator or creators of resource.")
	@OslcTitle("Creators")
	public URI[] getCreators() {
		return ResourceFields.get(this.creators, URI.class);
	}

	/**
	 * Declared as XMLLiteral, so the string is treated as XHTML markup, not plain text.
	 */
	@OslcPropertyDefinition("http://purl.org/dc/terms/description")
	@OslcValueType(ValueType.XMLLiteral)
	@OslcDescription("Descriptive text (reference: Dublin Core) about resource represented as rich text in XHTML content.")
	@OslcTitle("Description")
	public String getDescription() {
		return this.description;
	}
	
	/**
	 * Occurs ExactlyOne together with read-only means the shape requires one identifier, but
	 * clients are not meant to supply it; nothing here enforces either rule.
	 */
	@OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcReadOnly
	@OslcDescription("A unique identifier for a resource. Assigned by the service provider when a resource is created. Not intended for end-user display.")
	@OslcTitle("Identifier")
	public String getIdentifier() {
		return this.identifier;
	}

	/**
	 * Returns the raw field, so the value is null until setInstanceShape is called.
	 */
	@OslcPropertyDefinition("http://open-services.net/ns/core#instanceShape")
	@OslcRange("http://open-services.net/ns/core#ResourceShape")
	@OslcDescription("Resource Shape that provides hints as to resource property value-types and allowed values. ")
	@OslcTitle("Instance Shape")
	public URI getInstanceShape() {
		return this.instanceShape;
	}
	
	@OslcPropertyDefinition("http://purl.org/dc/terms/modified")
	@OslcReadOnly
	@OslcDescription("Timestamp of latest resource modification.")
	@OslcTitle("Modified")
	public Date getModified() {
		return this.modified;
	}

	/**
	 * Serialized as dcterms type, which is distinct from the RDF type the class annotation
	 * declares.
	 */
	@OslcPropertyDefinition("http://purl.org/dc/terms/type")
	@OslcName("type")
	@OslcDescription("A short string representation for the type, example 'Defect'.")
	@OslcTitle("DCTerms Types")
	public String[] getDctermsTypes() {
		return ResourceFields.get(this.dctermsTypes, String.class);
	}

	@OslcPropertyDefinition("http://purl.org/dc/terms/source")
	@OslcDescription("The resource URI a client can perform a get on to obtain the original non-OSLC AM formatted resource that was used to create this resource. ")
	@OslcTitle("Source")
	public URI getSource() {
		return this.source;
	}

	@OslcPropertyDefinition("http://open-services.net/ns/core#serviceProvider")
	@OslcRange("http://open-services.net/ns/core#ServiceProvider")
	@OslcDescription("The scope of a resource is a URI for the resource's OSLC Service Provider.")
	@OslcTitle("Service Provider")
	public URI getServiceProvider() {
		return this.serviceProvider;
	}

	/**
	 * Title, like description, is an XMLLiteral and is also declared as required exactly once.
	 */
	@OslcPropertyDefinition("http://purl.org/dc/terms/title")
	@OslcValueType(ValueType.XMLLiteral)
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcDescription("Title (reference: Dublin Core) or often a single line summary of the resource represented as rich text in XHTML content.")
	@OslcTitle("Title")
	public String getTitle() {
		return this.title;
	}

	/**
	 * Array setters pass the current set along with the new values to ResourceFields.set, and the
	 * field takes the helper's result; the other set methods for multi-valued properties work the
	 * same way.
	 */
	public void setContributors(final URI[] contributors) {
		this.contributors = ResourceFields.set(this.contributors, contributors);
	}

	/**
	 * Plain setters store the reference as given, so a caller that later mutates the Date changes
	 * this resource too.
	 */
	public void setCreated(final Date created) {
		this.created = created;
	}

	public void setCreators(final URI[] creators) {
		this.creators = ResourceFields.set(this.creators, creators);
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setIdentifier(final String identifier) {
		this.identifier = identifier;
	}

	public void setInstanceShape(final URI instanceShape) {
		this.instanceShape = instanceShape;
	}

	public void setModified(final Date modified) {
		this.modified = modified;
	}

	public void setDctermsTypes(final String[] dctermsTypes) {
		this.dctermsTypes = ResourceFields.set(this.dctermsTypes, dctermsTypes);
	}

	public void setSource(final URI source) {
		this.source = source;
	}

	public void setServiceProvider(final URI serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	public void setTitle(final String title) {
		this.title = title;
	}
	
	/**
	 * Elaborates is the one relation whose range is a change request; the other requirement links
	 * further down expect rm Requirement targets.
	 */
	public void addElaborates(final Link changeRequest) {
		this.elaborates = ResourceFields.add(this.elaborates, changeRequest);
	}

	/**
	 * OslcReadOnly(false) explicitly marks these links as writable by clients, unlike the
	 * read-only timestamps and identifier.
	 */
	@OslcPropertyDefinition("http://jazz.net/ns/dm/linktypes#elaborates")
	@OslcName("elaborates")
	@OslcRange("http://open-services.net/ns/cm#ChangeRequest")
	@OslcTitle("Elaborates")
	@OslcReadOnly(false)
	public Link[] getElaborates() {
		return ResourceFields.get(this.elaborates, Link.class);
	}
	
	public void setElaborates(final Link[] resources) {
		this.elaborates = ResourceFields.set(this.elaborates, resources);
	}
	
	public void addTraces(final Link requirement) {
		this.traces = ResourceFields.add(this.traces, requirement);
	}

	/**
	 * The Java name is plural, but the serialized property name is the singular trace; refine and
	 * satisfy below follow the same pattern.
	 */
	@OslcPropertyDefinition("http://jazz.net/ns/dm/linktypes#trace")
	@OslcName("trace")
	@OslcRange("http://open-services.net/ns/rm#Requirement")
	@OslcTitle("Trace")
	@OslcReadOnly(false)
	public Link[] getTraces() {
		return ResourceFields.get(this.traces, Link.class);
	}
	
	public void setTraces(final Link[] requirements) {
		this.traces = ResourceFields.set(this.traces, requirements);
	}
	
	public void addRefines(final Link requirement) {
		this.refines = ResourceFields.add(this.refines, requirement);
	}

	@OslcPropertyDefinition("http://jazz.net/ns/dm/linktypes#refine")
	@OslcName("refine")
	@OslcRange("http://open-services.net/ns/rm#Requirement")
	@OslcTitle("Refine")
	@OslcReadOnly(false)
	public Link[] getRefines() {
		return ResourceFields.get(this.refines, Link.class);
	}
	
	public void setRefines(final Link[] requirements) {
		this.refines = ResourceFields.set(this.refines, requirements);
	}
		
	public void addSatisfies(final Link requirement) {
		this.satisfies = ResourceFields.add(this.satisfies, requirement);
	}

	@OslcPropertyDefinition("http://jazz.net/ns/dm/linktypes#satisfy")
	@OslcName("satisfy")
	@OslcRange("http://open-services.net/ns/rm#Requirement")
	@OslcTitle("Satisfy")
	@OslcReadOnly(false)
	public Link[] getSatisfies() {
		return ResourceFields.get(this.satisfies, Link.class);
	}
	
	public void setSatisfies(final Link[] requirements) {
		this.satisfies = ResourceFields.set(this.satisfies, requirements);
	}
	
	public void addDerives(final Link requirement) {
		this.derives = ResourceFields.add(this.derives, requirement);
	}

	@OslcPropertyDefinition("http://jazz.net/ns/dm/linktypes#derives")
	@OslcName("derives")
	@OslcRange("http://open-services.net/ns/rm#Requirement")
	@OslcTitle("Derives")
	@OslcReadOnly(false)
	public Link[] getDerives() {
		return ResourceFields.get(this.derives, Link.class);
	}
	
	public void setDerives(final Link[] requirements) {
		this.derives = ResourceFields.set(this.derives, requirements);
	}
	
	/**
	 * validatedBy is the only relation taken from the am namespace rather than the jazz.net link
	 * types, and it points at qm TestCase resources.
	 */
	public void addValidatedBy(final Link testCase) {
		this.validatedBy = ResourceFields.add(this.validatedBy, testCase);
	}

	@OslcPropertyDefinition("http://open-services.net/ns/am#validatedBy")
	@OslcName("validatedBy")
	@OslcRange("http://open-services.net/ns/qm#TestCase")
	@OslcTitle("Validated By")
	@OslcReadOnly(false)
	public Link[] getValidatedBy() {
		return ResourceFields.get(this.validatedBy, Link.class);
	}
	
	public void setValidatedBy(final Link[] testcases) {
		this.validatedBy = ResourceFields.set(this.validatedBy, testcases);
	}
	
	public void addTracks(final Link resource) {
		this.tracks = ResourceFields.add(this.tracks, resource);
	}

	/**
	 * Stored as tracks but published as tracksArchitectureElement, with its range back to am
	 * Resource, so it links one architecture element to another.
	 */
	@OslcPropertyDefinition("http://jazz.net/ns/dm/linktypes#tracksArchitectureElement")
	@OslcName("tracksArchitectureElement")
	@OslcRange("http://open-services.net/ns/am#Resource")
	@OslcTitle("Tracks Architecture Element")
	@OslcReadOnly(false)
	public Link[] getTracks() {
		return ResourceFields.get(this.tracks, Link.class);
	}

	public void setTracks(final Link[] resources) {
		this.tracks = ResourceFields.set(this.tracks, resources);
	}

	public void addAllocates(final Link resource) {
		this.allocates = ResourceFields.add(this.allocates, resource);
	}

	/**
	 * Allocates and realizes also target other am resources; only the OslcName and OslcTitle
	 * differ from tracks.
	 */
	@OslcPropertyDefinition("http://jazz.net/ns/dm/linktypes#allocatesArchitectureElement")
	@OslcName("allocatesArchitectureElement")
	@OslcRange("http://open-services.net/ns/am#Resource")
	@OslcTitle("Allocates")
	@OslcReadOnly(false)
	public Link[] getAllocates() {
		return ResourceFields.get(this.allocates, Link.class);
	}

	public void setAllocates(final Link[] resources) {
		this.allocates = ResourceFields.set(this.allocates, resources);
	}
	
	public void addRealizes(final Link resource) {
		this.realizes = ResourceFields.add(this.realizes, resource);
	}

	@OslcPropertyDefinition("http://jazz.net/ns/dm/linktypes#realizesArchitectureElement")
	@OslcName("realizesArchitectureElement")
	@OslcRange("http://open-services.net/ns/am#Resource")
	@OslcTitle("Realizes")
	@OslcReadOnly(false)
	public Link[] getRealizes() {
		return ResourceFields.get(this.realizes, Link.class);
	}

	/**
	 * Last of the paired array setters; OSLC4J matches it to getRealizes by name and Link array
	 * type when it fills the property.
	 */
	public void setRealizes(final Link[] resources) {
		this.realizes = ResourceFields.set(this.realizes, resources);
	}
	

}
