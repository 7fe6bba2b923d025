/*
 * Looks up an RDF resource in a model by URI, trying looser matches in turn: the exact URI, then
 * the URI with its configuration context removed, then a scan of every URI subject and object in
 * the model. The first two lookups accept a resource only when it has at least one property. The
 * scan compares each distinct resource against the exact, context-free and query/fragment-stripped
 * forms of the URI.
 */
package com.dorlenex.oslc.core.process.internal.model;

import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.Resource;
import com.dorlenex.oslc.core.rdf.Statement;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.domain.config.model.OslcConfig;

import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceFinder {
	private static final Logger LOGGER = LoggerFactory.getLogger(ResourceFinder.class);
	
	public static Resource getResource(URI uri, Model model) {
		Resource resource = model.getResource(uri.toString());
		if (!isEmpty(resource)) {
			return resource;
		}
		// Stays null when the URI carries no configuration context, so in the scan a parameterized
		// resource can then only match the exact URI.
		URI unversionedUri = null;
		ConfigContext context = ConfigContext.from(uri);
		if (context.isPresent()) {
			unversionedUri = OslcConfig.removeContext(uri);
			Resource unversionedResource = model.getResource(unversionedUri.toString());
			if (!isEmpty(unversionedResource)) {
				return unversionedResource;
			}
		}
		URI unparameterizedUri = uri;
		if (uri.getQuery() != null || uri.getFragment() != null) {
			unparameterizedUri = UriBuilder.fromUri(uri).fragment(null).replaceQuery(null).build();
		}
		// Tracks resources already tested so each distinct subject or object is compared once,
		// even though it appears in many statements.
		Set<Resource> resources = new HashSet<>();
		Iterator<Statement> statements = model.listStatements();
		while (statements.hasNext()) {
			Statement statement = statements.next();
			// check if subject matches
			if (statement.getSubject().isURIResource()) {
				if (resources.add(statement.getSubject())) {
					if (resourceMatchesUris(statement.getSubject(), uri, unversionedUri, unparameterizedUri)) {
						return statement.getSubject();
					}
				}
			}
			// check if object matches
			if (statement.getObject().isURIResource()) {
				Resource object = statement.getObject().asResource();
				if (resources.add(object)) {
					if (resourceMatchesUris(object, uri, unversionedUri, unparameterizedUri)) {
						return object;
					}
				}
			}
		}
		// Nothing matched, so the property-less resource from the exact lookup is returned rather
		// than null.
		return resource;
	}
	
	private static boolean resourceMatchesUris(Resource resource, URI uri, URI unversionedUri, URI unparameterizedUri) {
		try {
			URI resourceUri = new URI(resource.getURI());
			if (resourceUri.getQuery() == null && resourceUri.getFragment() == null) {
				// non-parameterized resource, match only against unparameterized URI
				return resourceUri.equals(unparameterizedUri);
			} else {
				// parameterized resource, match against either the given URI or the unversioned one
				if (resourceUri.equals(uri) || resourceUri.equals(unversionedUri)) {
					return true;
				} else {
					return false;
				}
			}
		} catch (URISyntaxException e) {
			LOGGER.warn("Failed to parse a resource URI in the Jena model: {}", resource.getURI(), e);
			return false;
		}
	}
	
	/**
	 * Counts a resource as empty when the model holds no statements with it as subject.
	 */
	private static boolean isEmpty(Resource resource) {
		return !resource.listProperties().hasNext();
	}
	
	private ResourceFinder() {
		// do nothing
	}
	
}
