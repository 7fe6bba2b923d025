/*
 * Converts between JAX-RS entity streams and OSLC resource objects through Jena models. Reading
 * parses the stream in a language chosen from the media type and lets the registry's read notifier
 * see and replace the model. It then narrows the requested class to a registered binding from
 * rdf:type values, maps the model to objects, and can sort them so the likeliest comes first.
 * Writing builds a model from the objects under the write notifier and hands it to
 * RootServicesSerializer or a plain Jena writer. Both directions dispose their notifier in finally
 * and wrap failures with WebApplicationExceptionBuilder.
 */
package com.dorlenex.oslc.core.internal.provider.jena;

import com.dorlenex.oslc.core.internal.provider.ProviderBindingNotifier;
import com.dorlenex.oslc.core.internal.provider.ProviderBindingRegistry;
import com.dorlenex.oslc.core.internal.provider.ResponseInfoWrapper;
import com.dorlenex.oslc.core.internal.provider.WebApplicationExceptionBuilder;
import com.dorlenex.oslc.core.provider.jena.JenaIO;
import com.dorlenex.oslc.core.provider.jena.JenaModelHelper;
import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.Resource;
import com.dorlenex.oslc.core.rdf.Statement;
import com.dorlenex.oslc.core.rdf.jena.JenaProvider;
import com.dorlenex.oslc.core.util.MediaTypes;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.xml.datatype.DatatypeConfigurationException;

import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.exception.OslcCoreApplicationException;
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.eclipse.lyo.oslc4j.core.model.TypeFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Utils {

	private static final Logger LOGGER = LoggerFactory.getLogger(Utils.class);

	/**
	 * Parameters are ignored when matching; any other type gets RDF/XML-ABBREV, and so does
	 * RDF/XML when the system property org.eclipse.lyo.oslc4j.alwaysXMLAbbrev is exactly "true".
	 */
	private static String getSerializationLanguage(MediaType baseMediaType) {
		if (MediaTypes.equalsIgnoreParameters(OslcMediaType.TEXT_TURTLE_TYPE, baseMediaType)) {
			return "TURTLE";
		}
		if (MediaTypes.equalsIgnoreParameters(OslcMediaType.APPLICATION_JSON_LD_TYPE, baseMediaType)) {
			return "JSON-LD";
		}
		if (MediaTypes.equalsIgnoreParameters(OslcMediaType.APPLICATION_RDF_XML_TYPE, baseMediaType) && !"true".equals(System.getProperty("org.eclipse.lyo.oslc4j.alwaysXMLAbbrev"))) {
			return "RDF/XML";
		}
		// default
		return "RDF/XML-ABBREV";
	}

	/**
	 * Same as readAllFrom except that several results are sorted so the best candidate is at index
	 * 0.
	 */
	static Object[] readFirstFrom(Class<?> type, MediaType mediaType, InputStream inputStream, Function<Exception, Response> errorResponseProvider) {
		return readFrom(type, mediaType, inputStream, errorResponseProvider, true /*readFirst*/);
	}

	static Object[] readAllFrom(Class<?> type, MediaType mediaType, InputStream inputStream, Function<Exception, Response> errorResponseProvider) {
		return readFrom(type, mediaType, inputStream, errorResponseProvider, false /*readFirst*/);
	}

	private static Object[] readFrom(Class<?> type, MediaType mediaType, InputStream inputStream, Function<Exception, Response> errorResponseProvider, boolean readFirst) {
		ProviderBindingNotifier notifier = ProviderBindingRegistry.getInstance().createJenaReadNotifier();
		try {
			Model model = readModel(mediaType, inputStream);
			// Both notifier calls may return a different model, which replaces the current one for
			// every later step.
			model = (Model) notifier.bindingStarted(model, null);
			// Refinement is skipped unless the registry has bindings for the requested class, so
			// such a class is mapped exactly as given.
			if (ProviderBindingRegistry.getInstance().hasBindings(type)) {
				type = refineType(model, type);
			}
			Object[] objects = JenaModelHelper.fromJenaModel(model, type);
			model = (Model) notifier.bindingCompleted(model, objects);

			// check if a JFS error was returned
			if (objects.length == 0 && org.eclipse.lyo.oslc4j.core.model.Error.class.isAssignableFrom(type)) {
				objects = new JfsOslcErrorConverter().readFrom(type, model);
			}
			// make sure that the first returned element is the most probable candidate
			if (readFirst && objects.length > 1) {
				// Order comes from ResourceComparator over the model; a single object needs no
				// sorting.
				Arrays.sort(objects, new ResourceComparator(model));
			}
			return objects;
		} catch (RuntimeException | IllegalAccessException | InstantiationException | InvocationTargetException | NoSuchMethodException | DatatypeConfigurationException | OslcCoreApplicationException | URISyntaxException e) {
			// Checked and runtime failures alike become the exception built from
			// errorResponseProvider; the notifier is still disposed afterwards.
			throw WebApplicationExceptionBuilder.create(errorResponseProvider, e).build();
		} finally {
			notifier.dispose();
		}
	}

	/**
	 * Only Turtle and JSON-LD are mapped; a null or any other media type passes an empty language
	 * to JenaIO.read.
	 */
	private static Model readModel(MediaType mediaType, InputStream inputStream) {
		// try to find the lang from the media type
		Optional<String> lang = Optional.empty();
		if (mediaType != null) {
			if (MediaTypes.equalsIgnoreParameters(OslcMediaType.TEXT_TURTLE_TYPE, mediaType)) {
				lang = Optional.of("TURTLE");
			} else if (MediaTypes.equalsIgnoreParameters(OslcMediaType.APPLICATION_JSON_LD_TYPE, mediaType)) {
				lang = Optional.of("JSON-LD");
			}
		}
		return JenaIO.read(inputStream, lang);
	}

	private static Class<?> refineType(Model model, Class<?> defaultType) {
		if (Modifier.isAbstract(defaultType.getModifiers())) {
			List<Resource> resources = listResourcesWithRdfType(model); // slow but ok for abstract types
			return refineType(model, filterUriResources(resources), defaultType);
		} else {
			// first try if one of the root resources is of the given type
			if (defaultType.getAnnotation(OslcResourceShape.class) != null) {
				String qualifiedName = TypeFactory.getQualifiedName(defaultType);
				List<Resource> resources = model.listSubjectsWithProperty(JenaProvider.resources().RDF_TYPE(), model.getResource(qualifiedName)).toList();
				return refineType(model, filterUriResources(resources), defaultType);
			} else {
				// if no OSLC type is declared, assume the provided type to be correct
				return defaultType;
			}
		}
	}

	private static List<Resource> listResourcesWithRdfType(Model model) {
		// 1st pass: list only resources with explicit rdf:type
		// (Model.hasProperty or Model.listStatements() add implicit properties)
		List<Resource> result = new ArrayList<>();
		Iterator<Resource> i = model.listSubjectsWithProperty(JenaProvider.resources().RDF_TYPE());
		while (i.hasNext()) {
			Resource resource = i.next();
			// 2nd pass: include only resources with true rdf:type, not
			// rdf:type in rdf:Statement elements
			if (hasRdfType(resource)) {
				result.add(resource);
			}
		}
		return result;
	}

	/**
	 * True as soon as one rdf:type value is not rdf:Statement, so a resource typed both
	 * rdf:Statement and something else still counts.
	 */
	private static boolean hasRdfType(Resource resource) {
		Iterator<Statement> i = resource.listProperties(JenaProvider.resources().RDF_TYPE());
		while (i.hasNext()) {
			Statement statement = i.next();
			if (!JenaProvider.resources().RDF_STATEMENT().getURI().equals(statement.getObject().asResource().getURI())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops blank nodes, so anonymous nested resources never decide the class.
	 */
	private static List<Resource> filterUriResources(List<Resource> resources) {
		List<Resource> result = new ArrayList<>();
		for (Resource resource : resources) {
			if (resource.isURIResource()) {
				result.add(resource);
			}
		}
		return result;
	}

	/**
	 * Example: for candidates A, B and C where B and C are objects of A's properties, only A is a
	 * root, so A's rdf:type values pick the class. With two roots or none, the first candidate in
	 * list order is used; with no candidates defaultType stays.
	 */
	private static Class<?> refineType(Model model, List<Resource> resources, Class<?> defaultType) {
		// only one resource instance with the requested type ? -> return this resource type class
		if (resources.size() == 1) {
			return refineType(resources.get(0), defaultType);
		}

		// if many resources, only one of them may actually be at the root of the resource tree
		// (if multiple roots, we don't know which one should be used, so keep as is)
		List<Resource> rootResources = new ArrayList<>();
		for (Resource resource : resources) {
			if (isRootResource(model, resource)) {
				rootResources.add(resource);
			}
		}
		if (rootResources.size() == 1) {
			return refineType(rootResources.get(0), defaultType);
		}

		// many candidates, but we cannot select one ? just pick any one ? -> return this resource class(?)
		if (!resources.isEmpty()) {
			return refineType(resources.get(0), defaultType);
		}

		// if resource type cannot be identified, assume the provided one to be correct
		return defaultType;
	}

	/**
	 * A resource is a root when no statement has it as object, except as rdf:subject of a
	 * reification statement; e.g. being the value of another resource's property makes it a
	 * non-root.
	 */
	private static boolean isRootResource(Model model, Resource resource) {
		Iterator<Statement> i = model.listStatements(null, null, resource);
		while (i.hasNext()) {
			Statement statement = i.next();
			if (!"http://www.w3.org/1999/02/22-rdf-syntax-ns#subject".equals(statement.getPredicate().getURI())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Collects every rdf:type URI of the resource and lets the binding registry pick a class from
	 * them, with defaultType passed along.
	 */
	private static Class<?> refineType(Resource resource, Class<?> defaultType) {
		Collection<String> resourceTypes = new ArrayList<>();
		Iterator<Statement> properties = resource.listProperties(JenaProvider.resources().RDF_TYPE());
		while (properties.hasNext()) {
			resourceTypes.add(properties.next().getResource().getURI());
		}
		return ProviderBindingRegistry.getInstance().getBinding(resourceTypes, defaultType);
	}

	static void writeTo(Object[] objects, MediaType baseMediaType, ResponseInfoWrapper info, OutputStream outputStream, Function<Exception, Response> errorResponseProvider) {
		ProviderBindingNotifier notifier = ProviderBindingRegistry.getInstance().createJenaWriteNotifier();
		try {
			notifier.bindingStarted(null, objects);
			// Must run before createJenaModel: it marks the RootServices catalog URIs on the
			// objects, and writeRootServices later strips those marked URIs from the text.
			boolean isRootServices = RootServicesSerializer.isRootServices(objects);
			// Response info properties are passed only when response info exists, otherwise null.
			Model model = JenaModelHelper.createJenaModel(info.getDescriptionURI(), info.getResponseInfoURI(), info.getResponseInfo(), objects, info.getResponseInfo() == null ? null : info.getResponseInfo().properties());
			model = (Model) notifier.bindingCompleted(model, objects);

			if (isRootServices) {
				// RootServices output is rewritten RDF/XML-ABBREV, whatever baseMediaType asks
				// for.
				RootServicesSerializer.writeRootServices(objects, outputStream, model);
			} else {
				writeModel(model, baseMediaType, outputStream);
			}
		} catch (RuntimeException | IllegalAccessException | InvocationTargetException | DatatypeConfigurationException | OslcCoreApplicationException | IOException e) {
			// A request aborted on the client side is only logged at trace level and the method
			// returns normally; other failures are rethrown as the built exception.
			if (WebApplicationExceptionBuilder.isClientRequestAborted(e)) {
				LOGGER.trace("Ignoring exception for an HTTP request that was aborted on client side", e);
				return;
			} else {
				throw WebApplicationExceptionBuilder.create(errorResponseProvider, e).build();
			}
		} finally {
			notifier.dispose();
		}
	}

	private static void writeModel(Model model, MediaType baseMediaType, OutputStream outputStream) {
		String serializationLanguage = getSerializationLanguage(baseMediaType);
		JenaIO.write(model, outputStream, Optional.of(serializationLanguage));
	}

	private Utils() {
	}

}
