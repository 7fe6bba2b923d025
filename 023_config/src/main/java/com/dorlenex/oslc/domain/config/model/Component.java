/*
 * Models a configuration component as an OSLC resource that extends the library's AbstractResource
 * directly. It combines Dublin Core metadata, a link to the container of its configurations, and
 * OSLC core properties such as service providers and short identifiers. Annotations on each getter
 * drive the shape and serialization by reflection. Single values are plain fields with get/set
 * pairs. Multi-valued properties are sets passed through ResourceFields, with results assigned
 * back, except that the deprecated getServiceProvider reads the provider set directly.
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
@OslcResourceShape(title = "Component Resource Shape", describes = "http://open-services.net/ns/config#Component")
public class Component extends AbstractResource {

    /**
     * Multi-valued properties are held as sets, so duplicate values collapse into one. Each set
     * stays null until its first set or add call.
     */
    private Set<URI> contributors;
    private Date created;
    private Set<URI> creators;
    /**
     * description and title carry XMLLiteral (XHTML) text according to their annotations, while
     * identifier is a plain string.
     */
    private String description;
    private String identifier;
    private Date modified;
    private Set<String> subjects;
    private String title;
    /**
     * This holds a single link to the LDP container of this component's configurations, not the
     * configurations themselves.
     */
    private URI configurations;
    private URI instanceShape;
    
    // core related
    private Set<URI> modifiedBy;
    /**
     * Service provider URIs are kept as a set. The deprecated single-value accessors below read
     * and write this same field.
     */
    private Set<URI> serviceProviders;
    private String shortId;
    private String shortTitle;    

    /**
     * Contributors are read-only in the shape and typed as foaf Person references. They are
     * returned as a URI array that ResourceFields.get builds from the set.
     */
    @OslcDescription("The person(s) who are responsible for this resource.")
    @OslcName("contributor")
    @OslcPropertyDefinition("http://purl.org/dc/terms/contributor")
    @OslcRange("http://xmlns.com/foaf/0.1/Person")
    @OslcOccurs(Occurs.ZeroOrMany)
    @OslcTitle("Contributor")
    @OslcReadOnly(true)
    public URI[] getContributors() {
        return ResourceFields.get(this.contributors, URI.class);
    }

    public void setContributors(final URI[] contributor) {
        // The helper's return value replaces the field, so the stored set is whatever
        // ResourceFields.set hands back for this array.
        this.contributors = ResourceFields.set(this.contributors, contributor);
    }

    public void addContributor(final URI contributor) {
        this.contributors = ResourceFields.add(this.contributors, contributor);
    }

    @OslcDescription("Timestamp of resource creation.")
    @OslcPropertyDefinition("http://purl.org/dc/terms/created")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcReadOnly(true)
    @OslcValueType(ValueType.DateTime)
    @OslcTitle("Created")
    public Date getCreated() {
        return this.created;
    }

    public void setCreated(final Date created) {
        this.created = created;
    }

    @OslcDescription("Creator or creators of resource.")
    @OslcName("creator")
    @OslcReadOnly(true)
    @OslcOccurs(Occurs.ZeroOrMany)
    @OslcPropertyDefinition("http://purl.org/dc/terms/creator")
    @OslcRange("http://xmlns.com/foaf/0.1/Person")
    @OslcTitle("Creators")
    public URI[] getCreators() {
        return ResourceFields.get(this.creators, URI.class);
    }

    public void setCreators(final URI[] creators) {
        this.creators = ResourceFields.set(this.creators, creators);
    }

    public void addCreator(final URI creator) {
        // The bare name creators refers to the same field. The result is assigned back, as in the
        // other add methods.
        this.creators = ResourceFields.add(creators, creator);
    }

    /**
     * The XMLLiteral value type means the string is treated as XHTML markup. The setter stores it
     * without checking it.
     */
    @OslcDescription("Descriptive text (reference: Dublin Core) about resource represented as rich text in XHTML content.")
    @OslcPropertyDefinition("http://purl.org/dc/terms/description")
    @OslcReadOnly(false)
    @OslcTitle("Description")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcValueType(ValueType.XMLLiteral)
    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * The description says the service provider assigns this value. setIdentifier still lets Java
     * code set it directly.
     */
    @OslcDescription("A unique identifier for a resource. Assigned by the service provider when a resource is created. Not intended for end-user display.")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
    @OslcReadOnly(true)
    @OslcValueType(ValueType.String)
    @OslcTitle("Identifier")
    public String getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(final String identifier) {
        this.identifier = identifier;
    }

    @OslcDescription("Timestamp of latest resource modification.")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcPropertyDefinition("http://purl.org/dc/terms/modified")
    @OslcReadOnly(true)
    @OslcValueType(ValueType.DateTime)
    @OslcTitle("Modified")
    public Date getModified() {
        return this.modified;
    }

    public void setModified(final Date modified) {
        this.modified = modified;
    }

    /**
     * Subjects are plain string tags, one per occurrence. Because they sit in a set, the same tag
     * added twice appears once.
     */
    @OslcDescription("Tag or keyword for a resource. Each occurrence of a dcterms:subject property denotes an additional tag for the resource.")
    @OslcName("subject")
    @OslcOccurs(Occurs.ZeroOrMany)
    @OslcReadOnly(false)
    @OslcPropertyDefinition("http://purl.org/dc/terms/subject")
    @OslcTitle("Subject")
    @OslcValueType(ValueType.String)
    public String[] getSubjects() {
        return ResourceFields.get(this.subjects, String.class);
    }

    public void setSubjects(final String[] subjects) {
        this.subjects = ResourceFields.set(this.subjects, subjects);
    }

    public void addSubject(final String subject) {
        this.subjects = ResourceFields.add(this.subjects, subject);
    }

    @OslcDescription("Title (reference: Dublin Core) or often a single line summary of the resource represented as rich text in XHTML content.")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcPropertyDefinition("http://purl.org/dc/terms/title")
    @OslcReadOnly(false)
    @OslcTitle("Title")
    @OslcValueType(ValueType.XMLLiteral)
    public String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }
    
    @OslcDescription("The configurations of the component.")
    @OslcPropertyDefinition("http://open-services.net/ns/config#configurations")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcRange("http://www.w3.org/ns/ldp#Container")
    @OslcReadOnly(true)
    @OslcRepresentation(Representation.Reference)
    @OslcTitle("Configurations")
    @OslcValueType(ValueType.Resource)
    public URI getConfigurations() {
        return this.configurations;
    }

    public void setConfigurations(final URI configurations) {
        this.configurations = configurations;
    }
    
    @OslcDescription("Resource Shape that provides hints as to resource property value-types and allowed values.")
    @OslcPropertyDefinition("http://open-services.net/ns/core#instanceShape")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcRange("http://open-services.net/ns/core#ResourceShape")
    @OslcReadOnly(true)
    @OslcValueType(ValueType.Resource)
    @OslcTitle("Instance Shape")
    public URI getInstanceShape() {
        return this.instanceShape;
    }

    public void setInstanceShape(final URI instanceShape) {
        this.instanceShape = instanceShape;
    }
    
    
    // core related
    
   @OslcDescription("The entity that most recently modified the subject resource.")
   @OslcName("modifiedBy")
   @OslcPropertyDefinition("http://open-services.net/ns/core#modifiedBy")
   @OslcReadOnly(true)
   @OslcRange("http://xmlns.com/foaf/0.1/Person")
   @OslcTitle("ModifiedBy")
   public URI[] getModifiedBy() {
      // ResourceFields.get turns the set of modifier URIs into an array, the same way as for
      // contributors and creators.
      return ResourceFields.get(this.modifiedBy, URI.class);
   }

   public void setModifiedBy(URI[] modifiedBy) {
      this.modifiedBy = ResourceFields.set(this.modifiedBy, modifiedBy);
   }

   public void addModifiedBy(URI modifiedBy) {
      this.modifiedBy = ResourceFields.add(this.modifiedBy, modifiedBy);
   }  
    
   /**
    * A component may name several service providers. getServiceProviders and the deprecated
    * getServiceProvider both read this set.
    */
   @OslcDescription("The scope of a resource is a URI for the resource's OSLC Service Provider.")
   @OslcPropertyDefinition("http://open-services.net/ns/core#serviceProvider")
   @OslcName("serviceProvider")
   @OslcRange("http://open-services.net/ns/core#ServiceProvider")
   @OslcReadOnly(true)
   @OslcOccurs(Occurs.ZeroOrMany)
   @OslcTitle("Service Provider")
   @OslcValueType(ValueType.Resource)
   public URI[] getServiceProviders() {
      return ResourceFields.get(this.serviceProviders, URI.class);
   }

   public void setServiceProviders(final URI[] serviceProviders) {
      this.serviceProviders = ResourceFields.set(this.serviceProviders, serviceProviders);
   }

   public void addServiceProvider(final URI serviceProvider) {
      this.serviceProviders = ResourceFields.add(this.serviceProviders, serviceProvider);
   }

   /**
    * Returns the provider that the set's iterator yields first, or null when the field is null or
    * empty. With several providers the result depends on the set's iteration order, so a set of A
    * and B may return either one.
    */
   @Deprecated(since = "1.9.0", forRemoval = false)
   public URI getServiceProvider() {
      return this.serviceProviders == null ? null : this.serviceProviders.stream().findFirst().orElse(null);
   }

   /**
    * A null argument passes a null array to setServiceProviders. Any other value is wrapped in a
    * one-element array, so what happens to the existing providers follows setServiceProviders.
    */
   @Deprecated(since = "1.9.0", forRemoval = false)
   public void setServiceProvider(URI serviceProvider) {
      setServiceProviders(serviceProvider == null ? null : new URI[] { serviceProvider });
   }
   
   /**
    * The short id is a plain string and, unlike identifier, is not marked read-only. The setter's
    * parameter has a different name but writes the same shortId field.
    */
   @OslcDescription("Short id identifying a resource.")
   @OslcPropertyDefinition("http://open-services.net/ns/core#shortId")
   @OslcTitle("Short ID")
   @OslcOccurs(Occurs.ZeroOrOne)
   @OslcValueType(ValueType.String)
   public String getShortId() {
       return this.shortId;
   }

   public void setShortId(String shortIdentifier) {
       this.shortId = shortIdentifier;
   }

   /**
    * Like title, the short title is XMLLiteral, so it can carry XHTML markup.
    */
   @OslcDescription("Short name identifying a resource, often used as an abbreviated identifier for presentation to end-users.")
   @OslcPropertyDefinition("http://open-services.net/ns/core#shortTitle")
   @OslcTitle("Short Title")
   @OslcOccurs(Occurs.ZeroOrOne)
   @OslcValueType(ValueType.XMLLiteral)
   public String getShortTitle() {
       return this.shortTitle;
   }

   public void setShortTitle(String shortTitle) {
       this.shortTitle = shortTitle;
   }    

}
