package com.dorlenex.oslc.core.process.query;

import com.dorlenex.oslc.core.model.Namespace;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.namespace.QName;

/**
 * This class is used to build an OSLC query URI.
 */
public class QueryUriBuilder {

	/**
	 * Holds one finished comparison of the oslc.where expression; its value is already rendered.
	 * It is an inner class because build() needs the enclosing builder's namespace-to-prefix map,
	 * which is only complete after generatePrefixes() has run.
	 */
	private class WhereTerm {
		private final QName property;
		private final String operator;
		private final String value;

		private WhereTerm(QName property, String operator, String value) {
			this.property = property;
			this.operator = operator;
			this.value = value;
		}

		/**
		 * The wildcard is left out because there is no namespace to prefix.
		 */
		void collectProperty(List<QName> properties) {
			if (!WILDCARD.equals(property)) {
				properties.add(property);
			}
		}

		private String build() {
			return getPrefixedNamed(property) + operator + value;
		}
	}

	/**
	 * Matched with equals(), so any QName with local part "*" and no namespace or prefix counts as
	 * the wildcard.
	 */
	public static final QName WILDCARD = new QName("*");

	/**
	 * Creates a new URI builder with the well-known namespaces (see {@link OslcNamespaces#wellKnown()})
	 * 
	 * @return the new instance
	 */
	public static QueryUriBuilder create() {
		return create(OslcNamespaces.wellKnown());
	}

	/**
	 * Creates a new URI builder
	 * 
	 * @param namespaces the known namespaces used for instance to automatically assign prefixes
	 * @return the new instance
	 */
	public static QueryUriBuilder create(OslcNamespaces namespaces) {
		Objects.requireNonNull(namespaces, "Namespaces must not be null");
		return new QueryUriBuilder(namespaces);
	}

	private static void requireNonNullProperty(Object property) {
		Objects.requireNonNull(property, "Property must not be null");
	}

	private static void requireNonEmptyProperty(String property) {
		Strings.requireNonEmpty(property, "Property must not be null");
	}

	private static void requireNonNullOrderByType(Object property) {
		Objects.requireNonNull(property, "Type must not be null");
	}

	/**
	 * A non-wildcard property needs a namespace so that a prefix can be assigned, and a local part
	 * to follow that prefix.
	 */
	private static void validateProperty(QName property) {
		requireNonNullProperty(property);
		if (!WILDCARD.equals(property)) {
			if (Strings.isEmpty(property.getLocalPart())) {
				throw new IllegalArgumentException("Local part must not be empty");
			}
			if (Strings.isEmpty(property.getNamespaceURI())) {
				throw new IllegalArgumentException("Namespace must not be empty");
			}
		}
	}

	private static QName parseQName(String property) {
		requireNonEmptyProperty(property);
		// A bare "*" maps to WILDCARD instead of being parsed as a name.
		if ("*".equals(property)) {
			return WILDCARD;
		} else {
			return Namespace.parseQName(property);
		}
	}

	private static QName parseQName(URI property) {
		requireNonNullProperty(property);
		return parseQName(property.toString());
	}

	private final OslcNamespaces availableNamespaces;
	/**
	 * Both maps are insertion-ordered and only written together by prefix(String, String).
	 * oslc.prefix is written from this one, and terms are rendered from the other.
	 */
	private final Map<String, String> prefixToNamespace; // <prefix, namespace>
	private final Map<String, String> namespaceToPrefix; // <namespace, prefix>
	private final List<WhereTerm> whereTerms;
	private final List<String> searchTerms;
	private final Map<QName, OrderByType> orderBy;
	private final Set<QName> properties;
	private final Set<QName> select;
	/**
	 * A null value means the oslc.paging parameter is left out entirely.
	 */
	private Boolean paging;
	private Integer pageSize;

	private QueryUriBuilder(OslcNamespaces availableNamespaces) {
		this.availableNamespaces = availableNamespaces;
		this.prefixToNamespace = new LinkedHashMap<>();
		this.namespaceToPrefix = new LinkedHashMap<>();
		this.whereTerms = new ArrayList<>();
		this.searchTerms = new ArrayList<>();
		this.orderBy = new LinkedHashMap<>();
		this.properties = new LinkedHashSet<>();
		this.select = new LinkedHashSet<>();
	}

	/**
	 * Register the given namespace
	 * 
	 * @param prefix the prefix
	 * @param namespace the namespace
	 * @return this instance
	 */
	public QueryUriBuilder prefix(String prefix, String namespace) {
		Strings.requireNonEmpty(prefix, "Prefix must not be null");
		Strings.requireNonEmpty(namespace, "Namespace must not be null");
		prefixToNamespace.put(prefix, namespace);
		namespaceToPrefix.put(namespace, prefix);
		return this;
	}

	/**
	 * Register the given namespaces;
	 * 
	 * @param namespaces the namespaces to be registered
	 * @return this instance
	 */
	public QueryUriBuilder prefix(Namespace... namespaces) {
		for (Namespace namespace : namespaces) {
			prefix(namespace.getPrefix(), namespace.getUri());
		}
		return this;
	}

	/**
	 * Adds a where property using the given qualified name to the query URI
	 * 
	 * @param property the qualified name of the property or {@link #WILDCARD}
	 * @return a new property builder
	 */
	public QueryWhereBuilder where(QName property) {
		validateProperty(property);
		// Starting a new where expression discards any earlier terms, whereas and() appends to
		// them.
		whereTerms.clear();
		return new QueryWhereBuilder(this, property);
	}

	/**
	 * Adds a where property to the query URI
	 * 
	 * @param property the prefixed name of the property
	 * @return a new property builder
	 */
	public QueryWhereBuilder where(URI property) {
		return where(parseQName(property));
	}

	/**
	 * Adds a where property to the query URI
	 * 
	 * @param property the prefixed name of the property
	 * @return a new property builder
	 */
	public QueryWhereBuilder where(String property) {
		return where(parseQName(property));
	}

	/**
	 * Adds an 'and' relation and a where property to the query URI
	 * 
	 * @param property the qualified name of the property or {@link #WILDCARD}
	 * @return a new property builder
	 */
	public QueryWhereBuilder and(QName property) {
		validateProperty(property);
		// A term is only recorded once a QueryWhereBuilder operator method runs. So calling and()
		// right after an unfinished where() still fails here.
		if (whereTerms.isEmpty()) {
			throw new IllegalArgumentException("No term yet registered in oslc.where expression");
		}
		return new QueryWhereBuilder(this, property);
	}

	/**
	 * Adds an 'and' relation and a where property to the query URI
	 * 
	 * @param property the prefixed name of the property
	 * @return a new property builder
	 */
	public QueryWhereBuilder and(URI property) {
		return and(parseQName(property));
	}

	/**
	 * Adds an 'and' relation and a where property to the query URI
	 * 
	 * @param property the prefixed name of the property
	 * @return a new property builder
	 */
	public QueryWhereBuilder and(String property) {
		return and(parseQName(property));
	}

	/**
	 * Internal method used by {@link QueryWhereBuilder} to add a where property to the query URI string
	 * 
	 * @param property the name of the property
	 * @param operator the operator, e.g. '=' or '>'
	 * @param value the property value
	 * @return the current query builder instance
	 */
	QueryUriBuilder where(QName property, String operator, String value) {
		whereTerms.add(new WhereTerm(property, operator, value));
		return this;
	}

	/**
	 * Adds search terms
	 * 
	 * @param terms the search terms
	 * @return this instance
	 */
	public QueryUriBuilder searchTerms(String... terms) {
		// The terms are inserted as given; ("a", "b") renders as "a","b", each inside its own pair
		// of double quotes.
		this.searchTerms.addAll(Arrays.asList(terms));
		return this;
	}

	/**
	 * Register the given order by definition
	 * 
	 * @param property the property name like 'foaf:name', 'oslc:priority' or 'http://www.example.org/property'
	 * @param type the order type
	 * @return this instance
	 */
	public QueryUriBuilder orderBy(QName property, OrderByType type) {
		requireNonNullProperty(property);
		requireNonNullOrderByType(type);
		// Registering the same property again replaces its order type but keeps its original
		// position in the output.
		orderBy.put(property, type);
		return this;
	}

	/**
	 * Register the given order by definition
	 * 
	 * @param property the property name like 'foaf:name', 'oslc:priority' or 'http://www.example.org/property'
	 * @param type the order type
	 * @return this instance
	 */
	public QueryUriBuilder orderBy(URI property, OrderByType type) {
		// The type is checked before parsing, so a null type is reported even when the property is
		// also invalid.
		requireNonNullOrderByType(type);
		return orderBy(parseQName(property), type);
	}

	/**
	 * Register the given order by definition
	 * 
	 * @param property the property name like 'foaf:name', 'oslc:priority' or 'http://www.example.org/property'
	 * @param type the order type
	 * @return this instance
	 */
	public QueryUriBuilder orderBy(String property, OrderByType type) {
		requireNonEmptyProperty(property);
		requireNonNullOrderByType(type);
		return orderBy(parseQName(property), type);
	}

	/**
	 * Each property is validated as it is added. A failure part way through leaves the earlier
	 * ones registered, and the sets drop duplicates.
	 */
	private QueryUriBuilder properties(Set<QName> field, Stream<QName> properties) {
		properties.forEach(property -> {
			validateProperty(property);
			field.add(property);
		});
		return this;
	}

	/**
	 * Register the given properties
	 * 
	 * @param properties the properties to be registered
	 * @return this instance
	 */
	public QueryUriBuilder properties(QName... properties) {
		return properties(this.properties, Arrays.stream(properties));
	}

	/**
	 * Register the given properties
	 * 
	 * @param properties the property names like 'foaf:name', 'oslc:priority' or 'http://www.example.org/property'
	 * @return this instance
	 */
	public QueryUriBuilder properties(URI... properties) {
		return properties(this.properties, Arrays.stream(properties).map(QueryUriBuilder::parseQName));
	}

	/**
	 * Register the given properties
	 * 
	 * @param properties the property names like 'foaf:name', 'oslc:priority' or 'http://www.example.org/property'
	 * @return this instance
	 */
	public QueryUriBuilder properties(String... properties) {
		return properties(this.properties, Arrays.stream(properties).map(QueryUriBuilder::parseQName));
	}

	/**
	 * Register the given select
	 * 
	 * @param properties the properties to be registered
	 * @return this instance
	 */
	public QueryUriBuilder select(QName... properties) {
		return properties(this.select, Arrays.stream(properties));
	}

	/**
	 * Register the given select
	 * 
	 * @param properties the property names like 'foaf:name', 'oslc:priority' or 'http://www.example.org/property'
	 * @return this instance
	 */
	public QueryUriBuilder select(URI... properties) {
		return properties(this.select, Arrays.stream(properties).map(QueryUriBuilder::parseQName));
	}

	/**
	 * Register the given select
	 * 
	 * @param properties the property names like 'foaf:name', 'oslc:priority' or 'http://www.example.org/property'
	 * @return this instance
	 */
	public QueryUriBuilder select(String... properties) {
		return properties(this.select, Arrays.stream(properties).map(QueryUriBuilder::parseQName));
	}

	/**
	 * Enables or disables paging
	 * 
	 * @param paging true to enable paging, false to disable paging (which also removes the page size)
	 * @return this instance
	 */
	public QueryUriBuilder paging(boolean paging) {
		this.paging = paging;
		// Clears the page size so that oslc.pageSize is never sent while paging is off.
		if (!paging) {
			this.pageSize = null;
		}
		return this;
	}

	/**
	 * Register the given page size (and also enables paging)
	 * 
	 * @param pageSize the page size
	 * @return this instance
	 */
	public QueryUriBuilder pageSize(int pageSize) {
		this.pageSize = pageSize;
		this.paging = true; // non-null pageSize requires non-null paging
		return this;
	}

	/**
	 * Builds an URI using the given base URI and this query builder configuration
	 * 
	 * @param baseUri the base URI like <code>http://localhost:8080/gcm/query/jazz/qc/quick_search</code>
	 * @return the new URI instance
	 */
	public URI build(URI baseUri) {
		Objects.requireNonNull(baseUri, "URI must not be null");
		return build(Uris.builder(baseUri));
	}

	/**
	 * Build an URI using the given URI builder and this query builder configuration
	 * 
	 * @param builder the URI builder instance
	 * @return the new URI instance
	 */
	public URI build(UriBuilder builder) {
		Objects.requireNonNull(builder, "Builder must not be null");
		// Each parameter is appended through queryParam, which leaves value encoding to
		// UriBuilder.
		build(builder::queryParam);
		return builder.build();
	}

	/**
	 * Builds the query of a POST entity ('application/x-www-form-urlencoded' media type) using this query builder configuration
	 * 
	 * @return the POST entity content
	 */
	public String buildPostEntity() {
		// The placeholder base only serves to reuse UriBuilder's query encoding. getRawQuery()
		// returns the encoded parameters without the leading '?', which is the form body.
		URI uri = build(URI.create("http://unused/"));
		return uri.getRawQuery();
	}

	private void build(BiConsumer<String, String> consumer) {
		// This must run before any term is rendered, because getPrefixedNamed() reads
		// namespaceToPrefix. The prefixes it registers stay on this builder after build() returns.
		generatePrefixes();

		if (!whereTerms.isEmpty()) {
			consumer.accept(QueryParameter.WHERE.getName(), buildWhereTerms());
		}
		if (!searchTerms.isEmpty()) {
			consumer.accept(QueryParameter.SEARCH_TERMS.getName(), buildSearchTerms());
		}
		if (!orderBy.isEmpty()) {
			consumer.accept(QueryParameter.ORDER_BY.getName(), buildOrderBy());
		}
		if (!properties.isEmpty()) {
			consumer.accept(QueryParameter.PROPERTIES.getName(), buildProperties());
		}
		if (!select.isEmpty()) {
			consumer.accept(QueryParameter.SELECT.getName(), buildSelect());
		}
		if (paging != null) {
			consumer.accept(QueryParameter.PAGING.getName(), String.valueOf(paging));
		}
		if (pageSize != null) {
			consumer.accept(QueryParameter.PAGE_SIZE.getName(), String.valueOf(pageSize));
		}
		// oslc.prefix is emitted last so that it also lists the prefixes generated above.
		if (!prefixToNamespace.isEmpty()) {
			consumer.accept(QueryParameter.PREFIX.getName(), buildPrefix());
		}
	}

	/**
	 * Gives every namespace used by order-by, properties, select and where terms a prefix, in
	 * three passes of falling priority. First comes the prefix carried by the QName itself, then
	 * one from the known namespaces, and finally a generated "j.N". A namespace that already has a
	 * prefix is never reassigned. Two unknown namespaces without a prefix become j.0 and j.1, in
	 * the order orderBy, properties, select, where.
	 */
	private void generatePrefixes() {
		List<QName> allProperties = new ArrayList<>();
		allProperties.addAll(orderBy.keySet());
		allProperties.addAll(properties);
		allProperties.addAll(select);
		whereTerms.forEach(term -> term.collectProperty(allProperties));

		// first prefix user defined namespaces
			for (QName property : allProperties) {
				if (Strings.nonEmpty(property.getPrefix()) && !namespaceToPrefix.containsKey(property.getNamespaceURI())) {
					prefix(property.getPrefix(), property.getNamespaceURI());
				}
			}

			// second add prefix for namespaces that happens to match an already well known namespace
			for (QName property : allProperties) {
				if (!namespaceToPrefix.containsKey(property.getNamespaceURI())) {
					Optional<String> prefix = availableNamespaces.getPrefix(property.getNamespaceURI());
					if (prefix.isPresent()) {
						prefix(prefix.get(), property.getNamespaceURI());
					}
				}
			}

			// third generate prefixes for the remaining namespaces (and skip wildcard)
			int seed = 0;
			// The wildcard is skipped because it has no namespace to declare. The seed only grows
			// when a prefix is actually generated, so the numbers have no gaps.
			for (QName property : allProperties) {
				if (!WILDCARD.equals(property) && !namespaceToPrefix.containsKey(property.getNamespaceURI())) {
					prefix("j." + seed++, property.getNamespaceURI());
				}
			}
	}

	private String buildPrefix() {
		return prefixToNamespace.entrySet().stream().map(this::buildPrefix).collect(Collectors.joining(","));
	}

	private String buildPrefix(Map.Entry<String, String> namespace) {
		return MessageFormat.format("{0}=<{1}>", namespace.getKey(), namespace.getValue());
	}

	private String buildWhereTerms() {
		return whereTerms.stream().map(WhereTerm::build).collect(Collectors.joining(" and "));
	}

	private String buildSearchTerms() {
		return searchTerms.stream().map(term -> "\"" + term + "\"").collect(Collectors.joining(","));
	}

	private String buildOrderBy() {
		return orderBy.entrySet().stream().map(this::buildOrderBy).collect(Collectors.joining(","));
	}

	private String buildOrderBy(Map.Entry<QName, OrderByType> property) {
		// The order type's literal is written directly before the prefixed name, with no
		// separator.
		return property.getValue().getLiteral() + getPrefixedNamed(property.getKey());
	}

	private String buildProperties() {
		return properties.stream().map(this::getPrefixedNamed).collect(Collectors.joining(","));
	}

	private String buildSelect() {
		return select.stream().map(this::getPrefixedNamed).collect(Collectors.joining(","));
	}

	private String getPrefixedNamed(QName property) {
		if (WILDCARD.equals(property)) {
			return "*";
		} else {
			String prefix = namespaceToPrefix.get(property.getNamespaceURI());
			// Relies on generatePrefixes() having given every non-wildcard namespace a prefix.
			return prefix + ':' + property.getLocalPart();
		}
	}

}
