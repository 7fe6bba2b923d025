/*
 * Shared read and write pipeline for the JSON providers. Reading parses one JSON object, lets a
 * read notifier replace it, may swap the target class for a registered binding chosen from its
 * rdf:type values, converts it with JsonHelper and reports the result; writing reports the
 * objects, builds the JSON with JsonHelper, lets a write notifier replace it and prints it to the
 * stream. Each notifier is created per call and disposed in a finally block, and the caught
 * failures become a WebApplicationException whose response comes from the caller's function.
 */
package com.dorlenex.oslc.core.internal.provider.json;

import com.dorlenex.oslc.core.internal.provider.ProviderBindingNotifier;
import com.dorlenex.oslc.core.internal.provider.ProviderBindingRegistry;
import com.dorlenex.oslc.core.internal.provider.ResponseInfoWrapper;
import com.dorlenex.oslc.core.internal.provider.StringProvider;
import com.dorlenex.oslc.core.internal.provider.WebApplicationExceptionBuilder;
import com.dorlenex.oslc.core.provider.json.JsonHelper;
import com.dorlenex.solstice.core.io.ByteStreams;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonStructure;
import jakarta.json.JsonWriter;
import jakarta.json.JsonWriterFactory;
import jakarta.json.stream.JsonGenerator;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import javax.xml.datatype.DatatypeConfigurationException;

import org.eclipse.lyo.oslc4j.core.exception.OslcCoreApplicationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared logic between provider classes.
 */
class Utils {

    private static final Logger LOGGER = LoggerFactory.getLogger(Utils.class);

    /**
     * See {@link OslcRdfJsonProvider#readFrom}
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    static Object[] readFrom(Class<?> type, InputStream entityStream, Function<Exception, Response> errorResponseProvider) {
        ProviderBindingNotifier notifier = ProviderBindingRegistry.getInstance().createJsonReadNotifier();
        try (JsonReader jsonReader = Json.createReader(entityStream)) {
            // A body whose top level is not a JSON object fails here with a JSON parsing error, a
            // RuntimeException that the catch below turns into an error response.
            JsonObject inputObject = jsonReader.readObject();

            // The notifier may hand back a different object, and the cast means it must still be a
            // JsonObject.
            inputObject = (JsonObject) notifier.bindingStarted(inputObject, null);
            
            // Refinement runs only when the registry has bindings for the requested type, so other
            // types skip the rdf:type scan.
            if (ProviderBindingRegistry.getInstance().hasBindings(type)) {
                type = refineType(inputObject, type);
            }
            
            Object[] entityObjects = JsonHelper.fromJSON(inputObject, type);
            notifier.bindingCompleted(inputObject, entityObjects);
            return entityObjects;
        } catch (RuntimeException | IllegalAccessException | InstantiationException | InvocationTargetException | DatatypeConfigurationException | OslcCoreApplicationException | URISyntaxException e) {
            throw WebApplicationExceptionBuilder.create(errorResponseProvider, e).build();
        } finally {
            notifier.dispose();
        }
    }
    
    /**
     * Refines a class depending on binding registered to it
     */
    private static Class<?> refineType(JsonObject jsonObject, Class<?> defaultType) {
        // Collects the rdf:resource string of each rdf:type entry, so [{"rdf:resource":"ex:A"},{}]
        // gives [ex:A] because the second entry has no string value; a missing or non-array
        // rdf:type gives an empty list, and a non-object entry throws ClassCastException, which
        // readFrom maps to an error response.
        Collection<String> resourceTypes = new ArrayList<>();
        Object typeValues = jsonObject.get("rdf:type");
        if (typeValues instanceof JsonArray) {
            for (Object value : ((JsonArray) typeValues)) {
                String typeValue = ((JsonObject) value).getString("rdf:resource", null);
                if (Strings.nonEmpty(typeValue)) {
                    resourceTypes.add(typeValue);
                }
            }
        }
        return ProviderBindingRegistry.getInstance().getBinding(resourceTypes, defaultType);
    }

    /**
     * See {@link OslcRdfJsonProvider#writeTo}
     */
    static void writeTo(Object[] objects, ResponseInfoWrapper info, OutputStream entityStream, MediaType mediaType, Function<Exception, Response> errorResponseProvider) {
        ProviderBindingNotifier notifier = ProviderBindingRegistry.getInstance().createJsonWriteNotifier();
        try {
            // The write notifier is told before any JSON exists, so it receives null for the JSON
            // and only the objects.
            notifier.bindingStarted(null, objects);

            // Properties come from the response info and are null when there is none.
            JsonObject jsonObject = JsonHelper.createJSON(info.getDescriptionURI(), info.getResponseInfoURI(), info.getResponseInfo(), objects,
                    info.getResponseInfo() == null ? null : info.getResponseInfo().properties());

            // The notifier's return value replaces the built object and must be a JsonObject.
            jsonObject = (JsonObject) notifier.bindingCompleted(jsonObject, objects);
            writeTo(jsonObject, entityStream, mediaType);
        } catch (RuntimeException | IllegalAccessException | InvocationTargetException | DatatypeConfigurationException | OslcCoreApplicationException e) {
            throw WebApplicationExceptionBuilder.create(errorResponseProvider, e).build();
        } finally {
            notifier.dispose();
        }
    }

    static void writeTo(JsonStructure object, OutputStream entityStream, MediaType mediaType) {
        // In case of client aborted request, writing to the output stream throws an exception.
        // We can safely ignore this exception, because responses are no longer expected by the client application.
        Charset charset = StringProvider.getCharset(mediaType);
        // Output is always pretty-printed, and its charset comes from the media type.
        Map<String, Object> configuration = Collections.singletonMap(JsonGenerator.PRETTY_PRINTING, true);
        JsonWriterFactory writerFactory = Json.createWriterFactory(configuration);
        JsonWriter jsonWriter = writerFactory.createWriter(new OutputStreamWriter(ByteStreams.nonClosing(entityStream), charset));
        try {
            jsonWriter.write(object);
            // Closing the writer flushes the OutputStreamWriter's buffer; without it, buffered
            // bytes could stay unwritten.
            jsonWriter.close();
        } catch (RuntimeException e) {
            // An aborted client request is logged at trace level and swallowed, while any other
            // failure closes the writer and is rethrown.
            if (WebApplicationExceptionBuilder.isClientRequestAborted(e)) {
                LOGGER.trace("Ignoring exception for an HTTP request that was aborted on client side", e);
            } else {
                closeQuietly(jsonWriter);
                throw e;
            }
        }
    }

    private static void closeQuietly(JsonWriter jsonWriter) {
        try {
            jsonWriter.close();
        } catch (RuntimeException e) {
            // ignored, the original failure is rethrown by the caller
        }
    }

    private Utils() {
        // unused
    }

}
