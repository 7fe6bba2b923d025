package com.dorlenex.oslc.client;

import jakarta.ws.rs.core.Cookie;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.util.Locale;

/**
 * A client side resource that interacts with a server using HTTP methods, for which it provides a method per supported
 * operation. It also has resource-oriented helpers and settings to facilitate these interactions.
 * 
 * @see OslcClient
 */
public interface OslcResource {

    /**
     * Add a resource-specific header. Can be called multiple times with different values.
     * 
     * @param name Header name.
     * @return Chained resource object with the new header added.
     */
    OslcResource header(String name, String... values);

    /**
     * Set the Accept header in the same way as {@link #header(String, String...)}.
     * 
     * @param values Acceptable media type ordered list.
     * @return Chained resource object with the Accept header.
     */
    OslcResource accept(String... values);

    /**
     * Set the Accept header in the same way as {@link #header(String, String...)}.
     * 
     * @param values Acceptable media type ordered list.
     * @return Chained resource object with the Accept header.
     */
    OslcResource accept(MediaType... values);

    /**
     * Set the Accept-Language header in the same way as {@link #header(String, String...)}.
     * 
     * @param values Acceptable languages list.
     * @return Chained resource object with the Accept-Language header.
     */
    OslcResource acceptLanguage(String... values);

    /**
     * Set the Accept-Language header in the same way as {@link #header(String, String...)}.
     * 
     * @param values Acceptable languages list.
     * @return Chained resource object with the Accept-Language header.
     */
    OslcResource acceptLanguage(Locale... values);

    /**
     * Add cookies to the request. Multiple calls are interpreted as one. Parameter should be formatted as a string of
     * <code>"Cookie: name1:value1; name2:value2"</code> to delier multiple cookies.
     * 
     * @param cookie Cookie name to value list.
     * @return Chained resource object with the Cookie values.
     */
    OslcResource cookie(String cookie);

    /**
     * Add cookies to the request. Multiple calls are interpreted as one.
     * 
     * @param cookie Cookie name to value list.
     * @return Chained resource object with the Cookie values.
     */
    OslcResource cookie(Cookie cookie);

    /**
     * Set the Content-Type header in the same way as {@link #header(String, String...)}.
     * 
     * @param name Content type (should specify a single media type).
     * @return Chained resource object with the Content-Type header.
     */
    OslcResource contentType(String name);

    /**
     * Set the Content-Type header in the same way as {@link #header(String, String...)}.
     * 
     * @param name Content type (should specify a single media type).
     * @return Chained resource object with the Content-Type header.
     */
    OslcResource contentType(MediaType name);

    /**
     * Add a resource-specific query parameter. Can be called multiple times with different values.
     * <p>
     * Query parameter value are automatically encoded following the rules of <code>application/form-urlencoded</code>.
     * </p>
     * 
     * @param name Query parameter name.
     * @return Chained resource object with the new query parameter added.
     */
    OslcResource queryParam(String name, Object... values);

    /**
     * Add query parameters in the same way as {@link #queryParam(String, Object...)}.
     * 
     * @param params List of query parameters to add
     * @return Chained resource object with the parameters added.
     */
    OslcResource queryParams(MultivaluedMap<String, String> params);

    /**
     *
     * Set variable to be applied to this resource.
     * <p>
     * Some attributes used are standard to the building of HTTP clients (see
     * {@link org.apache.http.client.protocol.HttpClientContext}). Others are used internally by the client for
     * specialized purposes.
     * </p>
     * 
     * @param name Attribute identifier.
     * @param value Attribute value.
     * @return This object for chained calls.
     */
    OslcResource attribute(String name, Object value);

    /**
     * Get the value of a variable applied to this resource.
     * 
     * @param name Attribute identifier.
     * @return Attribute value.
     */
    Object attribute(String name);

    /**
     * Get a URI builder to be used to built URIs relative to this resource. It is already presented with a path
     * fragment, if any, defined in this resource.
     * 
     * @return An URI builder.
     * @see UriBuilder
     */
    UriBuilder getUriBuilder();

    /**
     * Set the URI of this resource. This URI can then a base to extend as an URI builder.
     * 
     * @param uri Resource URI.
     */
    OslcResource uri(URI uri);

    /**
     * Set the URI of this resource. This URI can then a base to extend as an URI builder.
     * 
     * @param uri Resource URI.
     */
    OslcResource uri(String uri);

    /**
     * HEAD operation.
     * 
     * @return Request response.
     */
    ClientResponse head();

    /**
     * OPTIONS operation.
     * 
     * @return Request response.
     */
    ClientResponse options();

    /**
     * GET operation.
     * 
     * @return Request response.
     */
    ClientResponse get();

    /**
     * POST operation.
     * 
     * @param entity Entity to send in the request body. Null for no body.
     * @return Request response.
     */
    ClientResponse post(Object entity);

    /**
     * PUT operation.
     * 
     * @param entity Entity to send in the request body. Null for no entity.
     * @return Request response.
     */
    ClientResponse put(Object entity);

    /**
     * DELETE operation.
     * 
     * @return Request response.
     */
    ClientResponse delete();

    /**
     * PATCH operation.
     * 
     * @param entity Entity to send in the request body. Null for no entity.
     * @return Request response.
     */
    ClientResponse patch(Object entity);

}
