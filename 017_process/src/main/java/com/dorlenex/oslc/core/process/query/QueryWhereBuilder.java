package com.dorlenex.oslc.core.process.query;

import java.net.URI;
import java.text.MessageFormat;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Date;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.XMLLiteral;

/**
 * This class is used to build an *oslc.where* query parameter value.
 */
public class QueryWhereBuilder {

	/**
	 * Each operator method appends exactly one term for this property and returns the URI builder
	 * for chaining.
	 */
	private final QueryUriBuilder uriBuilder;
	private final QName property;

	QueryWhereBuilder(QueryUriBuilder uriBuilder, QName property) {
		this.uriBuilder = uriBuilder;
		this.property = property;
	}

	/**
	 * Appends an RDF datatype, turning "v" into "v"^^xsd:dateTime.
	 */
	private static String typedValue(String value, String type) {
		return value + "^^" + type;
	}

	/**
	 * XMLLiteral is tested first. Its inner value is rendered recursively, so a String is quoted
	 * and escaped before the rdf:XMLLiteral type is appended. Booleans and numbers stay unquoted.
	 * Any other type falls back to a quoted, escaped toString().
	 */
	private static String stringValue(Object value) {
		Objects.requireNonNull(value, "Value must not be null");
		if (value instanceof XMLLiteral) {
			XMLLiteral xml = (XMLLiteral) value;
			String stringValue = stringValue(xml.getValue());
			return typedValue(stringValue, "rdf:XMLLiteral");
		} else if (value instanceof Boolean) {
			return value.toString();
		} else if (value instanceof Date) {
			Date date = (Date) value;
			// Formatting at UTC makes ISO_DATE_TIME end in 'Z', which stays as the literal's zone;
			// fractional seconds appear only when nonzero.
			String stringValue = DateTimeFormatter.ISO_DATE_TIME.format(date.toInstant().atOffset(ZoneOffset.UTC));
			stringValue = MessageFormat.format("\"{0}\"", stringValue);
			return typedValue(stringValue, "xsd:dateTime");
		} else if (value instanceof Number) {
			return value.toString();
		} else if (value instanceof URI) {
			// The URI text is already percent-encoded, so backslash and '>' are escaped in their
			// encoded form inside the angle brackets. %20 becomes %2520 so that one round of query
			// decoding yields %20 again rather than a space.
			final String stringValue = value.toString().replace("%5C", "%5C%5C").replace("%3E", "%5C%3E").replace("%20", "%2520");
			return MessageFormat.format("<{0}>", stringValue);
		} else {
			// The backslash is escaped before the quote; in the other order, the backslashes added
			// for quotes would be doubled. a"b renders as "a\"b".
			String stringValue = value.toString().replace("\\", "\\\\").replace("\"", "\\\"");
			return MessageFormat.format("\"{0}\"", stringValue);
		}
	};

	/**
	 * Returns whether this property is strictly equals to the given value or not
	 * 
	 * @param value this property value must strictly equal to this value; using a value of type {@link String} will add quotes around the value
	 * @return the query URI builder
	 */
	public QueryUriBuilder equalsTo(Object value) {
		return uriBuilder.where(property, "=", stringValue(value));
	}

	/**
	 * Returns whether this property is strictly not equals to the given value or not
	 * 
	 * @param value this property value must not be strictly equal to this value; using a value of type {@link String} will add quotes around the value
	 * @return the query URI builder
	 */
	public QueryUriBuilder notEqualsTo(Object value) {
		return uriBuilder.where(property, "!=", stringValue(value));
	}

	/**
	 * Returns whether this property value is strictly greater than the given value
	 * 
	 * @param value this property value must be strictly greater than this value; using a value of type {@link String} will add quotes around the value
	 * @return the query URI builder
	 */
	public QueryUriBuilder greaterThan(Object value) {
		return uriBuilder.where(property, ">", stringValue(value));
	}

	/**
	 * Returns whether this property value is greater or equals to the given value
	 * 
	 * @param value this property value must be greater or equals to this value; using a value of type {@link String} will add quotes around the value
	 * @return the query URI builder
	 */
	public QueryUriBuilder greaterThanOrEqual(Object value) {
		return uriBuilder.where(property, ">=", stringValue(value));
	}

	/**
	 * Returns whether this property value is strictly lower than the given value
	 * 
	 * @param value this property value must be strictly lower to this value; using a value of type {@link String} will add quotes around the value
	 * @return the query URI builder
	 */
	public QueryUriBuilder lowerThan(Object value) {
		return uriBuilder.where(property, "<", stringValue(value));
	}

	/**
	 * Returns whether this property value is lower or equals to the given value
	 * 
	 * @param value this property value must be lower or equals to this value; using a value of type {@link String} will add quotes around the value
	 * @return the query URI builder
	 */
	public QueryUriBuilder lowerThanOrEqual(Object value) {
		return uriBuilder.where(property, "<=", stringValue(value));
	}

	/**
	 * Renders a bracketed, comma-separated list such as [1,"x"]; an empty collection gives []. A
	 * null element fails in stringValue().
	 */
	private static String stringValues(Collection<Object> values) {
		StringBuilder buffer = new StringBuilder();

		buffer.append('[');
		buffer.append(values.stream().map(QueryWhereBuilder::stringValue).collect(Collectors.joining(",")));
		buffer.append(']');

		return buffer.toString();
	}

	/**
	 * Returns whether this property is strictly equals to any of the given value or not
	 * 
	 * @param values this property value must strictly equal to any of this value
	 * @return the query URI builder
	 */
	public QueryUriBuilder in(Collection<Object> values) {
		Objects.requireNonNull(values, "Collection must not be null");
		// The spaces are part of the operator because it is concatenated directly between the
		// prefixed name and the list.
		return uriBuilder.where(property, " in ", stringValues(values));
	}

}
