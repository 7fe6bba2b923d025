/*
 * Reads the OSLC query parameters of a servlet request, checks which are present, and turns them
 * into parsed clauses and property predicates. A caller gets a builder from from(), may add
 * required, rejected and resource-shape settings, and then calls build(). build() validates
 * presence first, then merges prefix maps (well-known, then shape namespaces, then request
 * prefixes). It then parses each clause with the merged map using the Lyo QueryUtils parsers. Any
 * violation or parse failure is thrown as a WebApplicationException built from an OslcError. The
 * resulting object is immutable and exposes the clauses as Optionals, plus predicates that test
 * whether a URI, QName or String property is selected.
 */
package com.dorlenex.oslc.server.process.query;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.query.OslcNamespaces;
import com.dorlenex.oslc.core.process.query.QueryParameter;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import javax.xml.namespace.QName;

import org.eclipse.lyo.core.query.OrderByClause;
import org.eclipse.lyo.core.query.PName;
import org.eclipse.lyo.core.query.ParseException;
import org.eclipse.lyo.core.query.Properties;
import org.eclipse.lyo.core.query.PropertiesClause;
import org.eclipse.lyo.core.query.Property;
import org.eclipse.lyo.core.query.QueryUtils;
import org.eclipse.lyo.core.query.SearchTermsClause;
import org.eclipse.lyo.core.query.SelectClause;
import org.eclipse.lyo.core.query.WhereClause;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryParameters {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(QueryParameters.class);
	
	/**
	 * An empty scope means every QueryParameter is read; otherwise only the listed ones are looked
	 * at, so a parameter outside the scope is neither required nor rejected.
	 */
	public static QueryParametersBuilder from(HttpServletRequest request, QueryParameter...scope) {
		Objects.requireNonNull(request, "HttpServletRequest must not be null");
		return new QueryParametersBuilder(request, scope);
	}
	
	/**
	 * Only the select and prefix parameters are parsed, with the shape's namespaces added, so a
	 * malformed where or orderBy in the same request does not fail here. A parse error throws
	 * before the attribute is set.
	 */
	public static void applySelectedProperties(HttpServletRequest request, Class<?> resourceShape) {
		Objects.requireNonNull(request, "HttpServletRequest must not be null");
		Objects.requireNonNull(resourceShape, "Resource shape must not be null");
		// get select properties, add namespaces from resource shape, compute inverted selected properties
		QueryParameters parameters = QueryParameters.from(
				request, 
				QueryParameter.SELECT, 
				QueryParameter.PREFIX
				).resourceShape(resourceShape).build();
		// The stored value is null when inverting the select clause yields an empty map.
		request.setAttribute("org.eclipse.lyo.oslc4j.selected.properties", parameters.getSelectInvertedProperties());
    }
	
	public static class QueryParametersBuilder {

		private final HttpServletRequest request;
		private final QueryParameter[] scopedParameters;
		private final Set<QueryParameter> requiredParameters;
		private final Set<QueryParameter> rejectedParameters;
		private final Set<Class<?>> resourceClasses;
		
		private QueryParametersBuilder(HttpServletRequest request, QueryParameter...scope) {
			this.request = request;
			// Keeps the caller's array rather than a copy.
			this.scopedParameters = scope.length == 0? QueryParameter.values() : scope;
			this.requiredParameters = new HashSet<>();
			this.rejectedParameters = new HashSet<>();
			this.resourceClasses = new HashSet<>();
		}

		/**
		 * Calls accumulate. A parameter that is both required and rejected always fails if scoped:
		 * when absent it hits the required check, and when present it hits the rejected check.
		 */
		public QueryParametersBuilder require(QueryParameter...parameters) {
			requiredParameters.addAll(Arrays.asList(parameters));
			return this;
		}
		
		public QueryParametersBuilder reject(QueryParameter...parameters) {
			rejectedParameters.addAll(Arrays.asList(parameters));
			return this;
		}
		
		/**
		 * Specifies the classes that represent the shape of a resource to consider operation it.
		 * @param resourceClasses resource classes
		 * @return this builder object
		 */
		public QueryParametersBuilder resourceShape(Class<?>...resourceClasses) {
			// Classes accumulate across calls, and the set drops duplicates.
			this.resourceClasses.addAll(Arrays.asList(resourceClasses));
			return this;
		}
		
		/**
		 * Walks the scope in its given order, and the first violating parameter throws. A
		 * parameter sent with an empty value counts as present. Only non-null values are stored,
		 * so later parse steps treat a missing key as an absent parameter.
		 */
		private Map<QueryParameter, String> validateParameters() {
			var parameters = new EnumMap<QueryParameter, String>(QueryParameter.class);
			for (QueryParameter parameter : scopedParameters) {
				String value = request.getParameter(parameter.getName());
				if (value == null && requiredParameters.contains(parameter)) {
					String message = "Could not process the query request for a missing parameter: " + parameter.getName();
					OslcError error = OslcErrors.badRequest(Errors.QueryParameters_REQUIRED_PARAMETER, message).build();
					// buildException() on the response throws out of the loop, so no partial map
					// is returned.
					throw OslcResponses.of(error, LOGGER).buildException();
				}
				if (value != null && rejectedParameters.contains(parameter)) {
					String message = "Could not process the query request for an unsupported parameter: " + parameter.getName();
					// 501 Not Implemented
					OslcError error = OslcErrors.status(501, Errors.QueryParameters_REJECTED_PARAMETER, message).build();
					throw OslcResponses.of(error, LOGGER).buildException();
				}
				if (value != null) {
					parameters.put(parameter, value);
				}
			}
			return parameters;
		}
		
		public QueryParameters build() {
			// Validation runs before any parsing, so a missing or rejected parameter is reported
			// even when other parameters are malformed.
			Map<QueryParameter, String> parameters = validateParameters();
			// prefix
			Map<String, String> explicitPrefixes = parsePrefix(parameters);
			// other well-known namespaces and namespaces defined in resource shapes
			OslcNamespaces schemaPrefixes = OslcNamespaces.of(resourceClasses.toArray(new Class<?>[resourceClasses.size()]));
			// Later putAll calls override earlier ones for the same prefix. A prefix sent in the
			// request therefore wins over a shape namespace, which in turn wins over a well-known
			// one.
			Map<String, String> availablePrefixes = new HashMap<>();
			availablePrefixes.putAll(OslcNamespaces.wellKnown().getNamespaces());
			availablePrefixes.putAll(schemaPrefixes.getNamespaces());
			// The constructor arguments below are evaluated left to right, so where is parsed
			// before orderBy, properties, select and pageSize, and the first failure is the one
			// reported.
			availablePrefixes.putAll(explicitPrefixes);
			// parse clauses with available namespaces
			return new QueryParameters(
					explicitPrefixes, 
					availablePrefixes,
					parseWhere(parameters, availablePrefixes),
					parseSearchTerms(parameters), 
					parseOrderBy(parameters, availablePrefixes),
					parseProperties(parameters, availablePrefixes),
					parseSelect(parameters, availablePrefixes),
					parsePaging(parameters),
					parsePageSize(parameters)
					);
		}

		/**
		 * Always throws and never returns. Callers write "throw buildException(...)" so the
		 * compiler sees each branch end. The raw expression is put into the message.
		 */
		private WebApplicationException buildException(QueryParameter parameter, String expression, Exception cause) {
			String message = "The syntax of the " + parameter.getName() + " parameter is invalid: " + expression;
			OslcError error = OslcErrors.badRequest(Errors.QueryParameters_PARSE_ERROR, message).cause(cause).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		
		/**
		 * Returns an immutable empty map when the parameter is absent. Otherwise it returns a new
		 * mutable map of the parsed prefix-to-namespace pairs.
		 */
		private Map<String, String> parsePrefix(Map<QueryParameter, String> parameters) {
			var expression = parameters.get(QueryParameter.PREFIX);
	        if (expression == null) {
	        	return Collections.emptyMap();
	        }
			try {
				// use original parsing support to get prefixes
				Map<String, String> result = new HashMap<>();
				// Each parsed entry is checked, so a single prefix bound to an empty namespace
				// fails the whole parameter.
				for (var namespace : QueryUtils.parsePrefixes(expression).entrySet()) {
					if (Strings.isEmpty(namespace.getValue())) {
						IllegalArgumentException e = new IllegalArgumentException("Invalid empty namespace associated to prefix: " + namespace.getKey());
						// The exception thrown here is a WebApplicationException, not a
						// ParseException, so the catch below does not wrap it a second time.
						throw buildException(QueryParameter.PREFIX, expression, e);
					}
					result.put(namespace.getKey(), namespace.getValue());
				}
				return result;
			} catch (ParseException e) {
				throw buildException(QueryParameter.PREFIX, expression, e);
			}
		}

		/**
		 * Returns null when absent. Prefixed names in the expression are resolved against the
		 * merged prefix map passed in.
		 */
		private WhereClause parseWhere(Map<QueryParameter, String> parameters, Map<String, String> prefixMap) {
			var expression = parameters.get(QueryParameter.WHERE);
	        if (expression == null) {
	        	return null;
	        }
			try {
				// use original parsing support
				return QueryUtils.parseWhere(expression, prefixMap);
			} catch (ParseException e) {
				throw buildException(QueryParameter.WHERE, expression, e);
			}
		}
		
		/**
		 * Search terms are parsed without any prefix map.
		 */
		private SearchTermsClause parseSearchTerms(Map<QueryParameter, String> parameters) {
			var expression = parameters.get(QueryParameter.SEARCH_TERMS);
	        if (expression == null) {
	        	return null;
	        }
			try {
				// use original parsing support
				return QueryUtils.parseSearchTerms(expression);
			} catch (ParseException e) {
				throw buildException(QueryParameter.SEARCH_TERMS, expression, e);
			}
		}
		
		private OrderByClause parseOrderBy(Map<QueryParameter, String> parameters, Map<String, String> prefixMap) {
			var expression = parameters.get(QueryParameter.ORDER_BY);
	        if (expression == null) {
	        	return null;
	        }
			try {
				// use original parsing support
				return QueryUtils.parseOrderBy(expression, prefixMap);
			} catch (ParseException e) {
				throw buildException(QueryParameter.ORDER_BY, expression, e);
			}
		}
		
		private PropertiesClause parseProperties(Map<QueryParameter, String> parameters, Map<String, String> prefixMap) {
			var expression = parameters.get(QueryParameter.PROPERTIES);
	        if (expression == null) {
	        	return null;
	        }
			try {
				// use original parsing support
				return QueryUtils.parseProperties(expression, prefixMap);
			} catch (ParseException e) {
				throw buildException(QueryParameter.PROPERTIES, expression, e);
			}
		}

		private SelectClause parseSelect(Map<QueryParameter, String> parameters, Map<String, String> prefixMap) {
			var expression = parameters.get(QueryParameter.SELECT);
	        if (expression == null) {
	        	return null;
	        }
			try {
				// use original parsing support
				return QueryUtils.parseSelect(expression, prefixMap);
			} catch (ParseException e) {
				throw buildException(QueryParameter.SELECT, expression, e);
			}
		}
		
		/**
		 * Absent means false. Only a case-insensitive "true" gives true; values such as "yes" or
		 * "1" quietly give false without an error.
		 */
		private boolean parsePaging(Map<QueryParameter, String> parameters) {
			return Boolean.parseBoolean(parameters.get(QueryParameter.PAGING));
		}
		
		/**
		 * Returns null when absent. Zero and negative values are accepted as-is, while "abc" or an
		 * out-of-range value such as "3000000000" throws NumberFormatException and becomes a
		 * bad-request error.
		 */
		private Integer parsePageSize(Map<QueryParameter, String> parameters) {
			var expression = parameters.get(QueryParameter.PAGE_SIZE);
	        if (expression == null) {
	        	return null;
	        }
			try {
				return Integer.parseInt(expression);
			} catch (NumberFormatException e) {
				throw buildException(QueryParameter.PAGE_SIZE, expression, e);
			}
		}				
	}
	
	// base class to build the wildcard predicate or restricted predicate
	private static abstract class PropertyPredicate implements Predicate<Object> {
		
		/**
		 * Dispatches on the runtime type. Null and every other type answer false, even for the
		 * wildcard predicate, because test is final.
		 */
		public final boolean test(Object property) {
			if (property instanceof URI uri) {
				return contains(uri);
			} else if (property instanceof QName qname) {
				return contains(qname);
			} else if (property instanceof String stringValue) {
				return contains(stringValue);
			} else {
				return false;
			}
		}
		
		abstract boolean contains(URI property);
		
		abstract boolean contains(QName property);
		
		abstract boolean contains(String property);
	}
	
	// a properties predicate that always returns true, for wildcard properties selection
	private static final PropertyPredicate WILDCARD_PROPERTY_PREDICATE = new PropertyPredicate() {

		// All three overloads answer true, so any URI, QName or String passes.
		boolean contains(QName localName) {
			return true;
		}
		
		boolean contains(String localName) {
			return true;
		}
		
		@Override
		boolean contains(URI identifier) {
			return true;
		}
	};

	// a properties predicate that filters URI, QName or String objects using list of allowed properties
	private class RestrictedPropertyPredicate extends PropertyPredicate {

		/**
		 * Entries are either a namespace URI joined directly to a local name, or "prefix:local"
		 * when the selection gave only a prefix.
		 */
		private final Set<String> properties;
		
		private RestrictedPropertyPredicate(Set<String> properties) {
			this.properties = properties;
		}
		
		/**
		 * Matches only when the URI's text equals a stored namespace-plus-local entry exactly.
		 */
		boolean contains(URI property) {
			// well-formed URI 
			return properties.contains(property.toString());
		}
		
		@Override
		boolean contains(String property) {
			// test if the property exists as it is, or if there is a different writing with same XML QName
			if (properties.contains(property)) {
				// the string is exactly matching one property
				return true;
			}
			
			// find last colon separator that splits namespace and local name
			int i = property.lastIndexOf(':');
			// Uses the last colon, so "a:b:c" splits into prefix "a:b" and local "c". For
			// "dcterms:title", i is 7, giving prefix "dcterms" and local "title". ":title" (i is
			// 0) and "dcterms:" (i + 1 equals the length 8) are refused.
			if (i <= 0 || i + 1 >= property.length()) {
				// no colon: no possible prefix and local name
				// or colon first: no possible prefix
				// or colon last: no possible local name
				return false;
			}
			
			// try to get a namespace URI from this prefix
			// and compare structured XML QName using namespace URI instead of prefix
			String prefix = property.substring(0, i);
			String localPart = property.substring(i + 1);
			// A null namespace URI makes QName use the empty namespace, so the QName overload
			// skips its namespace check and goes straight to the prefix checks.
			return contains(new QName(null, localPart, prefix));
		}
		
		@Override
		boolean contains(QName property) {
			// check if the property is exactly matching one property
			String namespace = property.getNamespaceURI();
			// Tries the QName's own namespace joined to its local part first.
			if (Strings.nonEmpty(namespace)) {
				if (properties.contains(namespace + property.getLocalPart())) {
					// QName with namespace uri
					return true;
				}
			}
			
			// if there is a prefix, try to reduce the prefix to prefix:localPart string syntax
			if (Strings.nonEmpty(property.getPrefix())) {
				// Matches entries kept in "prefix:local" form when the selection's prefix could
				// not be resolved.
				if (properties.contains(property.getPrefix() + ":" + property.getLocalPart())) {
					// QName found with prefix and local name to build the string with colon
					return true;
				}
				// try to find a namespace and build string QName
				namespace = availablePrefixes.get(property.getPrefix());
				if (namespace != null) {
					if (properties.contains(namespace + property.getLocalPart())) {
						return true;
					}
				}
			}
			return false;
		}
	}
	
	/**
	 * Holds only the prefixes from the request, unlike availablePrefixes, which also carries
	 * well-known and shape namespaces.
	 */
	private final Map<String, String> explicitPrefixes;
	private final Map<String, String> availablePrefixes;
	private final WhereClause whereClause;
	private final SearchTermsClause searchTermClause;
	private final OrderByClause orderByClause;
	private final PropertiesClause propertiesClause;
	private final Predicate<Object> propertiesPredicate;
	private final SelectClause selectClause;
	/**
	 * Null when inversion gives an empty map.
	 */
	private final Map<String, Object> selectInvertedProperties;
	private final Predicate<Object> selectPredicate;
	private final boolean isPaging;
	private final Integer pageSize;
	

	// warning: ordered by clause properties are not checked for server capacities
	private QueryParameters(Map<String, String> explicitPrefixes, 
			Map<String, String> availablePrefixes,
			WhereClause whereClause, 
			SearchTermsClause searchTermClause, 
			OrderByClause orderByClause, 
			PropertiesClause propertiesClause, 
			SelectClause selectClause,
			boolean isPaging, 
			Integer pageSize) {
		this.explicitPrefixes = explicitPrefixes;
		this.availablePrefixes = availablePrefixes;
		this.whereClause = whereClause;
		this.searchTermClause = searchTermClause;
		this.orderByClause = orderByClause;
		this.propertiesClause = propertiesClause;
		this.propertiesPredicate = createPropertyPredicate(propertiesClause);
		this.selectClause = selectClause;
		// Must come after selectClause is assigned, since createSelectInvertedProperties reads
		// that field rather than taking a parameter.
		this.selectInvertedProperties = createSelectInvertedProperties();
		this.selectPredicate = createPropertyPredicate(selectClause);
		this.isPaging = isPaging;
		this.pageSize = pageSize;
	}
	
	/**
	 * A missing clause and a clause with any wildcard child both select everything. For example,
	 * "dcterms:title,*" gives the wildcard predicate.
	 */
	private Predicate<Object> createPropertyPredicate(Properties properties) {
		if (properties == null) {
			// null clause means implicitly select all properties
			return WILDCARD_PROPERTY_PREDICATE;
		} else {
			List<Property> children = properties.children();
			if (children.stream().anyMatch(Property::isWildcard)) {
				// wildcard means explicitly select all properties
				return WILDCARD_PROPERTY_PREDICATE;
			} else {
				// otherwise, selected properties are explicitly provided
				return createPropertyPredicate(properties.children());
			}
		}
	}
	
	/**
	 * Only each listed property's identifier is read. Entries without a local name, or with
	 * neither namespace nor prefix, are dropped. If every entry is dropped, the set is empty and
	 * the predicate matches nothing.
	 */
	private Predicate<Object> createPropertyPredicate(List<Property> properties) {
		// build a qnames to filter properties
		Set<String> propertyNames = new HashSet<>();
		for (Property property : properties) {
			PName identifier = property.identifier();
			// A namespace takes precedence over a prefix when both are present.
			if (identifier.local != null) {
				// need a local name to build a QName
				if (identifier.namespace != null) {
					// we have a namespace URI
					propertyNames.add(identifier.namespace + identifier.local);
				} else if (identifier.prefix != null) {
					// we have a namespace prefix, build a string with a colon
					propertyNames.add(identifier.prefix + ":" + identifier.local);
				}
			}
		}
		return new RestrictedPropertyPredicate(propertyNames);
    }
	
	/**
	 * With no select clause, the wildcard list is inverted instead, so the result reflects
	 * selecting all properties.
	 */
	private Map<String, Object> createSelectInvertedProperties() {
		Properties properties = selectClause == null? QueryUtils.WILDCARD_PROPERTY_LIST : selectClause;
		Map<String, Object> propertiesMap = QueryUtils.invertSelectedProperties(properties);
		return propertiesMap.isEmpty()? null : propertiesMap;
	}	

	/**
	 * Read-only view of the request's own prefixes; the well-known and shape namespaces are not
	 * included.
	 */
	public Map<String, String> getPrefixes() {
		return Collections.unmodifiableMap(explicitPrefixes);
	}
	
	public Optional<WhereClause> getWhere() {
		return Optional.ofNullable(whereClause);
	}

	public Optional<SearchTermsClause> getSearchTerm() {
		return Optional.ofNullable(searchTermClause);
	}
	
	public Optional<OrderByClause> getOrderBy() {
		return Optional.ofNullable(orderByClause);
	}
	
	public Optional<PropertiesClause> getProperties() {
		return Optional.ofNullable(propertiesClause);
	}
	
	/**
	 * Never null: it is the wildcard predicate when the properties clause is absent or contains a
	 * wildcard.
	 */
	public Predicate<Object> getPropertiesPredicate(){
		return propertiesPredicate;
	}
	
	public Optional<SelectClause> getSelect() {
		return Optional.ofNullable(selectClause);
	}
	
	/**
	 * May be null; see createSelectInvertedProperties.
	 */
	public Map<String, Object> getSelectInvertedProperties() {
		return selectInvertedProperties;
	}
	
	/**
	 * Never null, with the same wildcard rule as the properties predicate.
	 */
	public Predicate<Object> getSelectPredicate() {
		return selectPredicate;
	}	
	
	public boolean isPaging() {
		return isPaging;
	}
	
	/**
	 * Empty when the page-size parameter was not sent; any parsed integer is returned unchanged.
	 */
	public Optional<Integer> getPageSize() {
		return Optional.ofNullable(pageSize);
	}	
}
