package com.dorlenex.oslc.core.process.model;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.process.internal.model.ResourceFinder;
import com.dorlenex.oslc.core.process.internal.requests.ResourceDescriptorCache;
import com.dorlenex.oslc.core.rdf.ExtendedIterator;
import com.dorlenex.oslc.core.rdf.Literal;
import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.RDFNode;
import com.dorlenex.oslc.core.rdf.Resource;
import com.dorlenex.oslc.core.rdf.Statement;
import com.dorlenex.oslc.core.rdf.jena.JenaProvider;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.model.Property;
import org.eclipse.lyo.oslc4j.core.model.ResourceShape;
import org.eclipse.lyo.oslc4j.core.model.ValueType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DocumentFragment;

/**
 * Descriptor of an OSLC resource. It gives access to the resource shape, if any, and to the (valued) properties
 * exposed as part of the OSLC resource.
 * <p>
 * The descriptor also allows getting the properties of resources for which no shape is available: a shape is derived from
 * the list of the properties available for the given resource.
 * 
 */
public class ResourceDescriptor {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceDescriptor.class);
    
    /**
     * Access a representation of the resource identified by the given URI.
     * 
     * @param resourceURI the URI of the resource to access (not a prefixed URI, it must be complete URI)
     * @param catalog a model to access the resource from
     * @return the resource to access
     */
    public static Resource getResource(URI resourceURI, Model catalog) {
        // The resource is returned even when it has no properties. That case is only logged at
        // debug level.
        Resource resource = ResourceFinder.getResource(resourceURI, catalog);
        if (!resource.listProperties().hasNext()) {
            LOGGER.debug("No properties were found for resource {}", resourceURI);
        }
        return resource;
    }

    private final Resource resource;
    private final ConfigContext context;
    private final Optional<ResourceShape> shape;
    private final Map<URI, Property> properties;

    /**
     * Constructor of resource descriptor having a resource shape and a configuration context.
     */
    public ResourceDescriptor(Resource resource, ResourceShape shape, ConfigContext context) {
        // Resource and context are required, while a null shape is allowed and is held as an empty
        // Optional.
        this.resource = Objects.requireNonNull(resource, "resource cannot be null");
        this.context = Objects.requireNonNull(context, "context cannot be null");
        this.shape = Optional.ofNullable(shape);
        if (shape == null) {
            // no shape, use no specific property (will get default ones)
            properties = Collections.emptyMap();
        }
        else {
            properties = new HashMap<>();
            // Keyed by property definition URI. If the shape lists a definition twice, the later
            // Property wins.
            Arrays.stream(shape.getProperties())
                    .forEach(property -> properties.put(property.getPropertyDefinition(), property));
        }
    }

    /**
     * @return the described resource.
     */
    public Resource getResource() {
        return resource;
    }

    public Optional<ResourceShape> getShape() {
        return shape;
    }

    /**
     * With no shape, a new shape is derived on each call and never stored, so callers get a
     * different instance each time.
     */
    public ResourceShape getOrCreateShape() {
        if (shape.isPresent()) {
            return shape.get();
        }
        else {
            ResourceShape derivedShape = new ResourceShape();
            ResourceProperties.setString(derivedShape, "http://purl.org/dc/terms/description", 
                    MessageFormat.format("Derived properties of {0}", resource.getURI()));
            // Properties are deduplicated by predicate URI. The first statement seen for a
            // predicate decides its value type.
            Set<String> propertiesSet = new HashSet<>();
            ExtendedIterator<Statement> iterator = resource.listProperties();
            while (iterator.hasNext()) {
                Statement statement = iterator.next();
                RDFNode object = statement.getObject();
                com.dorlenex.oslc.core.rdf.Property sourceProperty = statement.getPredicate();
                if (propertiesSet.add(sourceProperty.getURI())) {
                    Property targetProperty = new Property();
                    targetProperty.setPropertyDefinition(URI.create(sourceProperty.getURI()));
                    targetProperty.setName(sourceProperty.getLocalName());
                    // Example: a local name "modifiedBy" becomes the title "Modified By".
                    targetProperty.setTitle(toSentenceCase(sourceProperty.getLocalName()));
                    // Blank nodes are checked first because they are also resources. Otherwise
                    // they would be typed Resource instead of LocalResource.
                    if (object.isAnon()) {
                        targetProperty.setValueType(ValueType.LocalResource);
                    }
                    else if (object.isResource()) {
                        targetProperty.setValueType(ValueType.Resource);
                    }
                    else {
                        Literal literal = object.asLiteral();
                        targetProperty.setValueType(getValueType(literal.getValue()));
                    }
                    derivedShape.addProperty(targetProperty);
                }
            }
            return derivedShape;
        }
    }
    
    private static ValueType getValueType(Object value) {
        if (value instanceof Date) {
            return ValueType.Date;
        }
        else if (value instanceof Boolean) {
            return ValueType.Boolean;
        }
        else if (value instanceof Integer) {
            return ValueType.Integer;
        }
        else if (value instanceof Float) {
            return ValueType.Float;
        }
        else if (value instanceof Double) {
            return ValueType.Double;
        }
        else {
            // Types not listed, such as Long or BigDecimal, are typed as String.
            return ValueType.String; // any other value is considered as a String
        }
    }
    
    public ConfigContext getConfigContext() {
        return context;
    }

    /**
     * Builds a new map on each call. A predicate used by several statements appears once.
     */
    public Map<URI, Property> getValuedProperties() {
        Map<URI, Property> valuedProperties = new HashMap<>();

        // properties valued on the resource, described by the shape when available
        ExtendedIterator<Statement> iterator = resource.listProperties();
        while (iterator.hasNext()) {
            Statement statement = iterator.next();
            URI definition = URI.create(statement.getPredicate().getURI());
            Property property = properties.get(definition);
            if (property == null) {
                // A predicate absent from the shape gets a fresh Property carrying only its name.
                property = new Property();
            }
            if (Strings.isEmpty(property.getName())) {
                // When the Property comes from the shape, this sets the name on that shared
                // instance.
                property.setName(statement.getPredicate().getLocalName());
            }
            valuedProperties.put(definition, property);
        }

        return valuedProperties;
    }

    /**
     * Returns values of the property identified by the given property definition, as found in the given resource.
     * The value is simple (boolean, string, integer, etc.) if the value is defined by a literal in the
     * RDF graph, or a title, fragment or URI otherwise (for links, resource references, etc.).
     * 
     * @param resource the resource in which the property is looked for
     * @param definition the definition of the property to access
     * @param client HTTP client used to resolve resource values, if any
     * @return the values of the property identified by the given URI; never null.
     */
    private List<Object> getPropertyValues(Resource resource, URI definition, Optional<OslcClient> client) {
        List<Object> values = new ArrayList<>();
        LOGGER.debug("getting values of {} property on resource: {}", definition, resource.getURI());
        com.dorlenex.oslc.core.rdf.Property property = JenaProvider.resources().createProperty(definition.toString());
        ExtendedIterator<Statement> iterator = resource.listProperties(property);
        while (iterator.hasNext()) {
            RDFNode object = iterator.next().getObject();
            // Literals are returned directly. URI resources are resolved, and blank nodes are
            // skipped, so their values never appear in the result.
            if (object.isLiteral()) {
                values.add(getLiteralValue(object.asLiteral()));
            }
            else if (object.isResource() && (object.asResource().getURI() != null)) {
                // resolve the value URI in the configuration context
                URI valueUri = context.apply(URI.create(object.asResource().getURI())); 
                values.add(resolveResourceValue(valueUri, resource, client));
            }
            else {
                LOGGER.debug("values of inline resource are not supported: {}", object);
            }
        }
        LOGGER.debug("values found: {}", values);
        return values;
    }
    
    private Object resolveResourceValue(URI valueUri, Resource resource, Optional<OslcClient> client) {
        // Both a client and a shape are needed for remote resolution. Otherwise the value is
        // resolved from the local model only.
        if (client.isPresent() && shape.isPresent()) {
            // get the value allowed in the context of the shape
            return ResourceDescriptorCache.getInstance().getAllowedValue(context.apply(shape.get().getAbout()), valueUri, client.get());
        }
        else {
            // get the value resource from the model, and retrieve its "title" property
            com.dorlenex.oslc.core.rdf.Property titleProperty = JenaProvider.resources().createProperty("http://purl.org/dc/terms/title");
            // Fallback order is dcterms:title, then the URI fragment, then the full URI. For
            // example, a URI ending in "#Open" with no title yields "Open".
            Statement titleStatement = getResource(valueUri, resource.getModel()).getProperty(titleProperty);
            if (titleStatement != null) {
                return getLiteralValue(titleStatement.getObject().asLiteral());
            }
            else {
                String fragment = valueUri.getFragment();
                if (Strings.nonEmpty(fragment)) {
                    return fragment;
                }
                else {
                    return valueUri;
                }
            }
        } 
    }
    
    private static Object getLiteralValue(Literal literal) {
        Object value = literal.getValue();
        if (value instanceof DocumentFragment) {
            // this happens for properties of composite type (oslc4j uses this class to represents this data)
            // in this case we simply return the lexical form of the literal, the original XML data
            return literal.getLexicalForm();
        }
        else {
            return value;
        }
    }

    /**
     * Returns values of the property identified by the given property definition, as found in the described
     * resource. The value is simple (boolean, string, integer, etc.) if the value is defined by a literal in the
     * RDF graph, or a title, fragment or URI otherwise (for links, resource references, etc.).
     * 
     * @param definition the definition of the property to access
     * @param client HTTP client used to resolve resource values, if any
     * @return the values of the property identified by the given URI; never null.
     */
    public List<Object> getPropertyValues(URI definition, Optional<OslcClient> client) {
        return getPropertyValues(resource, definition, client);
    }
    
    /**
     * Returns values of the property identified by the given property definition, as found in the given
     * resource. The value is simple (boolean, string, integer, etc.) if the value is defined by a literal in the
     * RDF graph, or a title, fragment or URI otherwise (for links, resource references, etc.).
     * 
     * @param targetResource the resource in which the property is looked for
     * @param definition the definition of the property to access
     * @return the values of the property identified by the given URI; never null.
     */
    public List<Object> getPropertyValues(URI targetResource, URI definition) {
        // No client is passed, so resource values are resolved only from this descriptor's model.
        return getPropertyValues(getResource(targetResource, getResource().getModel()), definition, Optional.empty());
    }

    /**
     * Returns the definition URI of a property, given its name.
     * 
     * @param name the name of the property to find (in user-visible format)
     * @return the definition of the selected property (if any matches the passed name)
     */
    public Optional<URI> getPropertyDefinition(String name) {
        // A null or empty name finds nothing.
        if (Strings.isEmpty(name)) {
            return Optional.empty();
        }

        if (!properties.isEmpty()) {
            // shape information is used when available
            for (Map.Entry<URI, Property> property : properties.entrySet()) {
                // Matching is case-insensitive on shape titles. If several titles match, the first
                // found in HashMap order wins. With no title match, the search falls through to
                // the local names below.
                if (name.equalsIgnoreCase(property.getValue().getTitle())) {
                    return Optional.of(property.getKey());
                }
            }
        }
        // otherwise, look in the first level properties of the resource itself
        ExtendedIterator<Statement> iterator = resource.listProperties();
        while (iterator.hasNext()) {
            Statement stmt = iterator.next();
            com.dorlenex.oslc.core.rdf.Property property = stmt.getPredicate();
            // This fallback compares the predicate local name, not a title, so "modifiedBy"
            // matches but "Modified By" does not.
            if (name.equalsIgnoreCase(property.getLocalName())) {
                return Optional.of(URI.create(property.getURI()));
            }
        }
        return Optional.empty();
    }
    
    private String toSentenceCase(String str) {
        if (Strings.isEmpty(str)) {
            return str;
        }
        // Inserts a space before each ASCII uppercase letter not at the start, then the first
        // character is capitalized.
        String result = str.replaceAll("(?<!^)([A-Z])", " $1");
        return result.substring(0, 1).toUpperCase() + result.substring(1);
    }

}
