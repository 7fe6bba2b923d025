package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.JiraObject;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.net.URI;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST request to call paginated API using POST method.
 */
public abstract class PostPageRequest<T extends JiraObject> extends PageRequest<T> {

	private static final Logger LOGGER = LoggerFactory.getLogger(PostPageRequest.class);

	private JsonObject entity;

	protected PostPageRequest(OslcClient client, URI uri, JsonObject entity, String valueProperty, Function<JsonObject, T> valueConverter) {
		super(client, uri, valueProperty, valueConverter);

		this.entity = Objects.requireNonNull(entity, "entity must not be null");
	}

	protected ClientResponse call(OslcResource resource) {
    	resource.contentType(OslcMediaType.APPLICATION_JSON_TYPE);
    	resource.accept(OslcMediaType.APPLICATION_JSON_TYPE);
		return resource.post(entity);
	}

    // method left empty: the token is in the entity
    @Override
    Optional<String> getNextPage(JsonObject result) {
        return Optional.empty();
    }

	/**
	 * Collects all values, repeatedly calling Jira API while a nextPageToken token is provided in the response
	 * @param consumer the consumer collecting the values. Must return false if collecting values must stop immediatly.
	 */
	public void collectAll(Predicate<List<T>> consumer) {
		// Counters for the debug log only; they play no part in paging.
		int page = 0;
		int count = 0;
	    String nextPageToken;
	    do {
	        var result = attemptCall(this::call, entity::toString);
	        var values = result.getValues();
	        // page and count are only advanced when debug logging is on and serve only this log
	        // line.
	        if (LOGGER.isDebugEnabled()) {
	            page++; count += values.size();
	            LOGGER.debug("Processing {} resources of {} (page {})", count, getClass().getSimpleName(), page);
	        }

			// Stopping here skips reading nextPageToken, so no further request is sent.
			if (!consumer.test(values)) {
				// stop collecting values
				LOGGER.debug("Consumer requested aborting collecting values");
				break;
			}

			// provide nextPageToken for next call
			nextPageToken = result.getJsonObject().getString("nextPageToken", null);
			if (nextPageToken != null) {
				// The field itself is replaced, so the next attemptCall posts the token, and a
				// later collectAll on this instance resumes from the last token rather than the
				// first page.
				entity = Json.createObjectBuilder(entity).add("nextPageToken", nextPageToken).build();
			}
	    } while (nextPageToken != null);
	}

}
