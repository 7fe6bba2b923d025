package com.dorlenex.oslc.core.provider.json;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;

import org.apache.wink.json4j.JSONException;
import org.eclipse.lyo.oslc4j.core.exception.OslcCoreApplicationException;
import org.eclipse.lyo.oslc4j.core.model.ResponseInfo;

/**
 * Binds OSLC resources to and from RDF/JSON documents held as {@code jakarta.json} objects.
 * <p>
 * The binding is Lyo's {@link org.eclipse.lyo.oslc4j.provider.json4j.JsonHelper}; the documents
 * cross to and from its json4j objects through their JSON text.
 */
public final class JsonHelper {

    /**
     * Creates the RDF/JSON document of the given resources.
     *
     * @param descriptionAbout the URI of the query description, or null
     * @param responseInfoAbout the URI of the response info, or null
     * @param responseInfo the response info (total count, next page), or null
     * @param objects the resources to write
     * @param properties the selected properties (oslc.properties), or null for all
     * @return the RDF/JSON document
     */
    public static JsonObject createJSON(String descriptionAbout, String responseInfoAbout, ResponseInfo<?> responseInfo, Object[] objects, Map<String, Object> properties)
            throws DatatypeConfigurationException, IllegalAccessException, InvocationTargetException, OslcCoreApplicationException {
        org.apache.wink.json4j.JSONObject json;
        try {
            json = org.eclipse.lyo.oslc4j.provider.json4j.JsonHelper.createJSON(descriptionAbout, responseInfoAbout, responseInfo, objects, properties);
        } catch (JSONException e) {
            throw new IllegalStateException("Failed to build the RDF/JSON document", e);
        }
        try (JsonReader reader = Json.createReader(new StringReader(json.toString()))) {
            return reader.readObject();
        }
    }

    /**
     * Binds the resources of the given type found in an RDF/JSON document.
     *
     * @param jsonObject the RDF/JSON document
     * @param beanClass the type of the resources to bind
     * @return the bound resources, possibly none
     */
    public static Object[] fromJSON(JsonObject jsonObject, Class<?> beanClass)
            throws DatatypeConfigurationException, IllegalAccessException, InstantiationException, InvocationTargetException, OslcCoreApplicationException, URISyntaxException {
        org.apache.wink.json4j.JSONObject json;
        try {
            json = new org.apache.wink.json4j.JSONObject(jsonObject.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON document", e);
        }
        return org.eclipse.lyo.oslc4j.provider.json4j.JsonHelper.fromJSON(json, beanClass);
    }

    private JsonHelper() {
    }

}
