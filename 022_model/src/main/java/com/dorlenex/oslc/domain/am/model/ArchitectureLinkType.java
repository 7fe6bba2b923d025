/*
 * Models an OSLC Architecture Management link type as a Lyo resource. Annotated getters declare
 * each property's RDF predicate, title, cardinality and range, so OSLC4J can build a resource
 * shape and map instances to and from RDF. Scalar properties live in plain fields. The contributor
 * and creator sets are touched only through ResourceFields, and whatever set it returns replaces
 * the stored one.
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
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;

@OslcNamespace( OslcAm.NAMESPACE_URI )
@OslcName( "LinkType" )
@OslcResourceShape(
		title="Architecture Management LinkType Resource Shape", 
		describes = { OslcAm.TYPE_ARCHITECTURE_LINK_TYPE } )
public class ArchitectureLinkType extends AbstractResource {

	// Both sets start null and are read, extended or replaced only via ResourceFields; the getters
	// expose them as URI arrays.
	private Set<URI> contributors;
	private Set<URI> creators;
	private Date created;
	private String label;
	private String comment;
	private String identifier;
	private URI instanceShape;
	private Date modified;
	private URI serviceProvider;

	// Leaves the about URI unset; the URI constructor hands it to AbstractResource instead.
	public ArchitectureLinkType() {
		super();
	}

	public ArchitectureLinkType( final URI about) {
		super( about );
	}
	
	// The field is reassigned to what ResourceFields.add returns, so the set object may change
	// between calls; addCreator works the same way.
	public void addContributor( final URI contributor ) {
		this.contributors = ResourceFields.add( this.contributors, contributor );
	}

	public void addCreator( final URI creator ) {
		this.creators = ResourceFields.add( this.creators, creator );
	}

	@OslcDescription("Comment about the LinkType.")
	@OslcName( "comment" )
	@OslcOccurs( Occurs.ZeroOrOne )
	@OslcPropertyDefinition("http://www.w3.org/2000/01/rdf-schema#comment")
	@OslcTitle("Comment")
	public String getComment () {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	
	// Label and identifier are declared ExactlyOne in the shape, but their setters store the value
	// as given, null included.
	@OslcDescription("The label for the LinkType.")
	@OslcName( "label" )
	@OslcOccurs( Occurs.ExactlyOne )
	@OslcPropertyDefinition("http://www.w3.org/2000/01/rdf-schema#label")
	@OslcTitle("Label")
	public String getLabel () {
		return label;
	}

	public void setLabel( String label ) {
		this.label = label;
	}
		
	@OslcName( "contributor" )
	@OslcPropertyDefinition("http://purl.org/dc/terms/contributor")
	@OslcRange("http://xmlns.com/foaf/0.1/Person")
	@OslcTitle("Contributors")
	public URI[] getContributors() {
		// Returns the set converted to a URI array by ResourceFields; the matching setter passes
		// such an array, with the current set, to ResourceFields.set.
		return ResourceFields.get( this.contributors, URI.class );
	}
	
	// Created, identifier and modified are marked read-only in the shape, yet each has a public
	// setter for code that builds the resource.
	@OslcDescription("Timestamp of resource creation.")
	@OslcPropertyDefinition("http://purl.org/dc/terms/created")
	@OslcReadOnly
	@OslcTitle("Created")
	public Date getCreated() {
		return this.created;
	}

	@OslcDescription("Creator or creators of resource.")	
	@OslcName( "creator" )
	@OslcPropertyDefinition("http://purl.org/dc/terms/creator")
	@OslcRange("http://xmlns.com/foaf/0.1/Person")
	@OslcTitle("Creators")
	public URI[] getCreators() {
		return ResourceFields.get( this.creators, URI.class );
	}
	
	@OslcDescription("A unique identifier for a resource. Assigned by the service provider when a resource is created. Not intended for end-user display.")
	@OslcOccurs( Occurs.ExactlyOne )
	@OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
	@OslcReadOnly
	@OslcTitle("Identifier")
	public String getIdentifier() {
		return this.identifier;
	}
	
	@OslcDescription("Resource Shape that provides hints as to resource property value-types and allowed values. ")
	@OslcPropertyDefinition("http://open-services.net/ns/core#instanceShape")
	@OslcRange("http://open-services.net/ns/core#ResourceShape")
	@OslcTitle("Instance Shape")
	public URI getInstanceShape() {
		return this.instanceShape;
	}

	@OslcDescription("Timestamp of latest resource modification.")
	@OslcPropertyDefinition("http://purl.org/dc/terms/modified")
	@OslcReadOnly
	@OslcTitle("Modified")
	public Date getModified() {
		return this.modified;
	}
	
	@OslcDescription("The scope of a resource is a URI for the resource's OSLC Service Provider.")
	@OslcPropertyDefinition("http://open-services.net/ns/core#serviceProvider")
	@OslcRange("http://open-services.net/ns/core#ServiceProvider")
	@OslcTitle("Service Provider")
	public URI getServiceProvider() {
		return this.serviceProvider;
	}
	
	public void setContributors( final URI[] contributors ) {
		this.contributors = ResourceFields.set( this.contributors, contributors );
	}

	// Stores the Date reference as passed, so later changes to that Date object show through
	// getCreated; setModified behaves the same.
	public void setCreated( final Date created ) {
		this.created = created;
	}
	
	public void setCreators( final URI[] creators ) {
		this.creators = ResourceFields.set( this.creators, creators );
	}
	
	public void setIdentifier( final String identifier ) {
		this.identifier = identifier;
	}
	
	public void setInstanceShape( final URI instanceShape ) {
		this.instanceShape = instanceShape;
	}
	
	public void setModified( final Date modified ) {
		this.modified = modified;
	}
	
	public void setServiceProvider( final URI serviceProvider ) {
		this.serviceProvider = serviceProvider;
	}
	
}
