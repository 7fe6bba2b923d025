/*
 * Wraps one page of a paged Jira reply. The caller supplies the next-page link, the member that
 * holds the items, and a converter. On each call, getValues turns that member's objects into typed
 * items, while total and isLast are read from the page JSON.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import com.dorlenex.solstice.core.util.Strings;

import jakarta.json.JsonObject;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public class Page<T extends JiraObject> extends JiraObject {
	
	private final String nextPage;
	/**
	 * Key of the item array in the page JSON, checked with Strings.requireNonEmpty at
	 * construction.
	 */
	private final String valueProperty;
	private final Function<JsonObject, T> valueConverter;

	public Page(JsonObject pageObject, String nextPage, String valueProperty, Function<JsonObject, T> valueConverter) {
		super(pageObject);
		this.nextPage = nextPage;
		this.valueProperty = Strings.requireNonEmpty(valueProperty, "valueProperty must not be null");
		this.valueConverter = Objects.requireNonNull(valueConverter, "valueConverter must not be null");
	}

	public Optional<String> getNextPage() {
		return Optional.ofNullable(nextPage);
	}

	/**
	 * Empty when total is missing or not a number.
	 */
	public Optional<Integer> getTotal() {
		return Optional.ofNullable(getInteger("total"));
	}

	/**
	 * A missing isLast reads as false.
	 */
	public boolean isLast() {
		return getBoolean("isLast");
	}

	public List<T> getValues() {
		return getJiraObjects(valueProperty, valueConverter);
	}

}
