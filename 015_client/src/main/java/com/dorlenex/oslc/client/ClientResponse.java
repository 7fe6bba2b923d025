package com.dorlenex.oslc.client;

import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;

import java.util.Collection;

/**
 * An object representing the response from an HTTP request. It is returned when calling {@link OslcResource} methods.
 * 
 * @see OslcResource
 */
public interface ClientResponse {

	/**
	 * Get status response type. It can allow to check standard status codes.
	 * 
	 * @return Response status type.
	 */
	Response.StatusType getStatusType();

	/**
	 * Raw numeric code, also used as the first part of a ClientWebException message.
	 */
	int getStatusCode();

	/**
	 * Reason phrase of the status line; may be empty, in which case ClientWebException messages
	 * show only the code.
	 */
	String getMessage();

	/**
	 * Response headers as a multimap; a name may carry several values, so getFirst is the way to
	 * read single-valued ones.
	 */
	MultivaluedMap<String, String> getHeaders();

	/**
	 * For a single-entity response, it returns the entity deserialized according to the media type and with type
	 * conversion {@link ClientWebException}. It returns null if there is no content.
	 * <p>
	 * Several types are automatically supported:
	 * </p>
	 * <ul>
	 * <li>InputStream: to get raw responses (from a preceding call to {@link #setEntity(Object)})</li>
	 * <li>String: to retrieve the String</li>
	 * <li>XML resources: annotated according to JAXB / JAXRS (can include Atom).</li>
	 * <li>Any object: annotated according to Jackson</li>
	 * </ul>
	 * 
	 * @param <T> Entity type.
	 * @param type Entity type.
	 * @return Deserialized entity. Null if there is no content.
	 */
	<T> T getEntity(Class<T> type);

	/**
	 * For a collection response, it returns the entities deserialized according to the media type and with type
	 * conversion {@link ClientWebException}. See {@link #getEntity(Class) for supported types}.
	 * 
	 * @param <T> Entity type.
	 * @param type Entity type.
	 * @return Specified entity type. Null if there is no content.
	 */
	<T> Collection<T> getEntities(Class<T> type);

	/**
	 * Set the entity directly. It can be used to preset an entity, avoiding any later conversion attempt, or to set any
	 * entity instance beforehand to send. Parameter can be of any type, any serialization will be done later.
	 * 
	 * @param entity Entity to set.
	 */
	void setEntity(Object entity);

	/**
	 * Set the status code directly. It can be used for testing or to simulate a particular status.
	 * 
	 * @param code Status code to set.
	 */
	void setStatusCode(int code);

	/**
	 * Set the status message directly. It can be used for testing or to simulate a particular message.
	 * 
	 * @param message Status message to set.
	 */
	void setMessage(String message);

	/**
	 * Instruction to consume the response content. Full content should have be read in expectation of reuse of the HTTP
	 * connection (avoiding connection leaks). It is also recommended for proxies to support the relaxed Keep-alive
	 * header.
	 */
	void consumeContent();

}
