/*
 * Caches resource descriptors by resource URI and parsed resource shapes by shape URI, behind one
 * lazily created shared instance. update builds a descriptor from a fetched RDF model by finding
 * the first usable oslc:instanceShape and loading that shape through
 * GetResourceShapeWithAllowedValues. That request also parses the shape body a second time as RDF
 * to collect display labels for oslc:allowedValue and oslc:allowedValues entries into a
 * ResourceShapeInfo. Resolving those labels calls back into the same singleton's
 * getResourceDescriptor, so loading one shape can fetch and cache other descriptors. invalidate
 * drops only descriptors, while invalidateAll clears both caches.
 */
package com.dorlenex.oslc.core.process.internal.requests;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.requests.GetResourceShape;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.client.requests.cache.ResourceCache;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;
import com.dorlenex.oslc.core.process.model.ResourceDescriptor;
import com.dorlenex.oslc.core.provider.jena.JenaIO;
import com.dorlenex.oslc.core.rdf.ExtendedIterator;
import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.Property;
import com.dorlenex.oslc.core.rdf.RDFNode;
import com.dorlenex.oslc.core.rdf.Resource;
import com.dorlenex.oslc.core.rdf.Statement;
import com.dorlenex.oslc.core.rdf.jena.JenaProvider;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.domain.config.ConfigContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.ResourceShape;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache of resource descriptors.
 * <p>
 * This is a global cache shared through a single instance.
 * </p>
 */
public class ResourceDescriptorCache implements ResourceCache<URI> {
	
    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceDescriptorCache.class);
	
	/**
	 * Kept as a URI as well as a Property because ResourceDescriptor.getPropertyValues takes the
	 * property as a URI when reading an allowed-values container.
	 */
	private static final URI ALLOWED_VALUE_PROPERTY_URI = URI.create("http://open-services.net/ns/core#allowedValue");
	private static final Property ALLOWED_VALUE_PROPERTY = JenaProvider.resources().createProperty(ALLOWED_VALUE_PROPERTY_URI.toString());
	private static final Property ALLOWED_VALUES_PROPERTY = JenaProvider.resources().createProperty("http://open-services.net/ns/core#allowedValues");
	private static final Property INSTANCE_SHAPE_PROPERTY = JenaProvider.resources().createProperty("http://open-services.net/ns/core#instanceShape");
	private static final Property PROPERTY_DEFINITION_PROPERTY = JenaProvider.resources().createProperty("http://open-services.net/ns/core#propertyDefinition");

	/**
	 * Created on the first getInstance call; the synchronized method makes the null check and the
	 * assignment one step, so only one instance is ever built.
	 */
	private static ResourceDescriptorCache instance;
	
	public static synchronized ResourceDescriptorCache getInstance() {
		if (instance == null) {
			instance = new ResourceDescriptorCache();
		}
		return instance;
	}

    /**
     * Keyed by the resource URI exactly as passed to update or getResourceDescriptor, with no
     * configuration context applied to the key.
     */
    private final Cache<URI, ResourceDescriptor> descriptors;
    /**
     * Keyed by shape URI; from update the key already carries the resource's configuration
     * context, from getAllowedValues it is the URI the caller passed.
     */
    private final Cache<URI, ResourceShapeInfo> shapes;

    private ResourceDescriptorCache() {
        this.descriptors = Caches.resourceDescriptor();
        this.shapes = Caches.resourceShape();
    }

    /**
     * The info object is filled by the request's createResponse as a side effect of call(), and
     * the return value of call() is ignored. If call() throws, put is never reached and nothing is
     * cached. If only the allowed-value parsing fails, that failure is logged, and the shape is
     * still cached with whatever allowed values were collected.
     */
    private ResourceShapeInfo getResourceShapeInfo(OslcClient client, URI shapeURI) {
        ResourceShapeInfo info = shapes.getIfPresent(shapeURI);
        if (info == null) {
            info = new ResourceShapeInfo();
            new GetResourceShapeWithAllowedValues(client, shapeURI, info).call();
            shapes.put(shapeURI, info);
        }
        return info;
    }

    private ResourceShape getResourceShape(OslcClient client, URI shapeURI) {
        return getResourceShapeInfo(client, shapeURI).shape;
    }

    /**
     * Returns the first oslc:instanceShape value that is a URI resource and not ignored, with the
     * resource's configuration context applied. Empty when there is no such value.
     */
    private Optional<URI> getInstanceShapeUri(Resource resource, URI resourceUri, ConfigContext context) {
        ExtendedIterator<Statement> statementIt = resource.listProperties(INSTANCE_SHAPE_PROPERTY);
        if (!statementIt.hasNext()) {
            LOGGER.debug("No oslc:instanceShape property found for resource {}", resourceUri);
            return Optional.empty();
        }

        // Holds the last statement examined, so that the warning after the loop can show it.
        Statement statement = null;
        while (statementIt.hasNext()) {
            statement = statementIt.next();
            RDFNode node = statement.getObject();
            if (node.isURIResource()) {
                String uri = node.asResource().getURI();
                // A shape URI containing this path is skipped, and the loop goes on, so a later
                // oslc:instanceShape value can still be chosen.
                if (uri.contains("/cm/resourceShape/WindchillChangeObject")) {
                    LOGGER.debug("Ignored oslc:instanceShape: {}", uri);
                } else {
                    // Applying the resource's configuration context means the shape is fetched and
                    // cached in the same context as the resource.
                    return Optional.of(context.apply(URI.create(uri)));
                }
            }
        }

        // Reached when no value qualified; statement is then the last one iterated, whether it was
        // a non-URI node or an ignored URI.
        if (statement != null) {
            LOGGER.warn("oslc:instanceShape property found but value is not a URI: {}", statement.getObject());
        }
        return Optional.empty();
    }

    /**
     * Put the provided model in the cache.
     *
     * @param uri   the URI of the resource
     * @param model the model to be cached
     * @param client the client to use to GET resource shape if necessary
     * @return the resource descriptor build from the model
     */
    public ResourceDescriptor update(URI uri, Model model, OslcClient client) {
        // The context comes from the resource URI and is passed to both the shape lookup and the
        // descriptor.
        ConfigContext context = ConfigContext.from(uri);
        Resource resource = ResourceDescriptor.getResource(uri, model);
        Optional<URI> instanceShapeURI = getInstanceShapeUri(resource, uri, context);
        // With no usable instance shape, the descriptor is still built and cached, with a null
        // shape.
        ResourceShape resourceShape = instanceShapeURI.isPresent() ? getResourceShape(client, instanceShapeURI.get()) : null;
        ResourceDescriptor descriptor = new ResourceDescriptor(resource, resourceShape, context);
        // Replaces any existing entry unconditionally, so calling update with a freshly fetched
        // model refreshes the cached descriptor.
        descriptors.put(uri, descriptor);
        return descriptor;
    }

    /**
     * Retrieves a resource descriptor from the cache if present, loading and caching it otherwise.
     *
     * @param client the {@link OslcClient} used to retrieve the descriptor (if not present) and the allowed values, the complementary information
     * @param uri    the URI of the resource
     * @return a resource descriptor
     */
    public ResourceDescriptor getResourceDescriptor(OslcClient client, URI uri) {
        ResourceDescriptor descriptor = descriptors.getIfPresent(uri);
        if (descriptor == null) {
            // On a miss the model is fetched with a GET and routed through update, which both
            // stores and returns the new descriptor.
            descriptor = update(uri, new GetResourceModel(client, uri).get(), client);
        }
        return descriptor;
    }

    /**
     * Get the allowed values from the shape associated to a resource for the given property.
     * <p>
     * The returned values may contain more information than the allowed values defined in the shape. Such information is available only if, in addition to a shape, the {@link OslcClient} can provide complementary information for the given shape.
     * </p>
     *
     * @param resourceShape     the URI of the shape of a resource
     * @param propertyUri       the URI of the property
     * @param client the {@link OslcClient} used to get the allowed values, the complementary information
     * @return the allowed values (never <code>null</code>, possibly empty)
     */
    public Collection<String> getAllowedValues(URI resourceShape, URI propertyUri, OslcClient client) {
        // Loads and caches the shape on first use. The property URI must equal an
        // oslc:propertyDefinition URI found in the shape; otherwise the result is an empty list.
        return getResourceShapeInfo(client, resourceShape).getPropertyAllowedValues(propertyUri);
    }

    /**
     * Get the value of an allowed value defined in the given resource shape.
     *
     * @param resourceShapeUri the URI of the resource shape
     * @param allowedValueUri  the URI of the allowed value
     * @param client           the {@link OslcClient} used to get the allowed value, the complementary information
     * @return the value, or the allowed value URI as a string if the allowed value is unknown
     */
    public String getAllowedValue(URI resourceShapeUri, URI allowedValueUri, OslcClient client) {
        // Entries are keyed by allowed-value URIs with the shape's configuration context applied,
        // so a URI in another form misses and comes back as its own string.
        return getResourceShapeInfo(client, resourceShapeUri).getAllowedValue(allowedValueUri);
    }

    @Override
    public void invalidate(URI resourceUri) {
        // Cached shapes and their allowed values are kept here; only invalidateAll drops them.
        descriptors.invalidate(resourceUri);
    }

    public void invalidateAll() {
        descriptors.invalidateAll();
        shapes.invalidateAll();
    }

    /**
     * Mutable holder filled during one shape load. allowedValues maps each context-applied
     * allowed-value URI to its display string and is shared by all properties of the shape, so
     * each URI is resolved at most once per shape.
     */
    private static class ResourceShapeInfo {

        private ResourceShape shape;
        private final Map<URI, Collection<Link>> propertyToAllowedValues = new HashMap<>();
        private final Map<URI, String> allowedValues = new HashMap<>();

        private Collection<String> getPropertyAllowedValues(URI propertyDefinition) {
            Collection<Link> links = propertyToAllowedValues.get(propertyDefinition);

            if (links == null) {
                return Collections.emptyList();
            }

            // Collecting into a set merges equal labels, so two links with different URIs but the
            // same label "Open" give a single "Open". Literal allowed values were stored as links
            // whose label is the literal text.
            return links.stream()
                    .map(v -> v.getLabel())
                    .collect(Collectors.toSet());
        }

        private String getAllowedValue(URI allowedValueUri) {
            String value = allowedValues.get(allowedValueUri);
            if (value == null) {
                return allowedValueUri.toString();
            }
            return value;
        }

        /**
         * A new list is only stored by the put at the end, which is why put runs even when nothing
         * was added.
         */
        private void addAllowedValue(URI propertyDefinition, Link link) {
            Collection<Link> links = propertyToAllowedValues.get(propertyDefinition);
            if (links == null) {
                links = new ArrayList<>();
            }

            // skip links already cached with the same value and label
            boolean equal = links.stream().anyMatch(value
                    -> Objects.equals(link.getValue(), value.getValue())
                    && Objects.equals(link.getLabel(), value.getLabel()));

            if (!equal) {
                links.add(link);
                LOGGER.debug("Added new cached allowed value '{}' for property {}", link, propertyDefinition);
            }
            propertyToAllowedValues.put(propertyDefinition, links);
        }
    }

    /**
     * Extends the shape request so that the same response body yields both the ResourceShape and
     * the allowed-value labels.
     */
    private static class GetResourceShapeWithAllowedValues extends GetResourceShape {

        private final ConfigContext configContext;
        private final URI appContext;
        private final ResourceShapeInfo shapeInfo;

        GetResourceShapeWithAllowedValues(OslcClient client, URI shapeUri, ResourceShapeInfo shapeInfo) {
            super(client, shapeUri);
            // Both are derived from the shape URI. The configuration context is applied to
            // allowed-value, container and range URIs, and the application context limits which of
            // those URIs get dereferenced.
            configContext = ConfigContext.from(shapeUri);
            appContext = Uris.getContext(shapeUri);
            this.shapeInfo = shapeInfo;
        }

        @Override
        @SneakyThrows
        protected ResourceResponse<ResourceShape> createResponse(OslcResource client, ClientResponse response) {
            byte[] content = null;
            ResourceResponse<ResourceShape> resourceResponse = null;
            // The body is read fully into memory because a stream can be read only once, and it is
            // parsed twice: by the superclass and by JenaIO below.
            try (InputStream body = response.getEntity(InputStream.class)) {
                content = body.readAllBytes();
                // Replaces the consumed entity with a fresh stream over the same bytes, so that
                // super.createResponse can parse it.
                response.setEntity(new ByteArrayInputStream(content));
                resourceResponse = super.createResponse(client, response);
                // Set before the allowed values are computed, because resolveValue falls back on
                // this shape's property ranges.
                this.shapeInfo.shape = resourceResponse.getEntity();
            } catch (IOException e) {
                String message = "An error occurred while reading resource shape: " + getUri();
                throw new ClientRuntimeException(message, e);
            } finally {
                // Runs on success and on failure, so the response is always released.
                response.consumeContent();
            }

            // Any IOException has already been rethrown above, so content is non-null here.
            // Runtime failures in this step are only logged, so the shape response is still
            // returned and cached.
            try {
                Model model = JenaIO.read(new ByteArrayInputStream(content), Optional.empty());
                refreshAllowedValuesCache(model);
            } catch (RuntimeException e) {
                LOGGER.error("Failed to resolve allowed values of ResourceShape {}", getUri(), e);
            }

            return resourceResponse;
        }

        private void refreshAllowedValuesCache(Model model) {
            LOGGER.debug("Refreshing cache with allowed values of properties in resource shape {}", getUri());
            // Runs the per-statement oslc:allowedValue pass first and the oslc:allowedValues
            // containers second. Labels resolved in the first pass are reused by the second
            // through shapeInfo.allowedValues.
            computeAllowedValueProperties(model);
            computeAllowedValuesProperties(model);
        }

        /*
         * Distributed definition of allowed value
         */
        private void computeAllowedValueProperties(Model model) {
            // Walks every oslc:allowedValue statement in the whole shape document, whatever its
            // subject.
            ExtendedIterator<Statement> it = model.listStatements(null, ALLOWED_VALUE_PROPERTY, null);
            while (it.hasNext()) {
                Statement statement = it.next();
                RDFNode allowedValueObj = statement.getObject();
                Set<URI> propertyUris = getPropertyDefinitions(model, statement);
                for (URI propertyUri : propertyUris) {
                    // A literal is used directly as the label with no link target. A URI resource
                    // is resolved to a display label, and a blank node is skipped.
                    if (allowedValueObj.isLiteral()) {
                        shapeInfo.addAllowedValue(propertyUri, new Link(null, allowedValueObj.asLiteral().getLexicalForm()));
                    } else if (allowedValueObj.isURIResource()) {
                        Link value = resolveValue(URI.create(allowedValueObj.asResource().getURI()), propertyUri);
                        shapeInfo.addAllowedValue(propertyUri, value);
                    }
                }
            }
        }

        /*
         * Definition of the URI(s) of the allowed values in one location.
         */
        private void computeAllowedValuesProperties(Model model) {
            ExtendedIterator<Statement> it = model.listStatements(null, ALLOWED_VALUES_PROPERTY, null);
            while (it.hasNext()) {
                Statement statement = it.next();
                RDFNode allowedValuesObj = statement.getObject();
                // Only a container named by a URI can be fetched; blank or literal objects are
                // skipped.
                if (!allowedValuesObj.isURIResource()) {
                    continue;
                }

                URI allowedValuesUri = URI.create(allowedValuesObj.asResource().getURI());
                allowedValuesUri = configContext.apply(allowedValuesUri);
                // For example, a container in another application than the shape is skipped
                // without any request being made.
                if (!appContext.equals(Uris.getContext(allowedValuesUri))) {
                    // only allowed values within the same application as the shape are resolved
                    continue;
                }
                Set<URI> propertyUris = getPropertyDefinitions(model, statement);
                try {
                    // The container is fetched as a descriptor through the shared cache, and only
                    // its URI-valued oslc:allowedValue entries are used. An error here skips this
                    // container only, and the loop goes on.
                    ResourceDescriptor descriptor = ResourceDescriptorCache.getInstance().getResourceDescriptor(getClient(), allowedValuesUri);
                    List<Object> allowedValues = descriptor.getPropertyValues(ALLOWED_VALUE_PROPERTY_URI, Optional.empty());
                    for (Object allowedValue : allowedValues) {
                        if (allowedValue instanceof URI) {
                            URI allowedValueUri = (URI) allowedValue;
                            for (URI propertyUri : propertyUris) {
                                Link value = resolveValue(allowedValueUri, propertyUri);
                                shapeInfo.addAllowedValue(propertyUri, value);
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    LOGGER.warn("An error prevented finding allowed values of {}", allowedValuesUri, e);
                }
            }
        }

        /**
         * Finds the property definitions that an allowed-value statement belongs to. First the
         * statement subject's own oslc:propertyDefinition values are used; addAll returns false
         * only if that set was empty. In that case every resource pointing at the subject is
         * checked. Example: property P has propertyDefinition X and allowedValues A, and A has
         * allowedValue Y. For the statement (A, allowedValue, Y), A has no definition, so parent P
         * gives {X}.
         */
        private Set<URI> getPropertyDefinitions(Model model, Statement allowedValue) {
            Set<URI> propertyUris = new HashSet<>();
            Resource subject = allowedValue.getSubject();
            if (subject != null) {
                if (!propertyUris.addAll(getPropertyDefinitions(subject))) {
                    ExtendedIterator<Statement> extendedIterator = model.listStatements(null, null, subject);
                    while (extendedIterator.hasNext()) {
                        Statement stmt = extendedIterator.next();
                        Resource parent = stmt.getSubject();
                        propertyUris.addAll(getPropertyDefinitions(parent));
                    }
                }
            }
            return propertyUris;
        }

        /**
         * Only URI objects count; blank or literal propertyDefinition values are dropped.
         */
        private Set<URI> getPropertyDefinitions(Resource resource) {
            Set<URI> propertyUris = new HashSet<>();
            if (resource != null) {
                ExtendedIterator<Statement> extendedIterator = resource.listProperties(PROPERTY_DEFINITION_PROPERTY);
                while (extendedIterator.hasNext()) {
                    Statement stmt = extendedIterator.next();
                    RDFNode object = stmt.getObject();
                    if (object.isURIResource()) {
                        propertyUris.add(URI.create(object.asResource().getURI()));
                    }
                }
            }
            return propertyUris;
        }

        /**
         * Label lookup order: first this shape's cache, then the allowed value as described inside
         * the shape document, then the allowed value's own URI if it is in the shape's
         * application, otherwise the first same-application range of the property. Every result is
         * cached, including the fallback, so a URI is never looked up twice for the same shape.
         */
        private Link resolveValue(URI allowedValueUri, URI propertyUri) {
            String value;
            // Captured before the context is applied, so the fallback label is the URI as written
            // in the shape.
            String defaultValue = allowedValueUri.toString();

            allowedValueUri = configContext.apply(allowedValueUri);

            value = shapeInfo.allowedValues.get(allowedValueUri);
            if (value == null) {

                // Looks the allowed value up in the shape document itself, fetched as a descriptor
                // through the shared cache.
                value = getAllowedValue(getUri(), allowedValueUri);

                if (value == null) {
                    if (appContext.equals(Uris.getContext(allowedValueUri))) {
                        value = getAllowedValue(allowedValueUri, allowedValueUri);
                    } else if (shapeInfo.shape != null) {
                        org.eclipse.lyo.oslc4j.core.model.Property property = shapeInfo.shape.getProperty(propertyUri);
                        if (property != null) {
                            URI range = getRange(property);
                            value = getAllowedValue(range, allowedValueUri);
                        }
                    }
                }

                if (value == null) {
                    value = defaultValue;
                    LOGGER.debug("Unable to find a display value for '{}'", value);
                }

                shapeInfo.allowedValues.put(allowedValueUri, value);
            }
            LOGGER.debug("Allowed value '{}' will be displayed as '{}'", allowedValueUri, value);
            // The link target is the context-applied URI, while the label may be the unmodified
            // default.
            return new Link(allowedValueUri, value);
        }

        private URI getRange(org.eclipse.lyo.oslc4j.core.model.Property property) {
            URI[] ranges = property.getRange();
            // Returns the first range in the shape's application with the context applied. Ranges
            // outside the application are never dereferenced.
            if (ranges != null && ranges.length > 0) {
                for (URI range : ranges) {
                    if (appContext.equals(Uris.getContext(range))) {
                        LOGGER.debug("Trying to obtain allowed value from its property oslc:range: '{}'", range);
                        return configContext.apply(range);
                    }
                }
            }
            LOGGER.debug("No olsc:range found within the boundaries of the resource application for property '{}'", property.getPropertyDefinition());
            // A null range makes getAllowedValue return null, so resolveValue falls back to the
            // default label.
            return null;
        }

        /**
         * Queries the descriptor of resourceUri with allowedValueUri for dcterms:title, then
         * rdfs:label if that gives nothing, and takes the first value's string form. Errors are
         * logged and give null, so the caller can try its next source.
         */
        private String getAllowedValue(URI resourceUri, URI allowedValueUri) {
            String value = null;
            if (resourceUri != null) {
                try {
                    LOGGER.debug("Resolving allowed value {} on {}...", allowedValueUri, resourceUri);
                    ResourceDescriptor allowedValueDescriptor = ResourceDescriptorCache.getInstance().getResourceDescriptor(getClient(), resourceUri);
                    List<Object> values = allowedValueDescriptor.getPropertyValues(allowedValueUri, URI.create("http://purl.org/dc/terms/title"));
                    if (values.isEmpty()) {
                        LOGGER.debug("No luck with dcterms:title, trying rdfs:label...");
                        values = allowedValueDescriptor.getPropertyValues(allowedValueUri, URI.create("http://www.w3.org/2000/01/rdf-schema#label"));
                    }
                    if (!values.isEmpty()) {
                        value = values.get(0).toString();
                        LOGGER.debug("Allowed value found: {}", value);
                    }
                } catch (RuntimeException e) {
                    LOGGER.warn("An error prevented finding allowedValue {} on {}", allowedValueUri, resourceUri, e);
                }
            }
            return value;
        }
    }
}
