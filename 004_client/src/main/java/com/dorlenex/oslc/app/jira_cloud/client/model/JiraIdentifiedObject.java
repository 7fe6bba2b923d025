/*
 * Base for JSON wrappers that carry an id and a self link; it exposes both and uses the self link
 * as the text form.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

public abstract class JiraIdentifiedObject extends JiraObject {

	JiraIdentifiedObject(JsonObject jsonObject) {
		super(jsonObject);
	}

	/**
	 * Accepts id as a string or a number; a number is truncated to int, so 10042 gives "10042" and
	 * 3.7 gives "3". Any other type yields null.
	 */
	public String getId() {
		JsonValue value = getJsonObject().get("id");
		if (value instanceof JsonString jsonString) {
			return jsonString.getString();
		} else if (value instanceof JsonNumber jsonNumber) {
			return String.valueOf(jsonNumber.intValue());
		} else {
			return null;
		}
	}

	public final String getSelf() {
		return getString("self");
	}

	/**
	 * String.valueOf turns a missing self link into the text "null".
	 */
	@Override
	public String toString() {
		return String.valueOf(getSelf());
	}
}
