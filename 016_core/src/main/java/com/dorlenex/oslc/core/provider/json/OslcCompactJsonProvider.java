/*
 * Serves Compact resources under the OSLC compact JSON media type by reusing the RDF/JSON code of
 * its base class. A static Lyo instance answers the readable and writeable checks. writeTo wraps
 * the one resource in an array, and readFrom keeps the first object of the parsed document. The
 * declared media type only selects this provider: both base calls are made with application/json,
 * so the body is the same RDF/JSON written for plain resources.
 */
package com.dorlenex.oslc.core.provider.json;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyReader;
import jakarta.ws.rs.ext.MessageBodyWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.eclipse.lyo.oslc4j.provider.json4j.AbstractOslcRdfJsonProvider;

/**
 * Reads and writes OSLC Compact resources as JSON (application/x-oslc-compact+json).
 * <p>
 * Lyo's {@link org.eclipse.lyo.oslc4j.provider.json4j.OslcCompactJsonProvider} is final, so this
 * class extends its base and asks a Lyo instance which types it handles.
 */
@Produces({ OslcMediaType.APPLICATION_X_OSLC_COMPACT_JSON })
@Consumes({ OslcMediaType.APPLICATION_X_OSLC_COMPACT_JSON })
public class OslcCompactJsonProvider extends AbstractOslcRdfJsonProvider implements MessageBodyReader<Compact>, MessageBodyWriter<Compact> {

    // Consulted only by isReadable and isWriteable below, and shared by every instance of this
    // provider.
    private static final org.eclipse.lyo.oslc4j.provider.json4j.OslcCompactJsonProvider TYPES = new org.eclipse.lyo.oslc4j.provider.json4j.OslcCompactJsonProvider();

    @Override
    public long getSize(Compact compact, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // -1 tells the JAX-RS runtime that the length is not known before writing, since the
        // document is built during writeTo.
        return -1;
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return TYPES.isWriteable(type, genericType, annotations, mediaType);
    }

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return TYPES.isReadable(type, genericType, annotations, mediaType);
    }

    /**
     * The compact resource is written as a plain RDF/JSON document.
     */
    @Override
    public void writeTo(Compact compact, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders,
            OutputStream outputStream) throws IOException, WebApplicationException {
        // The compact media type is swapped for application/json here, so the base class applies
        // its ordinary RDF/JSON handling.
        writeTo(false, new Object[] { compact }, OslcMediaType.APPLICATION_JSON_TYPE, httpHeaders, outputStream);
    }

    /**
     * Returns the first compact resource read, or null when the document holds none.
     */
    @Override
    public Compact readFrom(Class<Compact> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders,
            InputStream inputStream) throws IOException, WebApplicationException {
        Object[] objects = readFrom(type, OslcMediaType.APPLICATION_JSON_TYPE, httpHeaders, inputStream);
        // A document holding no resource yields null rather than an exception; when there are
        // several, all but the first are dropped.
        return (objects.length > 0) ? (Compact) objects[0] : null;
    }

}
