/*
 * Base for GET requests that return a single object. call declares JSON as the accepted type and
 * issues a GET. createResponse then reads the body as one JsonObject, turns it into T with the
 * subclass's converter, and wraps it together with the raw response in a ResourceResponse.
 * Subclasses supply only the converter, which is a constructor reference in every request shown
 * here.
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

public abstract class GetJiraResourceRequest<T extends JiraObject> extends AbstractResourceRequest<ResourceResponse<T>> {
    /**
     * Set once and checked for null, so createResponse can apply it without further checks.
     */
    private final Function<JsonObject, T> valueConverter;

    protected GetJiraResourceRequest(OslcClient client, URI uri, Function<JsonObject, T> valueConverter) {
        super(client, uri);
        this.valueConverter = Objects.requireNonNull(valueConverter, "valueConverter must not be null");
    }

    protected ClientResponse call(OslcResource resource) {
        resource.accept(new MediaType[] { OslcMediaType.APPLICATION_JSON_TYPE });
        return resource.get();
    }

    @Override
    protected ResourceResponse<T> createResponse(OslcResource resource, ClientResponse response ) {
        // The conversion happens before wrapping, so any failure in the converter surfaces from
        // createResponse rather than later when the entity is read.
        final T entity = valueConverter.apply(response.getEntity(JsonObject.class));
        return ResourceResponse.Factory.create(entity, response);
    }

}
