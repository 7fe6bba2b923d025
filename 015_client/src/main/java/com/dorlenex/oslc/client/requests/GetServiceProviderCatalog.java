package com.dorlenex.oslc.client.requests;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.ResponseConversionException;

import java.net.URI;
import java.util.Collection;

import org.eclipse.lyo.oslc4j.core.model.ServiceProviderCatalog;

/**
 * This class fetches a service provider catalog from an URL.
 */
public class GetServiceProviderCatalog extends GetResource<ServiceProviderCatalog> {

	/**
	 * 	Constructor
	 *  
	 * @param client the client to use to get the content
	 * @param uri the URI to get the content from
	 */
	public GetServiceProviderCatalog(OslcClient client, URI uri) {
		super(client, uri, ServiceProviderCatalog.class);
	}

	@Override
	protected ResourceResponse<ServiceProviderCatalog> createResponse(OslcResource resource, ClientResponse response) {
		// Null and empty results both raise a conversion error.
		Collection<ServiceProviderCatalog> catalogsList = response.getEntities(ServiceProviderCatalog.class);
		if (catalogsList == null || catalogsList.isEmpty()) {

			String message = "Could not get a ServiceProviderCatalog from " + getUri();
			throw new ResponseConversionException(message, getUri(), ServiceProviderCatalog.class);

		} else {

			// Some service provider catalogs have trouble to be parsed by RDF readers when describing
			// an empty catalog. For instance when requesting a QM catalog,
			// IBM QM returns both a root catalog and an empty one. RDF readers instantiate both of the
			// catalogs, which is dangerous since we rely on the first instance of the list to get
			// the service providers. We need here to be able to extract the correct catalog for
			// OSLC clients.

			ServiceProviderCatalog rootCatalog = null;
			for (ServiceProviderCatalog catalog : catalogsList) {
				// The first catalog, in list order, that lists any service provider or referenced
				// catalog is taken as the root.
				if (catalog.getServiceProviders().length != 0 || catalog.getReferencedServiceProviderCatalogs().length != 0) {
					rootCatalog = catalog;
					break;
				}
			}
			// When every catalog is empty, the first one is returned so the result is never null.
			if (rootCatalog == null) {
				// we get only empty catalog, give one as result to stay consistent
				rootCatalog = catalogsList.iterator().next();
			}
			return ResourceResponse.Factory.create(rootCatalog, response);
		}
	}

}
