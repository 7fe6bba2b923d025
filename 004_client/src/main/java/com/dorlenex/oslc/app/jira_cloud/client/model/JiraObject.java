/*
 * Base for the Jira JSON wrappers: holds one JsonObject and offers typed lookups that return null,
 * false or an empty list when a member is missing. Subclasses build named getters on these
 * helpers. Nested objects and arrays are wrapped anew on each call through a converter function.
 * Equality and hashing follow the wrapped JSON together with the exact runtime class.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import com.dorlenex.solstice.core.util.Strings;

import jakarta.json.JsonArray;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class JiraObject {
	private static final Logger LOGGER = LoggerFactory.getLogger(JiraObject.class);

	/**
	 * Jakarta JSON objects are immutable and getJsonObject returns this same instance, so the
	 * wrapper's content never changes after construction.
	 */
	private final JsonObject jsonObject;

	protected JiraObject(JsonObject jsonObject) {
		this.jsonObject = jsonObject;
	}
	
	public final JsonObject getJsonObject() {
		return jsonObject;
	}

	@Override
	public final int hashCode() {
		return Objects.hash(jsonObject);
	}

	/**
	 * Final and class-checked, so a Component and a Priority built from identical JSON are not
	 * equal.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}
		JiraObject other = (JiraObject) obj;
		return Objects.equals(jsonObject, other.jsonObject);
	}

	protected final String getString(String name) {
		return jsonObject.getString(name, null);
	}

	/**
	 * A missing or non-boolean member reads as false, so callers cannot tell an absent value from
	 * false.
	 */
	final boolean getBoolean(String name) {
		return jsonObject.getBoolean(name, false);
	}

	/**
	 * intValue truncates decimals, so 12.9 gives 12; a non-number or JSON null gives null.
	 */
	protected final Integer getInteger(String name) {
		Object value = jsonObject.get(name);
		if (value instanceof JsonNumber number) {
			return number.intValue();
		} else {
			return null;
		}
	}

	final Long getLong(String name) {
		Object value = jsonObject.get(name);
		if (value instanceof JsonNumber number) {
			return number.longValue();
		} else {
			return null;
		}
	}
	
	/**
	 * A new SimpleDateFormat per call avoids sharing that non-thread-safe class across threads.
	 * Text is parsed in the JVM default time zone, and a parse failure is logged and yields null.
	 */
	final Date getDate(String name) {
		String value = jsonObject.getString(name, null);
		if (Strings.nonEmpty(value)) {
			// Date: YYYY-MM-DD format
			try {
				return new SimpleDateFormat("yyyy-MM-dd").parse(value);
			} catch (ParseException e) {
				LOGGER.warn("Failed to parse Jira date {}: {}", value, e.getMessage());
				return null;
			}
		}
		return null;
	}

	final Date getDateTime(String name) {
		String value = jsonObject.getString(name, null);
		if (Strings.nonEmpty(value)) {
			// DateTime: YYYY-MM-DDTHH:mm:ss.SSS±hh:mm
			try {
				// Tries an offset with a colon (pattern XXX, "+02:00") first, then one without
				// (XX, "+0200"); only when both fail is the value logged and null returned.
				try {
					return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").parse(value);
				} catch (ParseException colonless) {
					return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXX").parse(value);
				}
			} catch (ParseException e) {
				LOGGER.warn("Failed to parse Jira datetime {}: {}", value, e.getMessage());
				return null;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	final <T extends JiraObject> T getJiraObject(String name, Function<JsonObject, T> objectConverter) {
		Object value = jsonObject.get(name);
		if (value instanceof JsonObject nestedObject) {
			return objectConverter.apply(nestedObject);
		} else {
			return null;
		}
	}

	/**
	 * Each array element is cast to JsonObject, so a non-object element throws ClassCastException;
	 * Stream.toList makes the returned list unmodifiable.
	 */
	final <T extends JiraObject> List<T> getJiraObjects(String name, Function<JsonObject, T> objectConverter) {
		Object value = jsonObject.get(name);
		if (value instanceof JsonArray array) {
			return array.stream().map(JsonObject.class::cast).map(objectConverter::apply).toList();
		} else {
			return Collections.emptyList();
		}
	}

}
