package com.dorlenex.oslc.client.requests;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcClients;
import com.dorlenex.oslc.client.OslcResource;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;

import java.io.InputStream;
import java.net.URI;
import java.util.Objects;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

/**
 * This class creates a provisional consumer key from an URL (aka a service provider URL, an OAuth authorization URL).
 */
public class CreateProvisionalConsumerKey extends AbstractResourceRequest<String> {

	private static final String ERROR_MESSAGE = "Remote application failed to create a provisional key, try reusing an existing one.";

	private final JsonObject entity;
	
	/**
	 * Constructor
	 * 
	 * @param url the URL to retrieve the content from, such as an authorization code URL
	 * @param consumerName name to associate with the key
	 * @param consumerSecret secret to associate with the key
	 * @param trusted true if this consumer should be trusted (e.g. no need to confirm on authorize form).
	 */
	public CreateProvisionalConsumerKey(URI url, String consumerName, String consumerSecret, boolean trusted) {
		// No credentials are sent. The key is requested with an unauthenticated client.
		this(OslcClients.unauthenticated().create(), url, consumerName, consumerSecret, trusted);
	}

	/**
	 * Constructor
	 * 
	 * @param client a client.
	 * @param url the URL to retrieve the content from, such as an authorization code URL
	 * @param consumerName name to associate with the key
	 * @param consumerSecret secret to associate with the key
	 * @param trusted true if this consumer should be trusted (e.g. no need to confirm on authorize form).
	 */
	public CreateProvisionalConsumerKey(OslcClient client, URI url, String consumerName, String consumerSecret, boolean trusted) {
		super(client, url);

		// Name and secret are mandatory. The trusted flag is sent as a JSON boolean, and
		// secretType is always "string".
		Objects.requireNonNull(consumerName);
		Objects.requireNonNull(consumerSecret);
		
		JsonObjectBuilder builder = Json.createObjectBuilder();
		builder.add("name", consumerName);
		builder.add("secret", consumerSecret);
		builder.add("secretType", "string");
		builder.add("trusted", trusted);
		// The body is built once, so repeated calls post the same JSON.
		entity = builder.build();
	}
	
	@Override
	protected String createResponse(OslcResource resource, ClientResponse response) {
		try {
			// Malformed JSON, a missing "key" member or a non-string "key" all end up as a
			// ClientRuntimeException with ERROR_MESSAGE.
			InputStream is = response.getEntity(InputStream.class);
			try (JsonReader reader = Json.createReader(is)) {
				return reader.readObject().getString("key");
			}
		} catch (Exception e) {
			throw new ClientRuntimeException(ERROR_MESSAGE, e);
		}
	}

	@Override
	protected ClientResponse call(OslcResource resource) {
		// JSON is used in both directions: the request body and the expected reply.
		resource.contentType(OslcMediaType.APPLICATION_JSON_TYPE);
		resource.accept(OslcMediaType.APPLICATION_JSON_TYPE);
		return resource.post(entity);
	}

}
