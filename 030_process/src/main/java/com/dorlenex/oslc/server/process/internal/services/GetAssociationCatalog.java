/*
 * Fetches a resource whose response must contain at least one ServiceProviderCatalog and reduces
 * it to a single root catalog. Each catalog is first copied into a trimmed form, keeping about,
 * domains, title, references and a trimmed form of each service provider. The root is the first
 * copy that has service providers or referenced catalogs, or else the first copy. All other
 * catalogs become links under an extended property on the root, and the root's own
 * referenced-catalog URIs are cleared.
 */
package com.dorlenex.oslc.server.process.internal.services;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.ResponseConversionException;
import com.dorlenex.oslc.client.requests.GetResource;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.core.model.OslcCore;
import com.dorlenex.oslc.core.model.Resources;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.eclipse.lyo.oslc4j.core.model.ServiceProviderCatalog;

/**
 * Retrieves the association catalog.
 */
public class GetAssociationCatalog extends GetResource<ServiceProviderCatalog> {

    /**
     * Creates a new instance.
     * @param client the client to use
     * @param uri the URI of the resource to retrieve
     */
    public GetAssociationCatalog(OslcClient client, URI uri) {
        super(client, uri, ServiceProviderCatalog.class);
    }

    @Override
    protected ResourceResponse<ServiceProviderCatalog> createResponse(OslcResource resource, ClientResponse response) {
        Collection<ServiceProviderCatalog> catalogsList = response.getEntities(ServiceProviderCatalog.class);
        // A null or empty entity collection ends the request with a conversion error, so later
        // steps can rely on there being at least one catalog.
        if ((catalogsList == null) || catalogsList.isEmpty()) {
            String message = "Could not get a ServiceProviderCatalog from " + getUri();
            throw new ResponseConversionException(message, getUri(), ServiceProviderCatalog.class);
        } else {
            // Stream.toList returns an unmodifiable list, so it is wrapped in an ArrayList to
            // allow the remove call further down.
            catalogsList = new ArrayList<>(catalogsList.stream().map(this::copy).toList());

            // find the root catalog (containing service providers or referenced catalogs)
            ServiceProviderCatalog rootCatalog = null;
            for (ServiceProviderCatalog catalog : catalogsList) {
                if (((catalog.getServiceProviders().length != 0) || (catalog.getReferencedServiceProviderCatalogs().length != 0))) {
                    rootCatalog = catalog;
                    break;
                }
            }
            if (rootCatalog == null) {
                // Cannot fail on an empty list because the check above rejects empty results.
                rootCatalog = catalogsList.iterator().next();
            }
            // The root is removed so it is not linked to itself. For example, with copies A
            // (empty), B (has providers) and C, B becomes the root and links to A and C.
            catalogsList.remove(rootCatalog);

            List<Link> nestedCatalogs = catalogsList.stream().map(nestedCatalog -> new Link(nestedCatalog.getAbout(), nestedCatalog.getTitle())).toList();
            // Each remaining catalog becomes a Link holding its about URI and its title.
            Resources.setExtendedProperty(rootCatalog, OslcCore.qname("http://open-services.net/ns/core#serviceProviderCatalog"), nestedCatalogs);

            // After this, the other catalogs appear on the root only through the extended property
            // set above.
            rootCatalog.setReferencedServiceProviderCatalogs(new URI[0]);

            return ResourceResponse.Factory.create(rootCatalog, response);
        }
    }

    private ServiceProviderCatalog copy(ServiceProviderCatalog catalog) {
        ServiceProviderCatalog copy = new ServiceProviderCatalog();
        copy.setAbout(catalog.getAbout());
        copy.setDomains(catalog.getDomains());
        copy.setTitle(catalog.getTitle());
        copy.setReferencedServiceProviderCatalogs(catalog.getReferencedServiceProviderCatalogs()); // keep the list of references
        for (ServiceProvider provider : catalog.getServiceProviders()) {
            copy.addServiceProvider(copy(provider)); // just keep the ServiceProvider about, identifier, title and details
        }
        return copy;
    }

    private ServiceProvider copy(ServiceProvider provider) {
        ServiceProvider copy = new ServiceProvider();
        copy.setAbout(provider.getAbout());
        copy.setIdentifier(provider.getIdentifier());
        copy.setTitle(provider.getTitle());
        copy.setDetails(provider.getDetails());
        return copy;
    }
}
