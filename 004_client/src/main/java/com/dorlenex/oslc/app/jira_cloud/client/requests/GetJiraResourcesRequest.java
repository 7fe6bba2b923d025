/*
 * Base for GET requests whose reply is a JSON array. call declares JSON as the accepted type and
 * issues a GET. createResponse casts each array element to JsonObject, converts it with the
 * subclass's converter, and returns the results as an unmodifiable list in reply order. The class
 * is package-private, so only request types in this package can extend it.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.JiraObject;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.requests.AbstractResourceRequest;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.ws.rs.core.MediaType;

import java.net.URI;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

abstract class GetJiraResourcesRequest<T extends JiraObject> extends AbstractResourceRequest<List<T>> {
    private final Function<JsonObject, T> valueConverter;

    GetJiraResourcesRequest(OslcClient client, URI uri, Function<JsonObject, T> valueConverter) {
        super(client, uri);
        this.valueConverter = Objects.requireNonNull(valueConverter, "valueConverter must not be null");
    }

    protected ClientResponse call(OslcResource resource) {
        resource.accept(new MediaType[] { OslcMediaType.APPLICATION_JSON_TYPE });
        return resource.get();
    }

    @Override
    protected List<T> createResponse(OslcResource resource, ClientResponse response) {
        JsonArray array = response.getEntity(JsonArray.class);
        // An empty array gives an empty list. An element that is not a JSON object makes the cast
        // throw ClassCastException, and no partial list is returned.
        return array.stream()
                .map(JsonObject.class::cast)
                .map(valueConverter::apply)
                .toList();
    }

}
