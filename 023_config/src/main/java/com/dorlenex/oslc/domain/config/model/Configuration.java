/*
 * Models an OSLC configuration resource as a Lyo-annotated bean. Each property has a getter
 * carrying the shape metadata Lyo uses to describe and serialize it, a setter, and an add method
 * for multi-valued properties. Multi-valued properties are kept as Sets and pass through
 * ResourceFields: its get turns a stored Set into a typed array, and its set and add return the
 * collection the field then holds. Two single-value accessor pairs, for selections and the
 * deprecated serviceProvider, are layered over the array forms and write through their array
 * setters.
 */
package com.dorlenex.oslc.domain.config.model;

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
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://open-services.net/ns/config#")
@OslcResourceShape(title = "Configuration Resource Shape", describes = "http://open-services.net/ns/config#Configuration")
public class Configuration extends AbstractResource
{
    /**
     * Like the other Set fields here, this starts as null and is replaced only by what
     * ResourceFields.set or ResourceFields.add return.
     */
    private Set<URI> contributors;

    /**
     * The setter stores the caller's Date reference as is, so a later change to that Date object
     * shows through getCreated; the same holds for modified.
     */
    private Date created;

    private Set<URI> creators;

    private String description;

    private String identifier;

    private Date modified;

    private Set<String> subjects;

    private String title;

	private Set<URI> acceptedBy;

	private URI branch;

	private URI component;

	private Set<Contribution> contributions;

	/**
	 * Has package access rather than private, so classes in this package can read or replace it
	 * without going through setSelectionsArray.
	 */
	Set<URI> selections;

	private URI instanceShape;

	private Set<URI> modifiedBy;

	private Set<URI> serviceProviders;

	private String shortId;

	private String shortTitle;

	/**
	 * As a primitive it defaults to false and cannot be absent, so isArchived always gives a value
	 * even though the shape allows zero occurrences.
	 */
	private boolean archived;

	/**
	 * Lyo publishes this as dcterms:contributor, a read-only, zero-or-many link to foaf:Person.
	 * ResourceFields.get turns the stored Set into a URI array.
	 */
	@OslcDescription("The person(s) who are responsible for this resource.")
	@OslcName("contributor")
	@OslcPropertyDefinition("http://purl.org/dc/terms/contributor")
	@OslcRange("http://xmlns.com/foaf/0.1/Person")
	@OslcOccurs(Occurs.ZeroOrMany)
	@OslcTitle("Contributor")
	@OslcReadOnly(true)
	public URI[] getContributors()
	{
		return ResourceFields.get(contributors, URI.class);
	}

	/**
	 * Hands ResourceFields both the current Set and the new array, then stores whatever collection
	 * it returns.
	 */
	public void setContributors(final URI[] contributors)
	{
		this.contributors = ResourceFields.set(this.contributors, contributors);
	}

	/**
	 * Reassigns the field from the value ResourceFields.add returns, so the helper decides whether
	 * a new collection is created, including when the field is still null.
	 */
	public void addContributor(final URI contributor)
	{
		this.contributors = ResourceFields.add(this.contributors, contributor);
	}

	@OslcDescription("Timestamp of resource creation.")
	@OslcPropertyDefinition("http://purl.org/dc/terms/created")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcReadOnly(true)
	@OslcValueType(ValueType.DateTime)
	@OslcTitle("Created")
	public Date getCreated()
	{
		return created;
	}

	public void setCreated(final Date created)
	{
		this.created = created;
	}

	@OslcDescription("Creator or creators of resource.")
	@OslcName("creator")
	@OslcReadOnly(true)
	@OslcOccurs(Occurs.ZeroOrMany)
	@OslcPropertyDefinition("http://purl.org/dc/terms/creator")
	@OslcRange("http://xmlns.com/foaf/0.1/Person")
	@OslcTitle("Creators")
	public URI[] getCreators()
	{
		return ResourceFields.get(creators, URI.class);
	}

	public void setCreators(final URI[] creators)
	{
		this.creators = ResourceFields.set(this.creators, creators);
	}

	public void addCreator(final URI creator)
	{
		this.creators = ResourceFields.add(this.creators, creator);
	}

	/**
	 * Declared as an XML literal, so callers supply markup text. The setter stores the string
	 * unchanged, with no parsing or escaping here.
	 */
	@OslcDescription("Descriptive text (reference: Dublin Core) about resource represented as rich text in XHTML content.")
	@OslcPropertyDefinition("http://purl.org/dc/terms/description")
	@OslcReadOnly(false)
	@OslcTitle("Description")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcValueType(ValueType.XMLLiteral)
	public String getDescription()
	{
		return description;
	}

	public void setDescription(final String description)
	{
		this.description = description;
	}

	@OslcDescription("A unique identifier for a resource. Assigned by the service provider when a resource is created. Not intended for end-user display.")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
	@OslcReadOnly(true)
	@OslcValueType(ValueType.String)
	@OslcTitle("Identifier")
	public String getIdentifier()
	{
		return identifier;
	}

	public void setIdentifier(final String identifier)
	{
		this.identifier = identifier;
	}

	@OslcDescription("Timestamp of latest resource modification.")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcPropertyDefinition("http://purl.org/dc/terms/modified")
	@OslcReadOnly(true)
	@OslcValueType(ValueType.DateTime)
	@OslcTitle("Modified")
	public Date getModified()
	{
		return modified;
	}

	public void setModified(final Date modified)
	{
		this.modified = modified;
	}

	/**
	 * Each string is a separate dcterms:subject value. Unlike contributors, this property is
	 * marked writable.
	 */
	@OslcDescription("Tag or keyword for a resource. Each occurrence of a dcterms:subject property denotes an additional tag for the resource.")
	@OslcName("subject")
	@OslcOccurs(Occurs.ZeroOrMany)
	@OslcReadOnly(false)
	@OslcPropertyDefinition("http://purl.org/dc/terms/subject")
	@OslcTitle("Subject")
	@OslcValueType(ValueType.String)
	public String[] getSubjects()
	{
		return ResourceFields.get(subjects, String.class);
	}

	public void setSubjects(final String[] subjects)
	{
		this.subjects = ResourceFields.set(this.subjects, subjects);
	}

	public void addSubject(final String subject)
	{
		this.subjects = ResourceFields.add(this.subjects, subject);
	}

	@OslcDescription("Title (reference: Dublin Core) or often a single line summary of the resource represented as rich text in XHTML content.")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcPropertyDefinition("http://purl.org/dc/terms/title")
	@OslcReadOnly(false)
	@OslcTitle("Title")
	@OslcValueType(ValueType.XMLLiteral)
	public String getTitle()
	{
		return title;
	}

	public void setTitle(final String title)
	{
		this.title = title;
	}

	/**
	 * Read-only and zero-or-many, with its range set to rdfs:Class: values name configuration
	 * types rather than configuration instances.
	 */
	@OslcDescription("A type of configuration that accepts this configuration as a contribution.")
	@OslcName("acceptedBy")
	@OslcReadOnly(true)
	@OslcOccurs(Occurs.ZeroOrMany)
	@OslcPropertyDefinition("http://open-services.net/ns/config#acceptedBy")
	@OslcRange("http://www.w3.org/2000/01/rdf-schema#Class")
	@OslcTitle("AcceptedBy")
	public URI[] getAcceptedBy()
	{
		return ResourceFields.get(acceptedBy, URI.class);
	}

	public void setAcceptedBy(URI[] accepted)
	{
		this.acceptedBy = ResourceFields.set(this.acceptedBy, accepted);
	}

	public void addAcceptedBy(final URI accept)
	{
		this.acceptedBy = ResourceFields.add(this.acceptedBy, accept);
	}

	/**
	 * A single optional link, held as one URI rather than a Set, so setBranch simply overwrites
	 * any earlier value.
	 */
	@OslcDescription("An indicator of the intended purpose of the baseline.")
	@OslcPropertyDefinition("http://open-services.net/ns/config#branch")
	@OslcTitle("Branch")
	@OslcName("branch")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcReadOnly(true)
	@OslcValueType(ValueType.Resource)
	public URI getBranch()
	{
		return this.branch;
	}

	public void setBranch(URI branch)
	{
		this.branch = branch;
	}

	/**
	 * Declared exactly-one and serialized as a reference link. The setter does not check that a
	 * value is present; only the shape declares it.
	 */
	@OslcDescription("The component of which this is a configuration, and from which the configuration selects versions of resources in the component.")
	@OslcPropertyDefinition("http://open-services.net/ns/config#component")
	@OslcTitle("Component")
	@OslcName("component")
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcReadOnly(true)
	@OslcValueType(ValueType.Resource)
	@OslcRepresentation(Representation.Reference)
	@OslcRange("http://open-services.net/ns/config#Component")
	public URI getComponent()
	{
		return this.component;
	}

	public void setComponent(URI component)
	{
		this.component = component;
	}

	/**
	 * Inline representation with a LocalResource value type makes Lyo nest each Contribution in
	 * this configuration's own representation instead of linking to it.
	 */
	@OslcDescription("A contribution to this baseline.")
	@OslcPropertyDefinition("http://open-services.net/ns/config#contribution")
	@OslcTitle("Contribution")
	@OslcName("contribution")
	@OslcOccurs(Occurs.ZeroOrMany)
	@OslcReadOnly(true)
	@OslcValueType(ValueType.LocalResource)
	@OslcRepresentation(Representation.Inline)
	@OslcRange("http://open-services.net/ns/config#Contribution")
	public Contribution[] getContributions()
	{
		return ResourceFields.get(contributions, Contribution.class);
	}

	public void setContributions(Contribution[] contributions)
	{
		this.contributions = ResourceFields.set(this.contributions, contributions);
	}

	public void addContribution(Contribution contribution)
	{
		this.contributions = ResourceFields.add(this.contributions, contribution);
	}

	/**
	 * The range admits two classes, Selections and ChangeSetSelections. The stored Set is shared
	 * with the single-value accessors below.
	 */
	@OslcDescription("A reference to the resource identifying the versions of the resources (configuration items) in the configuration.")
	@OslcPropertyDefinition("http://open-services.net/ns/config#selections")
	@OslcTitle("Selections")
	@OslcName("selections")
	@OslcOccurs(Occurs.ZeroOrMany)
	@OslcReadOnly(true)
	@OslcValueType(ValueType.Resource)
	@OslcRepresentation(Representation.Reference)
	@OslcRange({"http://open-services.net/ns/config#Selections", "http://open-services.net/ns/config#ChangeSetSelections"})
	public URI[] getSelectionsArray() {
		return ResourceFields.get(selections, URI.class);
	}

	public void setSelectionsArray(final URI[] selections) {
		this.selections = ResourceFields.set(this.selections, selections);
	}

	// single-value view: the first selections reference, if any
	public URI getSelections() {
		// With more than one selection, the element returned follows the Set's iteration order,
		// which this class does not control.
		return (selections != null && !selections.isEmpty()) ? selections.iterator().next() : null;
	}

	// single-value view: replaces all selections with the given reference
	public void setSelections(final URI selections) {
		// Wraps a non-null URI in a one-element array. A null argument reaches setSelectionsArray
		// as a null array.
		setSelectionsArray(selections == null ? null : new URI[] {selections});
	}



	@OslcDescription("Resource Shape that provides hints as to resource property value-types and allowed values.")
	@OslcPropertyDefinition("http://open-services.net/ns/core#instanceShape")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcRange("http://open-services.net/ns/core#ResourceShape")
	@OslcReadOnly(true)
	@OslcValueType(ValueType.Resource)
	@OslcTitle("Instance Shape")
	public URI getInstanceShape()
	{
		return instanceShape;
	}

	public void setInstanceShape(final URI instanceShape)
	{
		this.instanceShape = instanceShape;
	}

	@OslcDescription("The entity that most recently modified the subject resource.")
	@OslcName("modifiedBy")
	@OslcPropertyDefinition("http://open-services.net/ns/core#modifiedBy")
	@OslcReadOnly(true)
	@OslcRange("http://xmlns.com/foaf/0.1/Person")
	@OslcTitle("ModifiedBy")
	public URI[] getModifiedBy()
	{
		// Builds the array directly instead of through ResourceFields: a null field gives an empty
		// array, otherwise toArray sized to the Set.
		if (modifiedBy == null) {
			return new URI[0];
		}
		else {
			return modifiedBy.toArray(new URI[modifiedBy.size()]);
		}
	}

	public void setModifiedBy(URI[] modifiedBy)
	{
		this.modifiedBy = ResourceFields.set(this.modifiedBy, modifiedBy);
	}

	public void addModifiedBy(final URI modifier)
	{
		this.modifiedBy = ResourceFields.add(this.modifiedBy, modifier);
	}

	@OslcDescription("The scope of a resource is a URI for the resource's OSLC Service Provider.")
	@OslcPropertyDefinition("http://open-services.net/ns/core#serviceProvider")
	@OslcName("serviceProvider")
	@OslcRange("http://open-services.net/ns/core#ServiceProvider")
	@OslcReadOnly(true)
	@OslcOccurs(Occurs.ZeroOrMany)
	@OslcTitle("Service Provider")
	@OslcValueType(ValueType.Resource)
	public URI[] getServiceProviders()
	{
		return ResourceFields.get(serviceProviders, URI.class);
	}

	public void setServiceProviders(final URI[] serviceProviders)
	{
		this.serviceProviders = ResourceFields.set(this.serviceProviders, serviceProviders);
	}

	public void addServiceProvider(final URI serviceProvider)
	{
		this.serviceProviders = ResourceFields.add(this.serviceProviders, serviceProvider);
	}

	/**
	 * Single-value view over serviceProviders. It gives null when the Set is null or empty,
	 * otherwise the first element the stream finds.
	 */
	@Deprecated(since="1.9.0")
	public URI getServiceProvider()
	{
		return serviceProviders == null
			? null
			: serviceProviders
				.stream()
				.findFirst()
				.orElse(null);
	}

	@Deprecated(since="1.9.0")
	public void setServiceProvider(final URI serviceProvider)
	{
		// Replaces the collection through setServiceProviders, with a one-element array for a URI
		// or null for null.
		setServiceProviders(serviceProvider == null ? null : new URI[] {serviceProvider});
	}

	@OslcDescription("Short id identifying a resource.")
	@OslcPropertyDefinition("http://open-services.net/ns/core#shortId")
	@OslcTitle("Short ID")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcValueType(ValueType.String)
	public String getShortId()
	{
		return shortId;
	}

	public void setShortId(final String shortId)
	{
		this.shortId = shortId;
	}

	@OslcDescription("Short name identifying a resource, often used as an abbreviated identifier for presentation to end-users.")
	@OslcPropertyDefinition("http://open-services.net/ns/core#shortTitle")
	@OslcTitle("Short Title")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcValueType(ValueType.XMLLiteral)
	public String getShortTitle()
	{
		return shortTitle;
	}

	public void setShortTitle(final String shortTitle)
	{
		this.shortTitle = shortTitle;
	}

	/**
	 * Boolean flag in the core namespace, serialized from the primitive field, so false is written
	 * whenever it was never set.
	 */
	@OslcDescription("Determine if the configuration is Archived")
	@OslcPropertyDefinition("http://open-services.net/ns/core#archived")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcValueType(ValueType.Boolean)
	@OslcTitle("Archived")
	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}


}
