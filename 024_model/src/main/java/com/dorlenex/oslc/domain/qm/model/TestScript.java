/*
 * Models a quality-management test script as an Eclipse Lyo OSLC4J resource. Each property is a
 * private field with a getter and setter, and the OSLC annotations on the getters give the
 * property URI, title, range, occurrence and read-only flag used to describe the resource shape.
 * Single-valued properties are stored and returned as given. Multi-valued properties are kept in
 * Sets but exposed as arrays, and their add, get and set methods all route through ResourceFields,
 * with the helper's return value replacing the field.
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
 * The shape annotation names the RDF type this class describes, and the namespace annotation
 * declares the qm namespace that most property URIs below share.
 */
@OslcResourceShape(title = "Test Script Resource Shape", describes = "http://open-services.net/ns/qm#TestScript")
@OslcNamespace("http://open-services.net/ns/qm#")
public class TestScript extends AbstractResource {

    /**
     * The four Set fields start as null and are only ever assigned from a ResourceFields result,
     * so code here reads and writes them through those helpers rather than touching the Set
     * directly.
     */
    private Set<URI> contributors;
    /**
     * Dates are stored by reference with no copy, so a caller that mutates a Date after passing it
     * in also changes this resource's value.
     */
    private Date created;
    private Set<URI> creators;
    private String description;
    private String identifier;
    private Date modified;
    private String title;
    private String shortId;
    private URI serviceProvider;
    private URI instanceShape;
    private Set<Link> relatedChangeRequests;
    private Set<Link> validatesRequirements;
    private URI executionInstructions;

    /**
     * Leaves the about URI unset, whereas the other constructor hands it to AbstractResource.
     */
    public TestScript() {
        super();
    }

    public TestScript(final URI about) {
        super(about);
    }

    /**
     * The current Set, which may still be null, goes to ResourceFields.add together with the new
     * value, and whatever comes back becomes the field.
     */
    public void addContributor(final URI contributor) {
        this.contributors = ResourceFields.add(this.contributors, contributor);
    }

    @OslcName("contributor")
    @OslcPropertyDefinition("http://purl.org/dc/terms/contributor")
    @OslcRange("http://xmlns.com/foaf/0.1/Person")
    @OslcTitle("Contributors")
    public URI[] getContributors() {
        // The element class is passed because, with generics erased at runtime, the helper needs
        // it to build an array typed URI[] rather than Object[].
        return ResourceFields.get(this.contributors, URI.class);
    }

    /**
     * Replaces the whole property: the existing Set and the new array both go to
     * ResourceFields.set, and its result is stored.
     */
    public void setContributors(final URI[] contributors) {
        this.contributors = ResourceFields.set(this.contributors, contributors);
    }

    /**
     * Marked read-only for OSLC clients, yet the setter below accepts any value, so filling this
     * in is left to whoever builds the resource.
     */
    @OslcDescription("Timestamp of resource creation.")
    @OslcPropertyDefinition("http://purl.org/dc/terms/created")
    @OslcReadOnly()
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
     * The XMLLiteral value type treats the string as XHTML markup rather than as escaped plain
     * text.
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
     * The shape declares exactly one identifier, but the setter does not check for null, so a
     * resource can exist without one until something assigns it.
     */
    @OslcDescription("A unique identifier for a resource. "
            + "Assigned by the service provider when a resource is created. "
            + "Not intended for end-user display.")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
    @OslcReadOnly()
    @OslcTitle("Identifier")
    public String getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(final String identifier) {
        this.identifier = identifier;
    }

    @OslcDescription("Timestamp of latest resource modification.")
    @OslcPropertyDefinition("http://purl.org/dc/terms/modified")
    @OslcReadOnly()
    @OslcTitle("Modified")
    public Date getModified() {
        return this.modified;
    }

    public void setModified(final Date modified) {
        this.modified = modified;
    }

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

    /**
     * Unlike the other getters, this one carries no OSLC annotations, so it declares no property
     * URI for the shape.
     */
    public String getShortId() {
        return this.shortId;
    }

    public void setShortId(final String shortId) {
        this.shortId = shortId;
    }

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

    public void addRelatedChangeRequest(final Link relatedChangeRequest) {
        this.relatedChangeRequests = ResourceFields.add(this.relatedChangeRequests, relatedChangeRequest);
    }

    /**
     * Links are stored as Link objects rather than bare URIs, and the shape explicitly marks the
     * property writable, unlike the timestamps and identifier.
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

    public void addValidatesRequirement(final Link validatesRequirement) {
        this.validatesRequirements = ResourceFields.add(this.validatesRequirements, validatesRequirement);
    }

    /**
     * Works like related change requests, with its own Set and the same ResourceFields add, get
     * and set pattern; the range points to requirements.
     */
    @OslcDescription("Requirement that is validated by the Test Script.")
    @OslcName("validatesRequirement")
    @OslcPropertyDefinition("http://open-services.net/ns/qm#validatesRequirement")
    @OslcRange("http://open-services.net/ns/rm#Requirement")
    @OslcReadOnly(false)
    @OslcTitle("Validates Requirement")
    public Link[] getValidatesRequirements() {
        return ResourceFields.get(this.validatesRequirements, Link.class);
    }

    public void setValidatesRequirements(final Link[] validatesRequirements) {
        this.validatesRequirements = ResourceFields.set(this.validatesRequirements, validatesRequirements);
    }

    /**
     * Declared with no range or value type, so the shape says only that the property holds a URI.
     */
    @OslcDescription("Instructions for executing the test script.")
    @OslcPropertyDefinition("http://open-services.net/ns/qm#executionInstructions")
    @OslcTitle("Execution Instructions")
    public URI getExecutionInstructions() {
        return this.executionInstructions;
    }

    public void setExecutionInstructions(final URI executionInstructions) {
        this.executionInstructions = executionInstructions;
    }

}
