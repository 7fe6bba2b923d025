/*
 * Builds GraphQL request bodies and wraps their replies. The of method checks the query text and
 * starts a JSON object holding it under "query". The Builder can add a "variables" object, and
 * build freezes the result into a RequestEntity. ResponseEntity reads the reply's data, errors and
 * extensions members.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import com.dorlenex.solstice.core.util.Strings;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.util.List;
import java.util.function.Function;

public class GraphQL {

	public static class Builder {
		private final JsonObjectBuilder queryBuilder;
		private JsonObjectBuilder variablesBuilder;
		
		private Builder(JsonObjectBuilder jsonBuilder) {
			this.queryBuilder = jsonBuilder;
		}
		
		/**
		 * Each call starts a fresh variables object and drops any earlier one, so every variable
		 * must go into the builder returned by a single call.
		 */
		public JsonObjectBuilder variables() {
			this.variablesBuilder = Json.createObjectBuilder();
			return variablesBuilder;
		}
		
		/**
		 * The variables builder is built into the body here, so variables added after build are
		 * not in the returned entity.
		 */
		public RequestEntity build() {
			if (variablesBuilder!=null) {
				queryBuilder.add("variables", variablesBuilder);
			}
			return new RequestEntity(queryBuilder.build());
		}
	}
	
	public static class RequestEntity extends JiraObject {
		private RequestEntity(JsonObject jsonObject) {
			super(jsonObject);
		}
	}
	
	public static class ResponseEntity extends JiraObject {
		
		public class Error extends JiraObject {
			private Error(JsonObject jsonObject) {
				super(jsonObject);
			}
			public String getMessage() {
				return getString("message");
			}
		}
		
		public ResponseEntity(JsonObject jsonObject) {
			super(jsonObject);
		}

		/**
		 * Good practice to use getDataAs to retrieve the attribute instead to avoid reaching a non-existing
		 * JsonObject.
		 * Returns a JsonValue and not a JsonObject as depending on the query, the data can be either.
		 */
		public JsonValue getData() {
			return getJsonObject().get("data");
		}

		/**
		 * Converts data only when it is a JSON object; a missing, null or array data member yields
		 * null.
		 */
		public <T extends JiraObject> T getDataAs(Function<JsonObject, T> converter) {
			return getJiraObject("data", converter);
		}

		/**
		 * A missing or non-array errors member gives an empty list.
		 */
		public List<Error> getErrors() {
			return getJiraObjects("errors", jo -> new Error(jo));
		}

		public JsonValue getExtensions() {
			return getJsonObject().get("extensions");
		}
	}
	
	public static Builder of(String query) {
		Strings.requireNonEmpty(query, "query cannot be null");
		JsonObjectBuilder jsonBuilder = Json.createObjectBuilder();
		jsonBuilder.add("query", query);
		return new Builder(jsonBuilder);
	}
	
	private GraphQL() {
	}

}
