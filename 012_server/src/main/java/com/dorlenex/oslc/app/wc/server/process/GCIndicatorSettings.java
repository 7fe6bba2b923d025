/*
 * Converts a ConfigurationTrace into the JSON for a global configuration indicator. The result has
 * a "gc" link object for the trace's configuration and a "settings" array with one entry per trace
 * step, kept in step order. Each link object carries "url" and "title".
 */
package com.dorlenex.oslc.app.wc.server.process;

import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.server.process.model.ConfigurationTrace;
import com.dorlenex.oslc.server.process.model.ConfigurationTraceStep;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import org.eclipse.lyo.oslc4j.core.model.Link;

public class GCIndicatorSettings {

	private static JsonObject link(Link link) {
		JsonObjectBuilder jsonBuilder = Json.createObjectBuilder();
		jsonBuilder.add("url", link.getValue().toString());
		jsonBuilder.add("title", link.getLabel());
		return jsonBuilder.build();
	}

	private static JsonObject setting(ConfigurationTraceStep step) {
		JsonObjectBuilder settingBuilder = Json.createObjectBuilder();
		settingBuilder.add("label", step.getTitle());
		settingBuilder.add("description", step.getDescription());
		// A "literal" step shows its source as plain text with displayAs "string". Any other type
		// gives the source as a link object, shown as "oslc-link" for "oslcResource" and as "link"
		// for every other type.
		if ("literal".equals(step.getType())) {
			settingBuilder.add("displayAs", "string");
			settingBuilder.add("value", ResourceProperties.getString(step, "http://purl.org/dc/terms/source"));
		} else {
			settingBuilder.add("value", link(ResourceProperties.getLink(step, "http://purl.org/dc/terms/source")));
			settingBuilder.add("displayAs", "oslcResource".equals(step.getType()) ? "oslc-link" : "link");
		}
		return settingBuilder.build();
	}

	private static JsonArray settings(ConfigurationTraceStep[] steps) {
		JsonArrayBuilder settingsBuilder = Json.createArrayBuilder();
		for (ConfigurationTraceStep step : steps) {
			settingsBuilder.add(setting(step));
		}
		return settingsBuilder.build();
	}

	public static JsonObject from(ConfigurationTrace trace) {
		JsonObjectBuilder gcIndicatorSettingsBuilder = Json.createObjectBuilder();
		gcIndicatorSettingsBuilder.add("gc", link(trace.getConfiguration()));
		gcIndicatorSettingsBuilder.add("settings", settings(trace.getSteps()));
		return gcIndicatorSettingsBuilder.build();
	}

	/**
	 * The private constructor keeps this static-only helper from being instantiated.
	 */
	private GCIndicatorSettings() {
	}

}
