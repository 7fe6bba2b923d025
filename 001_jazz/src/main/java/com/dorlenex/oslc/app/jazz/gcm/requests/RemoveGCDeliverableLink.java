/*
 * Removes one deliverable URI from a global configuration through a read-modify-write: GET the
 * configuration, drop the URI from its rtc_cm deliverable values, then PUT it back with the ETag
 * taken from the GET. When the URI is not listed, call returns without any PUT, so removing an
 * absent link costs a single read.
 */
package com.dorlenex.oslc.app.jazz.gcm.requests;

import com.dorlenex.oslc.app.jazz.ccm.model.RtcCm;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.requests.GetResource;
import com.dorlenex.oslc.client.requests.PutResource;
import com.dorlenex.oslc.client.requests.ResourceRequest;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.domain.config.model.Configuration;

import java.net.URI;
import java.util.Collection;
import java.util.Objects;

/**
 * Removes a deliverable link from a global configuration resource.
 */
public class RemoveGCDeliverableLink implements ResourceRequest<Void> {

    private final OslcClient client;
    private final URI globalConfiguration;
    private final URI deliverable;

    public RemoveGCDeliverableLink(OslcClient client, URI globalConfiguration, URI deliverable) {
        // Each argument is checked up front so a missing value fails at construction time.
        Objects.requireNonNull(client, "OslcClient must not be null");
        Objects.requireNonNull(globalConfiguration, "Global configuration URI must not be null");
        Objects.requireNonNull(deliverable, "Deliverable URI must not be null");
        this.client = client;
        this.globalConfiguration = globalConfiguration;
        this.deliverable = deliverable;
    }

    @Override
    public Void call() {

        // get existing configuration that has to be updated
        GetResource<Configuration> getRequest = new GetResource<>(client, globalConfiguration, Configuration.class);
        ResourceResponse<Configuration> configurationResponse = getRequest.call();
        Configuration configuration = configurationResponse.getEntity();

        Collection<URI> deliverables = ResourceProperties.getURIs(configuration, RtcCm.PROPERTY_DELIVERABLE);
        // Removal happens on the collection from getURIs while the configuration object is what
        // gets sent, so the update relies on that collection belonging to the configuration.
        if (deliverables.contains(deliverable)) {
            // update configuration with removed link to deliverable
            deliverables.remove(deliverable);
            // Passing the GET's ETag ties this write to the version that was read.
            PutResource<Configuration, Void> putRequest = new PutResource<>(client, globalConfiguration, configurationResponse.getETag(), configuration);
            putRequest.call();
        }

        return null;
    }
}
