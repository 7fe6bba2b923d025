package com.dorlenex.oslc.core.internal.provider.json;

import com.dorlenex.oslc.core.internal.provider.StringProvider;

import jakarta.json.Json;
import jakarta.json.JsonException;
import jakarta.json.JsonReader;
import jakarta.json.JsonStructure;
import jakarta.json.stream.JsonParsingException;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.MessageBodyReader;
import jakarta.ws.rs.ext.MessageBodyWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.function.Function;

/**
 * Reads and writes a {@link JsonStructure} body of one kind (object or array) as JSON, in the charset of the media
 * type (UTF-8 when none is named). Written JSON is pretty printed.
 */
abstract class JsonStructureProvider<T extends JsonStructure> implements MessageBodyReader<T>, MessageBodyWriter<T> {

    private final Class<T> structureType;
    private final Function<JsonReader, T> read;

    JsonStructureProvider(Class<T> structureType, Function<JsonReader, T> read) {
        this.structureType = structureType;
        this.read = read;
    }

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return structureType.isAssignableFrom(type);
    }

    /**
     * A body that is not a JSON structure of this kind gives a 400 response.
     */
    @Override
    public T readFrom(Class<T> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders,
            InputStream entityStream) throws IOException, WebApplicationException {
        try (JsonReader reader = Json.createReader(new InputStreamReader(entityStream, StringProvider.getCharset(mediaType)))) {
            return read.apply(reader);
        } catch (JsonParsingException | IllegalStateException e) {
            throw new WebApplicationException(e, Response.Status.BAD_REQUEST);
        } catch (JsonException e) {
            throw new IOException(e);
        }
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return structureType.isAssignableFrom(type);
    }

    @Override
    public long getSize(T t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // deprecated by JAX-RS 2.0 and ignored by the jax-rs engine
        return -1;
    }

    @Override
    public void writeTo(T t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders,
            OutputStream entityStream) throws IOException, WebApplicationException {
        Utils.writeTo(t, entityStream, mediaType);
    }

}
