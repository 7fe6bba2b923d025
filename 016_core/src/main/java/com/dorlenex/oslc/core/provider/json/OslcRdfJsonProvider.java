package com.dorlenex.oslc.core.provider.json;

import com.dorlenex.oslc.core.internal.provider.ProviderErrors;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;
import jakarta.ws.rs.ext.MessageBodyReader;
import jakarta.ws.rs.ext.MessageBodyWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

import org.eclipse.lyo.oslc4j.core.model.FilteredResource;
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.eclipse.lyo.oslc4j.core.model.ResponseInfo;
import org.eclipse.lyo.oslc4j.core.model.ResponseInfoArray;
import org.eclipse.lyo.oslc4j.provider.json4j.AbstractOslcRdfJsonProvider;

/**
 * Reads and writes a single OSLC resource as RDF/JSON.
 * <p>
 * Lyo's {@link org.eclipse.lyo.oslc4j.provider.json4j.OslcRdfJsonProvider} is final, so this class
 * extends its base and asks a Lyo instance which types it handles; reading and writing go through
 * the protected {@code readFrom} and {@code writeTo} hooks, which subclasses override.
 */
@Produces({ OslcMediaType.APPLICATION_JSON })
@Consumes({ OslcMediaType.APPLICATION_JSON })
public class OslcRdfJsonProvider extends AbstractOslcRdfJsonProvider implements MessageBodyReader<Object>, MessageBodyWriter<Object> {

    /**
     * Stateless for the type checks below, so one instance serves every call.
     */
    private static final org.eclipse.lyo.oslc4j.provider.json4j.OslcRdfJsonProvider TYPES = new org.eclipse.lyo.oslc4j.provider.json4j.OslcRdfJsonProvider();

    @Context
    private UriInfo uriInfo;

    @Override
    public long getSize(Object object, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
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
     * A filtered resource is unwrapped into its resources, with its selected properties and, for a
     * response info, its container URI. Any other object is written alone.
     */
    @Override
    public void writeTo(Object object, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders,
            OutputStream outputStream) throws IOException, WebApplicationException {
        Object[] objects = new Object[] { object };
        Map<String, Object> properties = null;
        String descriptionURI = null;
        String responseInfoURI = null;
        ResponseInfo<?> responseInfo = null;
        if (object instanceof FilteredResource<?> filteredResource) {
            properties = filteredResource.properties();
            if (filteredResource instanceof ResponseInfo<?> info) {
                responseInfo = info;
                responseInfoURI = uriInfo.getRequestUri().toString();
                if ((info.getContainer() != null) && (info.getContainer().getAbout() != null)) {
                    descriptionURI = info.getContainer().getAbout().toString();
                }
                if (info instanceof ResponseInfoArray<?> array) {
                    objects = array.array();
                } else {
                    Collection<?> collection = ((org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection<?>) info).collection();
                    objects = collection.toArray(new Object[collection.size()]);
                }
            } else if (filteredResource.resource() instanceof Object[] array) {
                objects = array;
            } else if (filteredResource.resource() instanceof Collection<?> collection) {
                objects = collection.toArray();
            }
        }
        writeTo(objects, mediaType, httpHeaders, outputStream, properties, descriptionURI, responseInfoURI, responseInfo);
    }

    /**
     * Returns the first resource read, or null when the document holds none.
     */
    @Override
    public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders,
            InputStream inputStream) throws IOException, WebApplicationException {
        Object[] objects = readFrom(type, mediaType, httpHeaders, inputStream);
        return (objects.length > 0) ? objects[0] : null;
    }

    /**
     * Same as {@link #buildBadRequestResponse(Exception, MediaType, MultivaluedMap)}, with the
     * 500 status.
     */
    protected Response buildServerErrorResponse(Exception e, MediaType errorMediaType, MultivaluedMap<String, ?> headers) {
        return ProviderErrors.toServerError(buildBadRequestResponse(e, errorMediaType, headers));
    }

}
