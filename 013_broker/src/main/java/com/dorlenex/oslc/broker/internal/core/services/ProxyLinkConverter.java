/*
 * Rewrites a resource's link targets, either into broker proxy links or back into their unproxied
 * form. The two instances, PROXIFIER and UNPROXIFIER, differ only in convert, and both delegate to
 * the broker's URIFactory. run walks every link type whose source range is the resource type,
 * finds the links whose target changes, and swaps them in the collection returned by
 * ResourceProperties.getLinks. The private constructor means only classes nested here can extend
 * it.
 */
package com.dorlenex.oslc.broker.internal.core.services;

import com.dorlenex.oslc.app.jazz.ccm.model.DeliverableLink;
import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.URIFactory;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.core.process.model.ResourceType;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.Link;

public abstract class ProxyLinkConverter {

    /**
     * Passes the artifact id, artifact type and link property along with the target to
     * URIFactory.getProxyLink.
     */
    public static final ProxyLinkConverter PROXIFIER = new ProxyLinkConverter() {
        @Override
        URI convert(URIFactory uriFactory, ResourceType artifactType, String artifactId, URI propertyDefinition, URI target) {
            return uriFactory.getProxyLink(artifactId, artifactType, propertyDefinition, target);
        }
    };
    
    /**
     * Ignores the artifact context and converts only the target, through
     * URIFactory.getUnproxyLink.
     */
    public static final ProxyLinkConverter UNPROXIFIER = new ProxyLinkConverter() {
        @Override
        URI convert(URIFactory uriFactory, ResourceType artifactType, String artifactId, URI propertyDefinition, URI target) {
            return uriFactory.getUnproxyLink(target);
        }
    };

    private ProxyLinkConverter() {
    }

    abstract URI convert(URIFactory uriFactory, ResourceType artifactType, String artifactId, URI propertyDefinition, URI target);

    /**
     * Visits only link types whose source range is this resource type, and skips those with no
     * links on the resource.
     */
    public void run(ResourceType resourceType, String artifactId, IExtendedResource resource) {
        for (LinkType linkType : LinkType.forSourceRange(resourceType.getURI())) {
            Collection<Link> links = ResourceProperties.getLinks(resource, linkType.getPropertyDefinition());
            if (!links.isEmpty()) {
                run(resourceType, artifactId, linkType, links);
            }
        }
    }

    /**
     * Changes are collected first and applied after the loop, because changing links while
     * iterating over it can make standard collections throw ConcurrentModificationException.
     */
    private void run(ResourceType resourceType, String artifactId, LinkType linkType, Collection<Link> links) {
        Collection<Link> linksToAdd = new ArrayList<>();
        Collection<Link> linksToRemove = new ArrayList<>();
        URIFactory uriFactory = Broker.getInstance().getURIFactory();
        for (Link link : links) {
            URI uri = link.getValue();
            URI convertedUri = convert(uriFactory, resourceType, artifactId, linkType.getPropertyDefinition(), uri);
            // When the converted URI equals the original, the existing Link object and its label
            // stay as they are.
            if (!convertedUri.equals(uri)) {
                linksToRemove.add(link);
                linksToAdd.add(cloneWithTarget(link, convertedUri));
            }
        }
        // Converted links are appended, so in an ordered collection they move after the links that
        // were left unchanged.
        links.removeAll(linksToRemove);
        links.addAll(linksToAdd);
    }

    private Link cloneWithTarget(Link originalLink, URI newValue) {
        // A DeliverableLink keeps its deliverables. Any other Link is rebuilt as a plain Link that
        // carries only the new target and the label.
        if (originalLink instanceof DeliverableLink deliverableLink) {
            Collection<URI> deliverables = Arrays.asList(deliverableLink.getDeliverables());
            return new DeliverableLink(newValue, originalLink.getLabel(), deliverables);
        } else {
            return new Link(newValue, originalLink.getLabel());
        }
    }

}
