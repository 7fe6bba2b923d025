/*
 * Base for POST requests that send one JSON object and get one back. call declares JSON as both
 * the accepted type and the content type, then posts the request entity's JSON object.
 * createResponse converts the reply body with the subclass's converter and wraps it with the raw
 * response in a ResourceResponse. T is the type sent and R the type returned, so a request can
 * post one model and read another.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.JiraObject;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.requests.AbstractResourceRequest;
import com.dorlenex.oslc.client.requests.ResourceResponse;

import jakarta.json.JsonObject;
import jakarta.ws.rs.core.MediaType;

import java.net.URI;
import java.util.Objects;
import java.util.function.Function;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

public abstract class PostJiraResourceRequest<T extends JiraObject, R extends JiraObject> extends AbstractResourceRequest<ResourceResponse<R>> {
    /**
     * Held for the request's lifetime and posted on each call, so repeated calls send the same
     * body.
     */
    private final T requestEntity;
    private final Function<JsonObject, R> valueConverter;

    protected PostJiraResourceRequest(OslcClient client, URI uri, T entity, Function<JsonObject, R> valueConverter) {
        super(client, uri);
        // Both the entity and the converter are required here, so a null argument fails when the
        // request is constructed rather than when it is sent.
        this.requestEntity = Objects.requireNonNull(entity, "entity must not be null");
        this.valueConverter = Objects.requireNonNull(valueConverter, "valueConverter must not be null");
    }

    protected ClientResponse call(OslcResource resource) {
        resource.accept(new MediaType[] { OslcMediaType.APPLICATION_JSON_TYPE });
        resource.contentType(OslcMediaType.APPLICATION_JSON_TYPE);
        return resource.post(requestEntity.getJsonObject());
    }

    @Override
    protected ResourceResponse<R> createResponse(OslcResource resource, ClientResponse response ) {
        // The reply must be a JSON object, which the converter turns into R before it is wrapped
        // with the raw response.
        final R entity = valueConverter.apply(response.getEntity(JsonObject.class));
        return ResourceResponse.Factory.create(entity, response);
    }
}
