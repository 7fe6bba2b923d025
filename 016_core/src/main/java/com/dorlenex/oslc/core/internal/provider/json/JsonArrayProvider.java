package com.dorlenex.oslc.core.internal.provider.json;

import com.dorlenex.oslc.core.internal.provider.StringProvider;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonException;
import jakarta.json.JsonReader;
import jakarta.json.stream.JsonParsingException;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.MessageBodyReader;
import jakarta.ws.rs.ext.MessageBodyWriter;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Reads and writes a {@link JsonArray} body as JSON, in the charset of the media type (UTF-8 when none
 * is named). Written JSON is pretty printed.
 */
@Provider
@Produces({ MediaType.APPLICATION_JSON, "application/*+json" })
@Consumes({ MediaType.APPLICATION_JSON, "application/*+json" })
public class JsonArrayProvider implements MessageBodyReader<JsonArray>, MessageBodyWriter<JsonArray> {

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return JsonArray.class.isAssignableFrom(type);
    }

    /**
     * A body that is not a JSON Array gives a 400 response.
     */
    @Override
    public JsonArray readFrom(Class<JsonArray> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders,
            InputStream entityStream) throws IOException, WebApplicationException {
        try (JsonReader reader = Json.createReader(new InputStreamReader(entityStream, StringProvider.getCharset(mediaType)))) {
            return reader.readArray();
        } catch (JsonParsingException | IllegalStateException e) {
            throw new WebApplicationException(e, Response.Status.BAD_REQUEST);
        } catch (JsonException e) {
            throw new IOException(e);
        }
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return JsonArray.class.isAssignableFrom(type);
    }

    @Override
    public long getSize(JsonArray t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // deprecated by JAX-RS 2.0 and ignored by the jax-rs engine
        return -1;
    }

    @Override
    public void writeTo(JsonArray t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders,
            OutputStream entityStream) throws IOException, WebApplicationException {
        Utils.writeTo(t, entityStream, mediaType);
    }

}
