package com.dorlenex.oslc.client.requests;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.core.model.ResourceProperties;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.eclipse.lyo.oslc4j.core.model.Preview;

/**
 * This class fetch an oslc4j {@link Compact} from an URL.
 */
public class GetCompact extends GetResource<Compact> {

	/**
	 * 	Constructor
	 *  
	 * @param client the client to use to get the content
	 * @param uri the resource URI to get the content from
	 */
	public GetCompact(OslcClient client, URI uri) {
		// Compact XML is requested instead of the RDF/XML default of GetResource.
		super(client, uri, Compact.class, OslcMediaType.APPLICATION_X_OSLC_COMPACT_XML_TYPE);
	}

	/**
	 * If no document has been found on {@link Preview}, try to reify JenaModelHelper object (a blank node) as a
	 * plain {@link Preview} and then to normalize properties.
	 * 
	 * @param preview the preview to normalize.
	 * @return the normalized preview.
	 */
	private Preview getRealPreview(Preview preview) {
		// A missing preview passes through as null.
		if (preview == null) {
			return null;
		} else if (preview.getDocument() == null) {

			//
			// some preview properties can be built as blank nodes.
			//
			IExtendedResource nestedPreview = (IExtendedResource) ResourceProperties.getObject(preview, "http://open-services.net/ns/core#Preview");
			// The preview is only patched when its document is missing and a nested Preview node
			// exists. The document, hint height, hint width and initial height are copied from
			// that node.
			if (nestedPreview != null) {
				preview.setDocument(ResourceProperties.getURI(nestedPreview, "http://open-services.net/ns/core#document"));
				preview.setHintHeight(ResourceProperties.getString(nestedPreview, "http://open-services.net/ns/core#hintHeight"));
				preview.setHintWidth(ResourceProperties.getString(nestedPreview, "http://open-services.net/ns/core#hintWidth"));
				preview.setInitialHeight(ResourceProperties.getString(nestedPreview, "http://open-services.net/ns/core#initialHeight"));
			}
		}
		// The same instance is returned, modified in place.
		return preview;
	}

	/**
	 * If the compact resource was parsed by an RDF reader with support for jena reification, fix
	 * the object (it makes the resource hollow but fix some properties).
	 *
	 * @param compact the compact resource.
	 */
	private void normalizeCompactIfRequired(Compact compact) {
		// A null compact is tolerated so both callers can pass the entity as is.
		if (compact == null) {
			return;
		}
		
		compact.setSmallPreview(getRealPreview(compact.getSmallPreview()));
		compact.setLargePreview(getRealPreview(compact.getLargePreview()));
	}

	@Override
	protected ResourceResponse<Compact> createResponse(OslcResource resource, ClientResponse response) {
		ResourceResponse<Compact> compactResponse = super.createResponse(resource, response);
		// Normalization runs after the base conversion, on the already-built entity.
		normalizeCompactIfRequired(compactResponse.getEntity());
		return compactResponse;
	}
}
