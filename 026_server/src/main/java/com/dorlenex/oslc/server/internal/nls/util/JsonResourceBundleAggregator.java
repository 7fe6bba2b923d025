package com.dorlenex.oslc.server.internal.nls.util;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.util.Locales;

import jakarta.json.Json;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonStructure;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Aggregates the JSON message bundles that the web application's modules contribute, for the
 * current locale (see {@link Locales#getLocale()}). Each module may ship
 * {@value #BUNDLE_PATH}.json at the root of its class path, and locale variants such as
 * {@code messages_fr.json} and {@code messages_fr_CA.json} beside it; each file holds one JSON
 * object of messages. The objects are merged, the base files first, then the language files, then
 * the language and country files, so the most specific text of a message wins. The result is
 * cached per locale.
 */
public class JsonResourceBundleAggregator {

    private static final Logger LOGGER = LoggerFactory.getLogger(JsonResourceBundleAggregator.class);

    static final String BUNDLE_PATH = "i18n/messages";

    private static final JsonResourceBundleAggregator INSTANCE = new JsonResourceBundleAggregator();

    public static JsonResourceBundleAggregator getInstance() {
        return INSTANCE;
    }

    private final Map<Locale, JsonObject> bundles = new ConcurrentHashMap<>();

    private JsonResourceBundleAggregator() {
        // singleton
    }

    /**
     * @return the aggregated messages of the current locale
     */
    public JsonObject getResourceBundle() {
        return bundles.computeIfAbsent(Locales.getLocale(), this::aggregate);
    }

    private JsonObject aggregate(Locale locale) {
        List<String> suffixes = new ArrayList<>();
        suffixes.add("");
        if (!locale.getLanguage().isEmpty()) {
            suffixes.add("_" + locale.getLanguage());
            if (!locale.getCountry().isEmpty()) {
                suffixes.add("_" + locale.getLanguage() + "_" + locale.getCountry());
            }
        }
        JsonObjectBuilder builder = Json.createObjectBuilder();
        for (String suffix : suffixes) {
            for (URL location : getResourceLocations(BUNDLE_PATH + suffix + ".json")) {
                builder.addAll(Json.createObjectBuilder(read(location, locale)));
            }
        }
        return builder.build();
    }

    private static List<URL> getResourceLocations(String path) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) {
            classLoader = JsonResourceBundleAggregator.class.getClassLoader();
        }
        try {
            return Collections.list(classLoader.getResources(path));
        } catch (IOException e) {
            LOGGER.warn("Cannot list the message bundles {}", path, e);
            return Collections.emptyList();
        }
    }

    private static JsonObject read(URL location, Locale locale) {
        JsonStructure content;
        try (InputStream in = location.openStream(); JsonReader reader = Json.createReader(in)) {
            content = reader.read();
        } catch (IOException | JsonException e) {
            String message = "Invalid JSON message bundle for locale " + locale + ": " + location;
            OslcError error = OslcErrors.serverError(Errors.JsonResourceBundleAggregator_INVALID_JSON_FOR_LOCALE, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        if (!(content instanceof JsonObject)) {
            String message = "A JSON message bundle must hold one object: " + location;
            OslcError error = OslcErrors.serverError(Errors.JsonResourceBundleAggregator_UNEXPECTED_CONTENT, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        return (JsonObject) content;
    }
}
