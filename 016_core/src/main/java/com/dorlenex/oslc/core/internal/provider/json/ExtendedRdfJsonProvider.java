/*
 * JAX-RS JSON provider for single resources and for filtered results that carry response info,
 * sending all reading and writing through the shared Utils pipeline. The public writeTo is the
 * write entry point: it unpacks ResponseInfoArray or ResponseInfoCollection wrappers into an
 * object array plus their response info and calls the protected writeTo, while anything else is
 * flattened by toObjects and written with empty response info.
 */
package com.dorlenex.oslc.core.internal.provider.json;

import com.dorlenex.oslc.core.internal.provider.ResponseInfoWrapper;
import com.dorlenex.oslc.core.provider.json.OslcRdfJsonProvider;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

import org.eclipse.lyo.oslc4j.core.model.FilteredResource;
import org.eclipse.lyo.oslc4j.core.model.ResponseInfo;
import org.eclipse.lyo.oslc4j.core.model.ResponseInfoArray;
import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;

/**
 * Extends {@link OslcRdfJsonProvider}, using solstice-supported type refinement.
 */
@Provider
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ExtendedRdfJsonProvider extends OslcRdfJsonProvider {

    @Override
    protected Object[] readFrom(Class<?> type, MediaType errorMediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws WebApplicationException {
        return Utils.readFrom(type, entityStream, ex -> buildBadRequestResponse(ex, errorMediaType, httpHeaders));
    }

    @Override
    protected void writeTo(Object[] objects, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream,
            Map<String, Object> properties, String descriptionURI, String responseInfoURI, ResponseInfo<?> responseInfo) throws WebApplicationException {
        
        // Both URIs and the response info travel to Utils inside one wrapper, tied to the current
        // request.
        ResponseInfoWrapper info = ResponseInfoWrapper.create(descriptionURI, responseInfoURI, responseInfo, httpServletRequest);
        Utils.writeTo(objects, info, entityStream, mediaType, ex -> buildServerErrorResponse(ex, mediaType, httpHeaders));
    }

    @Override
    public void writeTo(Object o, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
            throws IOException, WebApplicationException {
        
        // Only objects that are both a FilteredResource and a ResponseInfo take this branch; a
        // ResponseInfoArray does, while a plain resource or a FilteredResource without response
        // info falls to the else branch.
        if ((o instanceof FilteredResource<?>) && (((FilteredResource<?>) o) instanceof ResponseInfo<?>)) {
            FilteredResource<?> filteredResource = (FilteredResource<?>) o;
            Map<String, Object> properties = filteredResource.properties();
            ResponseInfo<?> responseInfo = (ResponseInfo<?>) filteredResource;
            
            Object[] objects;
            if (filteredResource instanceof ResponseInfoArray) {
                objects = ((ResponseInfoArray<?>) filteredResource).array();
            } else if (filteredResource instanceof ResponseInfoCollection) {
                Collection<?> collection = ((ResponseInfoCollection<?>) filteredResource).collection();
                // The array is sized to the collection, so a list of three items yields a
                // three-element array.
                objects = collection.toArray(new Object[collection.size()]);
            } else {
                // A response-info wrapper that is neither the array nor the collection form cannot
                // be unpacked here.
                throw new IllegalStateException();
            }
            
            // The description and response-info URIs are null on this path, so the wrapper carries
            // only the response info itself.
            writeTo(objects, mediaType, httpHeaders, entityStream, properties, null, null, responseInfo);
        } else {
            Utils.writeTo(toObjects(o), ResponseInfoWrapper.empty(), entityStream, mediaType, ex -> buildServerErrorResponse(ex, mediaType, httpHeaders));
        }
    }

    /**
     * A FilteredResource whose resource is an array or Collection yields those elements, so a
     * wrapped list of two gives two entries; any other value, including a FilteredResource around
     * a single object, becomes a one-element array holding the value itself.
     */
    private static Object[] toObjects(Object object) {
        Object nestedObject = null;
        if (object instanceof FilteredResource) {
            nestedObject = ((FilteredResource<?>) object).resource();
        }
        if (nestedObject instanceof Object[]) {
            return (Object[]) nestedObject;
        }
        if (nestedObject instanceof Collection) {
            return ((Collection<?>) nestedObject).toArray();
        }
        return new Object[] { object };
    }

}
