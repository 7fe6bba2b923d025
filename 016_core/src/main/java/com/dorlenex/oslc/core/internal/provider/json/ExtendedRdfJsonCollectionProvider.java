/*
 * JAX-RS JSON provider for collections whose read and write steps are the same delegations as in
 * the array provider: parsing and serialization both run through the shared Utils pipeline with
 * its binding notifiers.
 */
package com.dorlenex.oslc.core.internal.provider.json;

import com.dorlenex.oslc.core.internal.provider.ResponseInfoWrapper;
import com.dorlenex.oslc.core.provider.json.OslcRdfJsonCollectionProvider;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.Provider;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extends {@link OslcRdfJsonCollectionProvider}, using solstice-supported type refinement.
 */
// TODO Strange @Consumes delcaration
@Provider
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ExtendedRdfJsonCollectionProvider extends OslcRdfJsonCollectionProvider {

    @Override
    protected Object[] readFrom(Class<?> type, MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws WebApplicationException {
        // The media type and headers are kept in the lambda so that a failure inside Utils can
        // become a bad-request response built by the inherited helper.
        return Utils.readFrom(type, entityStream, ex -> buildBadRequestResponse(ex, mediaType, httpHeaders));
    }

    @Override
    protected void writeTo(boolean isOslcRdfJson, Object[] objects, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws WebApplicationException {
        // The flag and the inherited request field form the response info, and write failures map
        // to a server-error response.
        ResponseInfoWrapper info = ResponseInfoWrapper.create(isOslcRdfJson, httpServletRequest);
        Utils.writeTo(objects, info, entityStream, mediaType, ex -> buildServerErrorResponse(ex, mediaType, httpHeaders));
    }

}
