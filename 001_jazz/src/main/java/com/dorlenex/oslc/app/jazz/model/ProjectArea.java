/*
 * Models a Jazz project area as an OSLC4J resource in the process namespace. Annotated getters
 * tell the Lyo serializer how to emit the title, archived state, description, access context and
 * inline service providers. The identifier is kept in the resource's extended properties under the
 * Dublin Core identifier name rather than in a field, so it is not part of the annotated shape.
 * The service provider list is read, extended and replaced through ResourceFields helpers.
 */
package com.dorlenex.oslc.app.jazz.model;

import com.dorlenex.oslc.core.model.Dcterms;
import com.dorlenex.oslc.core.model.ResourceFields;
import com.dorlenex.oslc.core.model.Resources;

import java.net.URI;
import java.util.List;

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
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace(JazzNetProcess.NAMESPACE_URI)
@OslcResourceShape(title = "Project Area Shape", describes = JazzNetProcess.TYPE_PROJECT_AREA)
public class ProjectArea extends AbstractResource {

    private String title;
    /**
     * Primitive, so a project area counts as unarchived until set otherwise and the value is never
     * absent.
     */
    private boolean archived;
    private String description;
    private List<ServiceProvider> serviceProviders;
    private URI accessContext;

    public String getIdentifier() {
        // The cast assumes whatever is stored under this name is a String; a value of another type
        // would throw ClassCastException here.
        return (String) Resources.getExtendedProperty(this, Dcterms.qname("http://purl.org/dc/terms/identifier"));
    }

    public void setIdentifier(String identifier) {
        // The setter and getter must build the same qualified name from the identifier URI, or a
        // value written here will not be found on read.
        Resources.setExtendedProperty(this, Dcterms.qname("http://purl.org/dc/terms/identifier"), identifier);
    }

    @OslcDescription("Title (reference: Dublin Core) or often a single line summary of the resource represented as rich text in XHTML content.")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcPropertyDefinition("http://purl.org/dc/terms/title")
    @OslcTitle("Title")
    @OslcValueType(ValueType.XMLLiteral)
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @OslcPropertyDefinition("http://open-services.net/ns/core#archived")
    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    @OslcDescription("Descriptive text (reference: Dublin Core) about resource represented as rich text in XHTML content.")
    @OslcPropertyDefinition("http://purl.org/dc/terms/description")
    @OslcTitle("Description")
    @OslcValueType(ValueType.XMLLiteral)
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Providers are serialized inline as local resources and flagged read-only in the shape, so
     * they appear nested inside the project area rather than as links.
     */
    @OslcDescription("Service providers")
    @OslcName("serviceProvider")
    @OslcPropertyDefinition("http://open-services.net/ns/core#serviceProvider")
    @OslcRange("http://open-services.net/ns/core#ServiceProvider")
    @OslcReadOnly
    @OslcValueType(ValueType.LocalResource)
    @OslcRepresentation(Representation.Inline)
    @OslcTitle("Service Providers")
    public ServiceProvider[] getServiceProviders() {
        return ResourceFields.get(serviceProviders, ServiceProvider.class);
    }

    public void addServiceProvider(ServiceProvider serviceProvider) {
        // The field starts null; the helper's returned list is assigned back rather than relying
        // on in-place mutation.
        serviceProviders = ResourceFields.add(serviceProviders, serviceProvider);
    }

    public void setServiceProviders(ServiceProvider[] serviceProviders) {
        this.serviceProviders = ResourceFields.set(this.serviceProviders, serviceProviders);
    }

    @OslcPropertyDefinition("http://open-services.net/ns/core/acc#accessContext")
    public URI getAccessContext() {
        return accessContext;
    }

    public void setAccessContext(URI accessContext) {
        this.accessContext = accessContext;
    }

}
