package com.dorlenex.oslc.server.internal.util;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

/**
 * Miscellaneous utilities relative to media types
 */
public class OslcMediaTypes {

    /**
     * All supported media types
     */
    public static final List<MediaType> VALUES = List.of(
        OslcMediaType.APPLICATION_RDF_XML_TYPE,
        OslcMediaType.APPLICATION_X_OSLC_COMPACT_JSON_TYPE,
        OslcMediaType.APPLICATION_X_OSLC_COMPACT_XML_TYPE,
        OslcMediaType.APPLICATION_XML_TYPE,
        OslcMediaType.TEXT_XML_TYPE,
        OslcMediaType.APPLICATION_JSON_TYPE,
        OslcMediaType.APPLICATION_JSON_LD_TYPE,
        OslcMediaType.TEXT_TURTLE_TYPE
    );

    /**
     * Provides a sorted list of compatible media types from the HTTP <code>Accept</code> header
     * @param headers the HTTP headers that may contain an <code>Accept</code> header
     * @return the sorted list of compatible media types
     */
    public static List<MediaType> getCompatibleMediaTypes(HttpHeaders headers) {
        List<MediaType> clientTypes = headers.getAcceptableMediaTypes();

        // restrict to media types that are explicitly supported
        return clientTypes.stream()
            .filter(type -> !type.isWildcardType() && !type.isWildcardSubtype()) // remove wildcard declarations
            .filter(type -> VALUES.stream().anyMatch(supported -> supported.isCompatible(type))) // restrict to media types that are explicitly supported
            .toList(); // is immutable
    }

    /**
     * Provide text equivalent of media types that may be used in a HTTP <code>Accept</code> header.
     * @param types the media types to get the text equivalent
     * @return the text equivalent, that can be used as a HTTP <code>Accept</code> header
     */
    public static String getAcceptHeader(List<MediaType> types) {
        return types.stream()
            .map(MediaType::toString)
            .collect(Collectors.joining(", "));
    }

    /**
     * Determines whether the specified response contains an HTTP Content-Type header that is compatible with the supported media types
     * @param clientResponse the HTTP response
     * @return true if HTTP response content type is compatible with the supported media types
     */
    public static boolean isContentTypeCompatible(ClientResponse clientResponse) {
        String contentTypeValue = clientResponse.getHeaders().getFirst(HttpHeaders.CONTENT_TYPE);
        if (Strings.nonEmpty(contentTypeValue)) {
            try {
                MediaType contentType = MediaType.valueOf(contentTypeValue);
                return isMediaTypeCompatible(contentType);
            }
            catch (IllegalArgumentException e) {
                // content type is invalid, so cannot be considered as compatible
                return false;
            }
        }
        return false;
    }

    public static boolean isMediaTypeCompatible(MediaType type) {
        return VALUES.stream().anyMatch(accept -> accept.isCompatible(type));
    }

    private OslcMediaTypes() {}
}
