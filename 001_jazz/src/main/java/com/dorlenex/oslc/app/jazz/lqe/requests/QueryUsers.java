/*
 * Searches users by a pattern through a JSON POST and parses the reply into a collection of User.
 * The constructor builds the request body once and keeps it in the pattern field. call applies
 * preventCSRF, sets JSON as both content type and Accept, and posts that body. createResponse
 * parses the reply with buildUsers through a private builder and returns a bare collection.
 */
package com.dorlenex.oslc.app.jazz.lqe.requests;

import com.dorlenex.oslc.app.jazz.internal.lqe.requests.LqeResponseBuilder;
import com.dorlenex.oslc.app.jazz.internal.lqe.requests.LqeUtils;
import com.dorlenex.oslc.app.jazz.lqe.model.User;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.requests.AbstractResourceRequest;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.net.URI;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

public class QueryUsers extends AbstractResourceRequest<Collection<User>> {

	/**
	 * Holds the full request body, not just the pattern string.
	 */
	private final JsonObject pattern;

	public QueryUsers(OslcClient client, URI uri, String pattern) {
		// Both optional settings are absent, so the body carries only userPattern.
		this(client, uri, pattern, Optional.empty(), Optional.empty());
	}

	public QueryUsers(OslcClient client, URI uri, String pattern, Optional<Integer> maxResults, Optional<Integer> timeout) {
		super(client, uri);
		Objects.requireNonNull(pattern, "Pattern cannot be null");
		// Absence must be given as Optional.empty(); a null Optional is rejected.
		Objects.requireNonNull(maxResults, "Max Results cannot be null");
		Objects.requireNonNull(timeout, "Timeout cannot be null");
		JsonObjectBuilder builder = Json.createObjectBuilder();
		builder.add("userPattern", pattern);
		// Optional keys are added only when present; e.g. pattern "ann", maxResults 20 and no
		// timeout give {"userPattern":"ann","searchMaxResults":20}.
		if (maxResults.isPresent()) {
			builder.add("searchMaxResults", maxResults.get());
		}
		if (timeout.isPresent()) {
			builder.add("searchTimeout", timeout.get());
		}
		this.pattern = builder.build();
	}

	@Override
	protected ClientResponse call(OslcResource resource) {
		// Applied before the headers and POST so it affects this request.
		LqeUtils.preventCSRF(resource);
		resource.contentType(OslcMediaType.APPLICATION_JSON_TYPE);
		resource.accept(OslcMediaType.APPLICATION_JSON_TYPE);
		return resource.post(pattern);
	}

	private static class UsersBuilder extends LqeResponseBuilder<Collection<User>> {
		public UsersBuilder(URI baseUri) {
			super(baseUri);
		}

		@Override
		protected Collection<User> build(JsonObject jsonObject) {
			return buildUsers(jsonObject);
		}
	}

	@Override
	protected Collection<User> createResponse(OslcResource resource, ClientResponse response) {
		return new UsersBuilder(getUri()).apply(response);
	}
}
