package com.dorlenex.oslc.app.jazz.model;

import java.net.URI;
import java.util.Objects;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRange;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.OslcConstants;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

/**
 * Serialized as jp:link, one entry of {@link ProjectAreaAssociations}: the association of a project
 * area with a service provider of another application, for one association type. The link type holds
 * the association type identifier (for example the URI of a Jazz link type); the service provider is
 * embedded with the few properties kept for it (about, title, details).
 */
@OslcNamespace(JazzProcess.NAMESPACE_URI)
@OslcResourceShape(title = "Project Area Association", describes = JazzProcess.TYPE_LINK)
@OslcName("link")
public class ProjectAreaAssociation extends AbstractResource {

    private String identifier;
    private String linkType;
    private ServiceProvider serviceProvider;

    public ProjectAreaAssociation() {
    }

    public ProjectAreaAssociation(String linkType, ServiceProvider serviceProvider) {
        this.linkType = linkType;
        this.serviceProvider = serviceProvider;
    }

    /**
     * Assigned by the association store when the association is added; null before.
     */
    @OslcDescription("A unique identifier for a resource. Assigned by the service provider when a resource is created. Not intended for end-user display.")
    @OslcPropertyDefinition(OslcConstants.DCTERMS_NAMESPACE + "identifier")
    @OslcTitle("Identifier")
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * The local name contains a hyphen, like the property URI.
     */
    @OslcPropertyDefinition(JazzProcess.PROPERTY_LINK_TYPE)
    @OslcName("link-type")
    @OslcTitle("Link Type")
    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    /**
     * The associated service provider, embedded so that its title and details travel with the
     * association.
     */
    @OslcPropertyDefinition(JazzProcess.PROPERTY_URL)
    @OslcName("url")
    @OslcRange(OslcConstants.TYPE_SERVICE_PROVIDER)
    @OslcRepresentation(Representation.Inline)
    @OslcTitle("Service Provider")
    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    public void setServiceProvider(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    /**
     * Associations are equal when they have the same identifier, link type and service provider
     * URI, so a set of associations keeps one of each.
     */
    @Override
    public int hashCode() {
        return Objects.hash(identifier, linkType, getServiceProviderUri());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProjectAreaAssociation other)) {
            return false;
        }
        return Objects.equals(identifier, other.identifier) && Objects.equals(linkType, other.linkType)
                && Objects.equals(getServiceProviderUri(), other.getServiceProviderUri());
    }

    private URI getServiceProviderUri() {
        return (serviceProvider == null) ? null : serviceProvider.getAbout();
    }
}
