/*
 * Converts between annotated Java beans and RDF models in both directions by reflection. Reading
 * starts in fromJenaModel, which picks the start resources; fromResource creates a bean and
 * bindProperties walks its statements, sending known predicates to setters and the rest to
 * extended properties, with toValue and toExtendedValue converting each node. Writing starts in
 * createJenaModel, which builds a resource per object through toResource; writeProperties,
 * addValue and toNode turn getter values into statements, containers and reified statements. The
 * GETTERS cache is shared by both directions. Each call also keeps its own visited map, keyed by
 * RDF resource when reading and by object identity when writing, so shared or cyclic references
 * give one bean or one resource.
 */
package com.dorlenex.oslc.core.provider.jena;

import com.dorlenex.oslc.core.provider.internal.RdfCollections;
import com.dorlenex.oslc.core.rdf.Container;
import com.dorlenex.oslc.core.rdf.Literal;
import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.Property;
import com.dorlenex.oslc.core.rdf.RDFNode;
import com.dorlenex.oslc.core.rdf.ReifiedStatement;
import com.dorlenex.oslc.core.rdf.Resource;
import com.dorlenex.oslc.core.rdf.Statement;
import com.dorlenex.oslc.core.rdf.jena.JenaProvider;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.NestedWildcardProperties;
import org.eclipse.lyo.oslc4j.core.OSLC4JConstants;
import org.eclipse.lyo.oslc4j.core.OslcGlobalNamespaceProvider;
import org.eclipse.lyo.oslc4j.core.SingletonWildcardProperties;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespaceDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRdfCollectionType;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcSchema;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.exception.OslcCoreApplicationException;
import org.eclipse.lyo.oslc4j.core.exception.OslcCoreMissingSetMethodException;
import org.eclipse.lyo.oslc4j.core.model.AnyResource;
import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.IReifiedResource;
import org.eclipse.lyo.oslc4j.core.model.IResource;
import org.eclipse.lyo.oslc4j.core.model.InheritedMethodAnnotationHelper;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.OslcConstants;
import org.eclipse.lyo.oslc4j.core.model.ResponseInfo;
import org.eclipse.lyo.oslc4j.core.model.TypeFactory;
import org.eclipse.lyo.oslc4j.core.model.ValueType;
import org.eclipse.lyo.oslc4j.core.model.XMLLiteral;

/**
 * Binds OSLC resources (Java beans with OSLC annotations) to and from RDF models.
 * <p>
 * Same binding as Lyo's {@code JenaModelHelper}, whose build for Jena 4 cannot run on the Jena 5
 * model behind the RDF interfaces (it reaches the reification and selector API that Jena 5 left
 * out). Link labels and other properties of reified values are read from and written to reified
 * statements; RDF containers and lists are read as multi-valued properties and written where a
 * property declares {@link OslcRdfCollectionType}; the list type set by
 * {@link RdfCollections#setSequenceType(Class)} stands for an rdf:Seq in extended properties.
 */
public final class JenaModelHelper {

	private static final String RDF_TYPE = OslcConstants.RDF_NAMESPACE + "type";
	/**
	 * Container membership predicates are this prefix followed by a decimal index, such as the
	 * second member's index 2.
	 */
	private static final String RDF_MEMBER_PREFIX = OslcConstants.RDF_NAMESPACE + "_";
	private static final String RDF_SEQ = OslcConstants.RDF_NAMESPACE + "Seq";
	private static final String RDF_BAG = OslcConstants.RDF_NAMESPACE + "Bag";
	private static final String RDF_ALT = OslcConstants.RDF_NAMESPACE + "Alt";
	/**
	 * The datatype URI that marks an XML literal; toExtendedValue checks it before asking the
	 * literal for its Java value.
	 */
	private static final String RDF_XML_LITERAL = OslcConstants.RDF_NAMESPACE + "XMLLiteral";
	private static final String RDFS_MEMBER = OslcConstants.RDFS_NAMESPACE + "member";
	private static final String PROPERTY_TOTAL_COUNT = OslcConstants.OSLC_CORE_NAMESPACE + "totalCount";
	private static final String PROPERTY_NEXT_PAGE = OslcConstants.OSLC_CORE_NAMESPACE + "nextPage";
	/**
	 * Properties of a reified statement that describe the statement itself, not the reified value.
	 */
	private static final Set<String> REIFICATION_PROPERTIES = Set.of(RDF_TYPE, OslcConstants.RDF_NAMESPACE + "subject", OslcConstants.RDF_NAMESPACE + "predicate",
			OslcConstants.RDF_NAMESPACE + "object");

	/**
	 * Getters carrying an {@link OslcPropertyDefinition}, per class, keyed by property definition.
	 */
	private static final Map<Class<?>, Map<String, Method>> GETTERS = new java.util.concurrent.ConcurrentHashMap<>();

	// reading

	/**
	 * Binds the resources of the given type found in the model: the subjects typed with the class's
	 * RDF type for a class with a resource shape, otherwise the root resources (subjects that are
	 * no statement's object).
	 *
	 * @param model the model to read
	 * @param beanClass the type of the resources to bind
	 * @return the bound resources, as an array of the bean class, possibly empty
	 */
	public static Object[] fromJenaModel(Model model, Class<?> beanClass) throws DatatypeConfigurationException, IllegalAccessException, InstantiationException,
			InvocationTargetException, OslcCoreApplicationException, URISyntaxException, NoSuchMethodException {
		List<Resource> resources;
		// Only a class with a resource shape has a known RDF type to select by; any other class
		// falls back to the model's root resources.
		if (beanClass.getAnnotation(OslcResourceShape.class) != null) {
			// Selects subjects whose rdf:type is exactly the class's qualified name; subjects
			// carrying only a subtype are not picked up.
			resources = model.listSubjectsWithProperty(JenaProvider.resources().RDF_TYPE(), model.getResource(TypeFactory.getQualifiedName(beanClass))).toList();
		} else {
			resources = listRootResources(model);
		}
		// Built with Array.newInstance so the caller can cast the result to the bean class's own
		// array type.
		Object[] result = (Object[]) Array.newInstance(beanClass, resources.size());
		// One map for all start resources, so a resource reachable from two roots is bound to a
		// single bean.
		Map<Resource, Object> visited = new HashMap<>();
		for (int i = 0; i < resources.size(); i++) {
			result[i] = fromResource(beanClass, resources.get(i), visited);
		}
		return result;
	}

	private static List<Resource> listRootResources(Model model) {
		// Insertion order keeps the results in statement order, and the set removes repeated
		// subjects.
		Set<Resource> subjects = new java.util.LinkedHashSet<>();
		Set<RDFNode> objects = new HashSet<>();
		Iterator<Statement> statements = model.listStatements();
		while (statements.hasNext()) {
			Statement statement = statements.next();
			subjects.add(statement.getSubject());
			objects.add(statement.getObject());
		}
		List<Resource> result = new ArrayList<>();
		for (Resource subject : subjects) {
			// Example: from the statements A p B and B q "x", the subjects are A and B and the
			// objects are B and "x", so only A is a root. Reification nodes are left out because
			// they describe other statements.
			if (!objects.contains(subject) && !isReification(subject)) {
				result.add(subject);
			}
		}
		return result;
	}

	private static boolean isReification(Resource resource) {
		// A reification node is any resource typed rdf:Statement.
		return resource.hasProperty(JenaProvider.resources().RDF_TYPE(), JenaProvider.resources().RDF_STATEMENT());
	}

	private static Object fromResource(Class<?> beanClass, Resource resource, Map<Resource, Object> visited) throws DatatypeConfigurationException, IllegalAccessException,
			InstantiationException, InvocationTargetException, OslcCoreApplicationException, URISyntaxException, NoSuchMethodException {
		Object known = visited.get(resource);
		if (beanClass.isInstance(known)) {
			return known;
		}
		Object bean = beanClass.getDeclaredConstructor().newInstance();
		// Recorded before the properties are bound, so a cycle that leads back to this resource
		// returns this bean instead of recursing without end.
		visited.put(resource, bean);
		// Blank nodes leave about unset, and beans that are not IResource never get one.
		if ((bean instanceof IResource) && resource.isURIResource()) {
			((IResource) bean).setAbout(new URI(resource.getURI()));
		}
		bindProperties(bean, resource, visited, Set.of());
		return bean;
	}

	/**
	 * Sets the properties of the resource on the bean: declared properties through their setters,
	 * the others as extended properties (when the bean is an extended resource).
	 */
	private static void bindProperties(Object bean, Resource resource, Map<Resource, Object> visited, Set<String> ignoredProperties) throws DatatypeConfigurationException,
			IllegalAccessException, InstantiationException, InvocationTargetException, OslcCoreApplicationException, URISyntaxException, NoSuchMethodException {
		Class<?> beanClass = bean.getClass();
		// Keyed by predicate URI, so each statement finds its getter with one lookup.
		Map<String, Method> getters = getGetters(beanClass);
		IExtendedResource extendedResource = (bean instanceof IExtendedResource) ? (IExtendedResource) bean : null;
		// Values of multi-valued properties are collected across all statements and set once at
		// the end, because each statement holds a single value; the linked map keeps the order in
		// which setters were first met.
		Map<Method, List<Object>> multiValues = new LinkedHashMap<>();
		Iterator<Statement> statements = resource.listProperties();
		while (statements.hasNext()) {
			Statement statement = statements.next();
			String predicate = statement.getPredicate().getURI();
			RDFNode object = statement.getObject();
			// Filled only when reading a reified statement, so that its reification vocabulary is
			// not bound as values.
			if (ignoredProperties.contains(predicate)) {
				continue;
			}
			// rdf:type is handled before the getter lookup, so it never reaches a setter; on a
			// bean that is not an extended resource it is dropped.
			if (RDF_TYPE.equals(predicate)) {
				if ((extendedResource != null) && object.isURIResource()) {
					extendedResource.addType(new URI(object.asResource().getURI()));
				}
				continue;
			}
			Method getter = getters.get(predicate);
			// Predicates without a getter become extended properties; on a plain bean they are
			// ignored.
			if (getter == null) {
				if (extendedResource != null) {
					addExtendedValue(extendedResource, predicate, toExtendedValue(statement, object, visited));
				}
				continue;
			}
			// Throws OslcCoreMissingSetMethodException when a declared property has no matching
			// setter.
			Method setter = getSetter(beanClass, getter);
			Class<?> propertyType = getter.getReturnType();
			Class<?> valueType = getValueType(getter);
			if (propertyType.isArray() || Collection.class.isAssignableFrom(propertyType)) {
				List<Object> values = multiValues.computeIfAbsent(setter, key -> new ArrayList<>());
				// A list or container object adds its members, so one statement with the list (X
				// Y) and two statements with X and Y both give two values.
				for (RDFNode member : getMembers(object)) {
					Object value = toValue(statement, member, valueType, visited);
					// A null conversion, such as a blank node where a URI is expected, is dropped
					// rather than stored.
					if (value != null) {
						values.add(value);
					}
				}
			} else {
				Object value = toValue(statement, object, valueType, visited);
				if (value != null) {
					// Single-valued: when several statements share the predicate, each call
					// replaces the last, so the final statement in listing order wins.
					setter.invoke(bean, value);
				}
			}
		}
		for (Map.Entry<Method, List<Object>> entry : multiValues.entrySet()) {
			Method setter = entry.getKey();
			// The value is shaped by the setter's parameter type, which getSetter may have matched
			// as a supertype of the getter's return type.
			entry.getKey().invoke(bean, toPropertyValue(setter.getParameterTypes()[0], entry.getValue()));
		}
	}

	private static Object toPropertyValue(Class<?> propertyType, List<Object> values)
			throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		if (propertyType.isArray()) {
			// Array.set unboxes into a primitive component type, such as int[]; nulls were
			// filtered out before this point.
			Object array = Array.newInstance(propertyType.getComponentType(), values.size());
			for (int i = 0; i < values.size(); i++) {
				Array.set(array, i, values.get(i));
			}
			return array;
		}
		Collection<Object> collection;
		// A concrete collection class is created through its no-argument constructor.
		if (!propertyType.isInterface() && !Modifier.isAbstract(propertyType.getModifiers())) {
			@SuppressWarnings("unchecked")
			Collection<Object> instance = (Collection<Object>) propertyType.getDeclaredConstructor().newInstance();
			collection = instance;
		} else if (SortedSet.class.isAssignableFrom(propertyType)) {
			collection = new TreeSet<>();
		} else if (Set.class.isAssignableFrom(propertyType)) {
			collection = new HashSet<>();
		} else {
			// List, Collection and other types get an ArrayList; a type that cannot hold one makes
			// the setter call fail.
			collection = new ArrayList<>();
		}
		collection.addAll(values);
		return collection;
	}

	/**
	 * An RDF list or container (Seq, Bag, Alt) gives its members; any other node gives itself.
	 */
	private static List<RDFNode> getMembers(RDFNode node) {
		if (node.isResource()) {
			Resource resource = node.asResource();
			// Only blank lists are unrolled; a named resource that looks like a list stays a
			// single value.
			if (node.canAsList() && !resource.isURIResource()) {
				List<RDFNode> members = new ArrayList<>();
				Resource list = resource;
				// Example: _:a rdf:first X; rdf:rest _:b, and _:b rdf:first Y; rdf:rest rdf:nil
				// give [X, Y]. A missing rdf:rest also ends the walk, because the lookup returns
				// null.
				while ((list != null) && !list.equals(JenaProvider.resources().RDF_NIL())) {
					Statement first = list.getProperty(JenaProvider.resources().RDF_FIRST());
					if (first == null) {
						// A cell without rdf:first ends the walk and keeps the members found so
						// far.
						break;
					}
					members.add(first.getObject());
					list = list.getPropertyResourceValue(JenaProvider.resources().RDF_REST());
				}
				return members;
			}
			// Named containers are unrolled too, unlike lists.
			if (isContainer(resource)) {
				return getContainerMembers(resource);
			}
		}
		return List.of(node);
	}

	private static boolean isContainer(Resource resource) {
		// A new instance on each call, so the vocabulary is looked up again for every resource
		// tested.
		Resources resources = new Resources();
		return resource.hasProperty(resources.type, resources.seq) || resource.hasProperty(resources.type, resources.bag)
				|| resource.hasProperty(resources.type, resources.alt);
	}

	/**
	 * The container members (rdf:_1, rdf:_2...) in index order.
	 */
	private static List<RDFNode> getContainerMembers(Resource container) {
		// Sorting by integer index puts rdf:_10 after rdf:_2, which string order would not; gaps
		// in the numbering are closed up, and a repeated index keeps the last value listed.
		TreeMap<Integer, RDFNode> members = new TreeMap<>();
		Iterator<Statement> statements = container.listProperties();
		while (statements.hasNext()) {
			Statement statement = statements.next();
			String predicate = statement.getPredicate().getURI();
			if (predicate.startsWith(RDF_MEMBER_PREFIX)) {
				try {
					// Example: the predicate ending in _3 gives key 3; a suffix such as abc throws
					// and that statement is skipped.
					members.put(Integer.valueOf(predicate.substring(RDF_MEMBER_PREFIX.length())), statement.getObject());
				} catch (NumberFormatException e) {
					// not a member property
				}
			}
		}
		return new ArrayList<>(members.values());
	}

	/**
	 * The declared value type of a property: the element type for arrays and collections.
	 */
	private static Class<?> getValueType(Method getter) {
		Class<?> type = getter.getReturnType();
		if (type.isArray()) {
			return type.getComponentType();
		}
		if (Collection.class.isAssignableFrom(type)) {
			Type genericType = getter.getGenericReturnType();
			// Example: a getter returning List<URI> gives URI.
			if (genericType instanceof ParameterizedType parameterizedType) {
				Type argument = parameterizedType.getActualTypeArguments()[0];
				if (argument instanceof Class<?> argumentClass) {
					return argumentClass;
				}
				// A parameterized element type, such as a Map with its own type arguments, gives
				// its raw class.
				if (argument instanceof ParameterizedType parameterizedArgument) {
					return (Class<?>) parameterizedArgument.getRawType();
				}
			}
			// A raw collection, or a wildcard or type-variable element, gives Object, which
			// toValue routes to extended-value conversion.
			return Object.class;
		}
		return type;
	}

	private static Object toValue(Statement statement, RDFNode node, Class<?> type, Map<Resource, Object> visited) throws DatatypeConfigurationException,
			IllegalAccessException, InstantiationException, InvocationTargetException, OslcCoreApplicationException, URISyntaxException, NoSuchMethodException {
		if (node.isLiteral()) {
			return toValue(node.asLiteral(), type);
		}
		Resource resource = node.asResource();
		// Reified values must wrap a named resource; a blank node gives null and is dropped.
		if (IReifiedResource.class.isAssignableFrom(type)) {
			if (!resource.isURIResource()) {
				return null;
			}
			@SuppressWarnings("unchecked")
			IReifiedResource<Object> reified = (IReifiedResource<Object>) type.getDeclaredConstructor().newInstance();
			reified.setValue(new URI(resource.getURI()));
			// properties of the value (such as a link label) come from the reified statements
			Iterator<ReifiedStatement> reifications = statement.listReifiedStatements();
			while (reifications.hasNext()) {
				bindProperties(reified, reifications.next(), visited, REIFICATION_PROPERTIES);
			}
			return reified;
		}
		if ((type == URI.class) || (type == String.class)) {
			// A blank node cannot give a URI, so it is dropped for URI and String properties.
			if (!resource.isURIResource()) {
				return null;
			}
			return (type == URI.class) ? new URI(resource.getURI()) : resource.getURI();
		}
		// Types that cannot be instantiated as beans get the extended-value form instead.
		if ((type == Object.class) || type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
			return toExtendedValue(statement, node, visited);
		}
		// nested resource
		return fromResource(type, resource, visited);
	}

	private static Object toValue(Literal literal, Class<?> type) throws DatatypeConfigurationException, URISyntaxException {
		String lexicalForm = literal.getLexicalForm();
		// String keeps the lexical form untrimmed; the other conversions trim it first.
		if (type == String.class) {
			return lexicalForm;
		}
		if ((type == Boolean.class) || (type == boolean.class)) {
			// Boolean.valueOf ignores case, so "TRUE" and "1" give true; any other text gives
			// false without an error.
			return Boolean.valueOf(lexicalForm.trim()) || "1".equals(lexicalForm.trim());
		}
		if ((type == Integer.class) || (type == int.class)) {
			// Out-of-range or fractional text, such as "1.5", throws NumberFormatException, which
			// leaves fromJenaModel unhandled.
			return Integer.valueOf(lexicalForm.trim());
		}
		if ((type == Long.class) || (type == long.class)) {
			return Long.valueOf(lexicalForm.trim());
		}
		if ((type == Short.class) || (type == short.class)) {
			return Short.valueOf(lexicalForm.trim());
		}
		if ((type == Byte.class) || (type == byte.class)) {
			return Byte.valueOf(lexicalForm.trim());
		}
		if ((type == Double.class) || (type == double.class)) {
			return parseDouble(lexicalForm.trim());
		}
		if ((type == Float.class) || (type == float.class)) {
			// Parsed as a double, then narrowed; "INF" becomes Float.POSITIVE_INFINITY.
			return (float) parseDouble(lexicalForm.trim());
		}
		if (type == BigInteger.class) {
			return new BigInteger(lexicalForm.trim());
		}
		if (type == BigDecimal.class) {
			return new BigDecimal(lexicalForm.trim());
		}
		if (type == Date.class) {
			// Parses the XML Schema date-time lexical form; a new DatatypeFactory is created on
			// every call.
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(lexicalForm.trim()).toGregorianCalendar().getTime();
		}
		if (type == URI.class) {
			return new URI(lexicalForm.trim());
		}
		if (type == XMLLiteral.class) {
			// Kept untrimmed, so the markup is passed on exactly as written.
			return new XMLLiteral(lexicalForm);
		}
		if (type.isEnum()) {
			for (Object constant : type.getEnumConstants()) {
				// Each constant is tried by toString, then by name; both comparisons are exact and
				// case-sensitive.
				if (constant.toString().equals(lexicalForm) || ((Enum<?>) constant).name().equals(lexicalForm)) {
					return constant;
				}
			}
			throw new IllegalArgumentException("No " + type.getName() + " constant for " + lexicalForm);
		}
		// Any other type, such as Object, takes the extended-value conversion.
		return toExtendedValue(literal);
	}

	private static double parseDouble(String lexicalForm) {
		// XML Schema spells the infinities INF and -INF, which Double.parseDouble does not accept;
		// "NaN" is the same in both, so it reaches the default branch.
		switch (lexicalForm) {
		case "INF":
			return Double.POSITIVE_INFINITY;
		case "-INF":
			return Double.NEGATIVE_INFINITY;
		default:
			return Double.parseDouble(lexicalForm);
		}
	}

	/**
	 * Value of an extended property: a literal's Java value (a Date for a date-time, an
	 * {@link XMLLiteral} for an XML literal), a URI for a named resource (a {@link Link} when the
	 * statement is reified with a title), a list of the sequence type for an rdf:Seq when one is set,
	 * and an {@link AnyResource} for any other blank node.
	 */
	private static Object toExtendedValue(Statement statement, RDFNode node, Map<Resource, Object> visited) throws DatatypeConfigurationException, IllegalAccessException,
			InstantiationException, InvocationTargetException, OslcCoreApplicationException, URISyntaxException, NoSuchMethodException {
		if (node.isLiteral()) {
			return toExtendedValue(node.asLiteral());
		}
		Resource resource = node.asResource();
		if (resource.isURIResource()) {
			URI uri = new URI(resource.getURI());
			// Sequence members are converted with a null statement, so they never become Links.
			Iterator<ReifiedStatement> reifications = (statement == null) ? null : statement.listReifiedStatements();
			// One or more reified statements turn the URI into a Link, and each reification's
			// properties are bound onto that Link.
			if ((reifications != null) && reifications.hasNext()) {
				Link link = new Link(uri);
				while (reifications.hasNext()) {
					bindProperties(link, reifications.next(), visited, REIFICATION_PROPERTIES);
				}
				return link;
			}
			return uri;
		}
		// Reached only for blank nodes. Without a sequence type set, a blank rdf:Seq falls through
		// to the AnyResource binding below.
		if ((RdfCollections.getSequenceType() != ArrayList.class) && resource.hasProperty(JenaProvider.resources().RDF_TYPE(), JenaProvider.resources().RDF_SEQ())) {
			List<Object> sequence = RdfCollections.newSequence();
			for (RDFNode member : getContainerMembers(resource)) {
				// Members are converted recursively, so a nested blank rdf:Seq becomes a nested
				// sequence list.
				sequence.add(toExtendedValue(null, member, visited));
			}
			return sequence;
		}
		// Any other blank node is bound as an AnyResource, with its own types and extended
		// properties.
		return fromResource(AnyResource.class, resource, visited);
	}

	private static Object toExtendedValue(Literal literal) {
		// Checked first, so that XML literals keep their markup as an XMLLiteral rather than a
		// datatype value.
		if (RDF_XML_LITERAL.equals(literal.getDatatypeURI())) {
			return new XMLLiteral(literal.getLexicalForm());
		}
		Object value;
		try {
			// getValue throws for a typed literal whose lexical form does not fit its datatype;
			// the text is then kept as is.
			value = literal.getValue();
		} catch (RuntimeException e) {
			// ill-formed typed literal
			return literal.getLexicalForm();
		}
		// Date-times become java.util.Date, matching the Date branch used when writing.
		if (JenaProvider.dataTypes().isXsdDateTime(value)) {
			return JenaProvider.dataTypes().getXsdDateTimeAsCalendar(value).getTime();
		}
		if ((value instanceof String) || (value instanceof Number) || (value instanceof Boolean)) {
			return value;
		}
		// Values of any other datatype are reduced to their lexical form.
		return literal.getLexicalForm();
	}

	/**
	 * A second value of the same property turns the property into a list of its values.
	 */
	@SuppressWarnings("unchecked")
	private static void addExtendedValue(IExtendedResource resource, String propertyDefinition, Object value) {
		QName name = toQName(propertyDefinition);
		Map<QName, Object> properties = resource.getExtendedProperties();
		Object current = properties.get(name);
		// The first value is stored as is; a list appears only once a second value arrives.
		if (current == null) {
			properties.put(name, value);
		} else if ((current instanceof List) && !RdfCollections.isSequence(current)) {
			((List<Object>) current).add(value);
		} else {
			List<Object> values = new ArrayList<>();
			values.add(current);
			values.add(value);
			properties.put(name, values);
		}
	}

	private static QName toQName(String uri) {
		// Splits after the last '#' or '/'. Example: a#b/c gives the namespace a#b/ and the local
		// part c; a URI without either gives index 0, an empty namespace and the whole text as
		// local part. Writing concatenates the two parts, which restores the URI.
		int index = Math.max(uri.lastIndexOf('#'), uri.lastIndexOf('/')) + 1;
		return new QName(uri.substring(0, index), uri.substring(index));
	}

	// writing

	/**
	 * Creates the model of the given resources. With a description URI, the description resource
	 * lists every resource (rdfs:member); with a response info URI too, an oslc:ResponseInfo gives
	 * the total count and the next page.
	 *
	 * @param descriptionAbout the URI of the query description, or null
	 * @param responseInfoAbout the URI of the response info, or null
	 * @param responseInfo the response info (total count, next page), or null
	 * @param objects the resources to write
	 * @param properties the selected properties (oslc.properties), or null for all
	 * @return a new model
	 */
	public static Model createJenaModel(String descriptionAbout, String responseInfoAbout, ResponseInfo<?> responseInfo, Object[] objects, Map<String, Object> properties)
			throws DatatypeConfigurationException, IllegalAccessException, InvocationTargetException, OslcCoreApplicationException {
		Model model = JenaProvider.models().create();
		Resource description = null;
		if (descriptionAbout != null) {
			description = model.createResource(descriptionAbout);
			if (responseInfoAbout != null) {
				// Creates the response info typed as oslc:ResponseInfo.
				Resource info = model.createResource(responseInfoAbout, model.createResource(OslcConstants.TYPE_RESPONSE_INFO));
				Integer totalCount = (responseInfo == null) ? null : responseInfo.totalCount();
				// Without a count in the response info, the total is the number of objects
				// written; example: three objects and no response info give 3.
				info.addProperty(model.createProperty(PROPERTY_TOTAL_COUNT), model.createTypedLiteral((totalCount == null) ? objects.length : totalCount.intValue()));
				String nextPage = (responseInfo == null) ? null : responseInfo.nextPage();
				if (nextPage != null) {
					info.addProperty(model.createProperty(PROPERTY_NEXT_PAGE), model.createResource(nextPage));
				}
			}
		}
		// A sorted copy of the global prefixes; putIfAbsent in collectNamespaces lets these win
		// over schema prefixes that reuse a name.
		Map<String, String> namespaces = new TreeMap<>(OslcGlobalNamespaceProvider.getInstance().getPrefixDefinitionMap());
		// Identity keys: the same instance is written once, while distinct instances that are
		// equal get separate resources.
		Map<Object, Resource> visited = new IdentityHashMap<>();
		for (Object object : objects) {
			// Prefixes come from the top-level objects' classes only, not from nested objects.
			collectNamespaces(object.getClass(), namespaces);
			Resource resource = toResource(model, object, properties, visited);
			if (description != null) {
				description.addProperty(model.createProperty(RDFS_MEMBER), resource);
			}
		}
		for (Map.Entry<String, String> namespace : namespaces.entrySet()) {
			// A namespace that already has a prefix keeps it, so when two prefixes map one
			// namespace, the first in sorted order wins.
			if (model.getNsURIPrefix(namespace.getValue()) == null) {
				model.setNsPrefix(namespace.getKey(), namespace.getValue());
			}
		}
		return model;
	}

	private static void collectNamespaces(Class<?> type, Map<String, String> namespaces) {
		// Walks superclasses only; interfaces and their packages are not consulted.
		for (Class<?> c = type; (c != null) && (c != Object.class); c = c.getSuperclass()) {
			// getPackage can return null, so that case is guarded.
			OslcSchema schema = (c.getPackage() == null) ? null : c.getPackage().getAnnotation(OslcSchema.class);
			if (schema != null) {
				for (OslcNamespaceDefinition definition : schema.value()) {
					// putIfAbsent keeps the prefix from the most specific class when a superclass
					// package reuses it.
					namespaces.putIfAbsent(definition.prefix(), definition.namespaceURI());
				}
			}
		}
	}

	/**
	 * Creates the resource of an object (named by its URI, or blank) with its RDF type and
	 * properties. An object met again is not written twice.
	 */
	private static Resource toResource(Model model, Object object, Map<String, Object> properties, Map<Object, Resource> visited) throws DatatypeConfigurationException,
			IllegalAccessException, InvocationTargetException, OslcCoreApplicationException {
		Resource resource = visited.get(object);
		if (resource != null) {
			return resource;
		}
		URI about = (object instanceof IResource) ? ((IResource) object).getAbout() : null;
		// An object without an about URI becomes a blank node.
		resource = (about == null) ? model.createResource() : model.createResource(about.toString());
		// Registered before properties are written, so a cycle back to this object reuses the
		// resource.
		visited.put(object, resource);
		Class<?> type = object.getClass();
		String qualifiedName = null;
		// Only classes with a resource shape or OslcName get an rdf:type from their class.
		if ((type.getAnnotation(OslcResourceShape.class) != null) || (type.getAnnotation(OslcName.class) != null)) {
			qualifiedName = TypeFactory.getQualifiedName(type);
			resource.addProperty(JenaProvider.resources().RDF_TYPE(), model.createResource(qualifiedName));
		}
		// An identity comparison with the singleton marker: a selected property with no
		// sub-properties writes just the node and its type.
		if (properties == OSLC4JConstants.OSL4J_PROPERTY_SINGLETON) {
			return resource;
		}
		writeProperties(model, object, resource, properties, visited);
		if (object instanceof IExtendedResource extendedResource) {
			for (URI extendedType : extendedResource.getTypes()) {
				if (!extendedType.toString().equals(qualifiedName)) {
					resource.addProperty(JenaProvider.resources().RDF_TYPE(), model.createResource(extendedType.toString()));
				}
			}
			for (Map.Entry<QName, ?> entry : extendedResource.getExtendedProperties().entrySet()) {
				// Rebuilds the property URI by joining namespace and local part, the inverse of
				// toQName.
				String propertyDefinition = entry.getKey().getNamespaceURI() + entry.getKey().getLocalPart();
				Map<String, Object> nestedProperties = getNestedProperties(properties, propertyDefinition);
				// Written when there is no selection, or when this property is selected.
				if ((nestedProperties != null) || (properties == null)) {
					addExtendedValue(model, resource, model.createProperty(propertyDefinition), entry.getValue(), nestedProperties, visited);
				}
			}
		}
		return resource;
	}

	/**
	 * The properties selected under a property, or null when the property is not selected.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> getNestedProperties(Map<String, Object> properties, String propertyDefinition) {
		// Null means every property is selected, with no nested selection; callers test properties
		// for null themselves.
		if (properties == null) {
			return null;
		}
		Object nested = properties.get(propertyDefinition);
		// An explicit nested selection for this property.
		if (nested instanceof Map) {
			return (Map<String, Object>) nested;
		}
		if (properties instanceof NestedWildcardProperties wildcard) {
			// A nested wildcard applies the same sub-selection to every property.
			return wildcard.commonNestedProperties();
		}
		if (properties instanceof SingletonWildcardProperties) {
			// A singleton wildcard selects every property with no sub-properties.
			return OSLC4JConstants.OSL4J_PROPERTY_SINGLETON;
		}
		return null;
	}

	private static void writeProperties(Model model, Object object, Resource resource, Map<String, Object> properties, Map<Object, Resource> visited)
			throws DatatypeConfigurationException, IllegalAccessException, InvocationTargetException, OslcCoreApplicationException {
		for (Map.Entry<String, Method> entry : getGetters(object.getClass()).entrySet()) {
			String propertyDefinition = entry.getKey();
			Map<String, Object> nestedProperties = getNestedProperties(properties, propertyDefinition);
			// With a selection in place, properties it does not name are skipped.
			if ((properties != null) && (nestedProperties == null)) {
				continue;
			}
			Method getter = entry.getValue();
			Object value = getter.invoke(object);
			// Null values write nothing; an empty collection also writes nothing unless a
			// collection type is declared.
			if (value == null) {
				continue;
			}
			Property property = model.createProperty(propertyDefinition);
			OslcValueType valueType = InheritedMethodAnnotationHelper.getAnnotation(getter, OslcValueType.class);
			// Only string values are affected; they are written as XML literals.
			boolean xmlLiteral = (valueType != null) && (valueType.value() == ValueType.XMLLiteral);
			OslcRdfCollectionType collectionType = InheritedMethodAnnotationHelper.getAnnotation(getter, OslcRdfCollectionType.class);
			Collection<?> values = toCollection(value);
			if (values == null) {
				addValue(model, resource, property, value, xmlLiteral, nestedProperties, visited);
			} else if (collectionType != null) {
				List<RDFNode> nodes = new ArrayList<>();
				for (Object element : values) {
					RDFNode node = toNode(model, element, xmlLiteral, nestedProperties, visited);
					if (node != null) {
						nodes.add(node);
					}
				}
				// The whole collection becomes one object node; an empty one still writes an empty
				// list or container.
				resource.addProperty(property, createCollection(model, collectionType.collectionType(), nodes));
			} else {
				// One statement per element, which reading merges back through the multi-valued
				// branch.
				for (Object element : values) {
					addValue(model, resource, property, element, xmlLiteral, nestedProperties, visited);
				}
			}
		}
	}

	private static Collection<?> toCollection(Object value) {
		if (value instanceof Collection<?> collection) {
			return collection;
		}
		// Primitive arrays are boxed element by element through Array.get.
		if (value.getClass().isArray()) {
			List<Object> result = new ArrayList<>();
			for (int i = 0, c = Array.getLength(value); i < c; i++) {
				result.add(Array.get(value, i));
			}
			return result;
		}
		// Null tells the caller that the value is single.
		return null;
	}

	private static RDFNode createCollection(Model model, String collectionType, List<RDFNode> nodes) {
		if ("List".equals(collectionType)) {
			// "List" builds an RDF list, and an empty list is rdf:nil.
			return model.createList(nodes.iterator());
		}
		// Any name other than Bag or Alt, including an unknown one, gives an rdf:Seq.
		Container container = "Bag".equals(collectionType) ? model.createBag() : ("Alt".equals(collectionType) ? model.createAlt() : model.createSeq());
		for (RDFNode node : nodes) {
			container.add(node);
		}
		return container;
	}

	/**
	 * Adds a statement for the value; the properties of a reified value (such as a link label) are
	 * written on the reified statement.
	 */
	private static void addValue(Model model, Resource resource, Property property, Object value, boolean xmlLiteral, Map<String, Object> nestedProperties,
			Map<Object, Resource> visited) throws DatatypeConfigurationException, IllegalAccessException, InvocationTargetException, OslcCoreApplicationException {
		RDFNode node = toNode(model, value, xmlLiteral, nestedProperties, visited);
		if (node == null) {
			return;
		}
		// The statement is created as an object, rather than added through addProperty, so it can
		// be reified below.
		Statement statement = model.createStatement(resource, property, node);
		model.add(statement);
		if (value instanceof IReifiedResource<?>) {
			ReifiedStatement reification = null;
			for (Map.Entry<String, Method> entry : getGetters(value.getClass()).entrySet()) {
				Object reifiedValue = entry.getValue().invoke(value);
				if (reifiedValue != null) {
					// The reification is created lazily, only when a reified value has at least
					// one non-null property.
					if (reification == null) {
						reification = statement.createReifiedStatement();
					}
					// Recursion writes each property on the reified statement, with no XML literal
					// flag and no selection.
					addValue(model, reification, model.createProperty(entry.getKey()), reifiedValue, false, null, visited);
				}
			}
		}
	}

	private static RDFNode toNode(Model model, Object value, boolean xmlLiteral, Map<String, Object> nestedProperties, Map<Object, Resource> visited)
			throws DatatypeConfigurationException, IllegalAccessException, InvocationTargetException, OslcCoreApplicationException {
		if (value == null) {
			return null;
		}
		if (value instanceof String string) {
			// The boolean argument makes the string an XML literal.
			return xmlLiteral ? model.createLiteral(string, true) : model.createLiteral(string);
		}
		if (value instanceof XMLLiteral literal) {
			return model.createLiteral(literal.getValue(), true);
		}
		if (value instanceof URI uri) {
			return model.createResource(uri.toString());
		}
		if (value instanceof IReifiedResource<?> reified) {
			// A reified value is written as its wrapped value; a null wrapped value drops the
			// statement.
			return (reified.getValue() == null) ? null : toNode(model, reified.getValue(), xmlLiteral, nestedProperties, visited);
		}
		if (value instanceof Date date) {
			// The Date is converted through a Calendar in the default time zone to get a typed
			// date-time literal.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			return model.createTypedLiteral(calendar);
		}
		if ((value instanceof Boolean) || (value instanceof Number) || (value instanceof Calendar)) {
			// The literal's datatype follows the Java type, such as an integer for Integer.
			return model.createTypedLiteral(value);
		}
		if ((value instanceof Enum<?>) || (value instanceof Character)) {
			// Enums are written by toString, which the read side matches first.
			return model.createLiteral(value.toString());
		}
		if (value instanceof QName qname) {
			// A QName is written as the resource named by its namespace joined with its local
			// part.
			return model.createResource(qname.getNamespaceURI() + qname.getLocalPart());
		}
		// nested resource, written inline
		return toResource(model, value, nestedProperties, visited);
	}

	private static void addExtendedValue(Model model, Resource resource, Property property, Object value, Map<String, Object> nestedProperties, Map<Object, Resource> visited)
			throws DatatypeConfigurationException, IllegalAccessException, InvocationTargetException, OslcCoreApplicationException {
		// Only a list of the configured sequence type becomes an rdf:Seq, mirroring the read side.
		if (RdfCollections.isSequence(value)) {
			List<RDFNode> nodes = new ArrayList<>();
			for (Object element : (Collection<?>) value) {
				RDFNode node = toNode(model, element, false, nestedProperties, visited);
				if (node != null) {
					nodes.add(node);
				}
			}
			resource.addProperty(property, createCollection(model, "Seq", nodes));
		} else if (value instanceof Collection<?> collection) {
			for (Object element : collection) {
				addValue(model, resource, property, element, false, nestedProperties, visited);
			}
		} else {
			addValue(model, resource, property, value, false, nestedProperties, visited);
		}
	}

	// reflection

	/**
	 * The getters of the class (or of its superclasses and interfaces) carrying an
	 * {@link OslcPropertyDefinition}, keyed by property definition; the most specific one wins.
	 */
	private static Map<String, Method> getGetters(Class<?> type) {
		// Built once per class and cached for the life of the class loader; the map is thread-safe
		// for concurrent lookups.
		return GETTERS.computeIfAbsent(type, key -> {
			Map<String, Method> result = new LinkedHashMap<>();
			// getMethods covers public methods only, including inherited ones.
			for (Method method : key.getMethods()) {
				String name = method.getName();
				// Keeps non-static, non-bridge, parameterless getters whose name has more than the
				// get or is prefix.
				if ((method.getParameterCount() != 0) || Modifier.isStatic(method.getModifiers()) || method.isBridge()
						|| !((name.startsWith("get") && (name.length() > 3)) || (name.startsWith("is") && (name.length() > 2)))) {
					continue;
				}
				// The helper also finds the annotation on overridden methods in supertypes.
				OslcPropertyDefinition definition = InheritedMethodAnnotationHelper.getAnnotation(method, OslcPropertyDefinition.class);
				if (definition != null) {
					Method known = result.get(definition.value());
					// When two getters share a definition, the one with the narrower return type
					// replaces the other; example: Object getX and URI getX keep the URI getter.
					if ((known == null) || known.getReturnType().isAssignableFrom(method.getReturnType())) {
						result.put(definition.value(), method);
					}
				}
			}
			return result;
		});
	}

	private static Method getSetter(Class<?> type, Method getter) throws OslcCoreMissingSetMethodException {
		String name = getter.getName();
		// Example: getName gives setName, and isActive gives setActive.
		String setterName = "set" + name.substring(name.startsWith("is") ? 2 : 3);
		try {
			// First tries a setter whose parameter type is exactly the getter's return type.
			return type.getMethod(setterName, getter.getReturnType());
		} catch (NoSuchMethodException e) {
			for (Method method : type.getMethods()) {
				// Falls back to any one-argument setter of that name whose parameter accepts the
				// getter's return type.
				if (method.getName().equals(setterName) && (method.getParameterCount() == 1) && method.getParameterTypes()[0].isAssignableFrom(getter.getReturnType())) {
					return method;
				}
			}
			throw new OslcCoreMissingSetMethodException(type, getter, e);
		}
	}

	/**
	 * The RDF vocabulary used to recognise containers.
	 */
	private static final class Resources {
		/**
		 * These fields are read from JenaProvider each time a new instance is created.
		 */
		private final Property type = JenaProvider.resources().RDF_TYPE();
		private final Resource seq = JenaProvider.resources().RDF_SEQ();
		private final Resource bag = JenaProvider.resources().createResource(RDF_BAG);
		private final Resource alt = JenaProvider.resources().createResource(RDF_ALT);
	}

	private JenaModelHelper() {
	}

}
