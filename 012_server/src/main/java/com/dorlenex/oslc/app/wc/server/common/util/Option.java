package com.dorlenex.oslc.app.wc.server.common.util;

import java.util.Objects;

/**
 * A choice offered by the administration pages: a name shown to the user and the value stored when it is selected.
 * Written and read as JSON by Jackson ({@code {"name": ..., "value": ...}}).
 */
public class Option {

	private String name;
	private String value;

	public Option() {
		// for Jackson
	}

	public Option(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Options with the same name and value are equal, so a set keeps one option for a role found in several
	 * containers.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof Option other && Objects.equals(name, other.name) && Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, value);
	}
}
