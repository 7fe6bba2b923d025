package com.dorlenex.oslc.client.requests;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.ResponseConversionException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.model.Property;
import org.eclipse.lyo.oslc4j.core.model.ResourceShape;

/**
 * This class fetch an oslc4j {@link ResourceShape} from an URL.
 */
public class GetResourceShape extends GetResource<ResourceShape> {

	/**
	 *  Constructor
	 *  
	 * @param client the client to use to get the content
	 * @param uri the URI to get the content from
	 */
	public GetResourceShape(OslcClient client, URI uri) {
		super(client, uri, ResourceShape.class);
	}

	@Override
	protected ResourceResponse<ResourceShape> createResponse(OslcResource resource, ClientResponse response) {
		// This bypasses createResourceResponse, so the empty-body and RDF-error handling there
		// does not apply.
		Collection<ResourceShape> shapes = response.getEntities(ResourceShape.class);
		if (shapes.isEmpty()) {

			String message = "Could not get a ResourceShape from " + getUri();
			throw new ResponseConversionException(message, getUri(), ResourceShape.class);

		} else if (shapes.size() == 1) {

			return ResourceResponse.Factory.create(
				shapes.iterator().next(),
				response);

		} else {

			// Use case is to find out what shape has been asked to the server. For instance with
			// ".../shapes/1006" the expected target shape is {about=.../shapes/1006}. While
			// ".../resourceshapes" without fragment is ResourceShape for ldm:Artifact. Some RDF providers do not
			// pick the correct one from a collection that contains several ResourceShapes, then we try ourselves to find the correct one.

			shapes = new LinkedList<>(shapes);

			// remove all the ones that do not have the fragment
			for (Iterator<ResourceShape> i = shapes.iterator(); i.hasNext();) {
				// Keeps only shapes whose about fragment equals the request fragment. Without a
				// request fragment, only shapes without a fragment are kept; for example,
				// .../shapes/1006 drops .../shapes#x.
				ResourceShape shape = i.next();
				if (shape.getAbout() == null || !Objects.equals(getUri().getFragment(), shape.getAbout().getFragment())) {
					i.remove();
				}
			}

			if (shapes.isEmpty()) {
				String message = "Could not get a ResourceShape from " + getUri();
				throw new ResponseConversionException(message, getUri(), ResourceShape.class);
			}

			// Exactly one shape left means the match is unambiguous.
			if (shapes.size() == 1) {
				// one possible target shape, success
				return ResourceResponse.Factory.create(shapes.iterator().next(), response);
			}

			// remove all the secondary shapes
			Set<URI> secondaryShapeUris = new HashSet<>();
			// Shapes left after the filter always have a non-null about. A shape is secondary when
			// another shape refers to it through a range or valueShape; self-references are
			// ignored.
			for (ResourceShape shape : shapes) {
				for (Property property : shape.getProperties()) {
					for (URI range : property.getRange()) {
						if (!shape.getAbout().equals(range)) {
							secondaryShapeUris.add(range);
						}
					}
					if (property.getValueShape() != null && !shape.getAbout().equals(property.getValueShape())) {
						secondaryShapeUris.add(property.getValueShape());
					}
				}

			}
			Collection<ResourceShape> rootShapes = new ArrayList<>();
			for (ResourceShape shape : shapes) {
				// Root shapes are those no other remaining shape refers to.
				if (!secondaryShapeUris.contains(shape.getAbout())) {
					rootShapes.add(shape);
				}
			}

			// Exactly one root wins. Otherwise the first filtered shape is returned, in the order
			// getEntities produced.
			if (rootShapes.size() == 1) {
				// one possible target shape, success
				return ResourceResponse.Factory.create(rootShapes.iterator().next(), response);
			}

			// give up
			return ResourceResponse.Factory.create(shapes.iterator().next(), response);
		}
	}

}
