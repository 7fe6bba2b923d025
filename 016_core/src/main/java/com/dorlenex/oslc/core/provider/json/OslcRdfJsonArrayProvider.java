package com.dorlenex.oslc.core.provider.json;

import com.dorlenex.oslc.core.internal.provider.ProviderErrors;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Reads and writes arrays of OSLC resources as RDF/JSON, handing the work on to Lyo's
 * {@link org.eclipse.lyo.oslc4j.provider.json4j.OslcRdfJsonArrayProvider}.
 */
public class OslcRdfJsonArrayProvider extends org.eclipse.lyo.oslc4j.provider.json4j.OslcRdfJsonArrayProvider {

    /**
     * Only arrays: Lyo's own check leaves the choice to the JAX-RS runtime.
     */
    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return type.isArray() && super.isReadable(type, genericType, annotations, mediaType);
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return type.isArray() && super.isWriteable(type, genericType, annotations, mediaType);
    }

    /**
     * Same as {@link #buildBadRequestResponse(Exception, MediaType, MultivaluedMap)}, with the
     * 500 status.
     */
    protected Response buildServerErrorResponse(Exception e, MediaType errorMediaType, MultivaluedMap<String, ?> headers) {
        return ProviderErrors.toServerError(buildBadRequestResponse(e, errorMediaType, headers));
    }

}
