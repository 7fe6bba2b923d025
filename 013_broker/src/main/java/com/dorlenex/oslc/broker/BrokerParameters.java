/*
 * Declares the two servlet context parameters the broker itself reads, the required public host
 * and an optional deliverable-type mapping location, and lists them for start-up verification.
 */
package com.dorlenex.oslc.broker;

import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.ContextParameter;
import com.dorlenex.oslc.server.ContextParameters;

import java.io.File;
import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class BrokerParameters {
    /**
     * Requires a URI value and keeps only its host part. The context path is added later by
     * BrokerInitializer.
     */
    public static final ContextParameter<URI> BROKER_HOST = ContextParameter.of("oslc.broker.host", (parameters, name) -> Uris.getHost(parameters.getRequiredUri(name))).build();
    /**
     * Optional: absent when the parameter is not configured.
     */
    public static final ContextParameter<Optional<File>> BROKER_DELIVERABLE_TYPE_MAPPING_LOCATION = ContextParameter.of("oslc.broker.deliverable-type-mapping.location", ContextParameters::getFile).build();

    public static Collection<ContextParameter<?>> getParameters() {
        // Immutable list, so callers must copy it before adding their own parameters.
        return List.of(BROKER_DELIVERABLE_TYPE_MAPPING_LOCATION, BROKER_HOST);
    }

    private BrokerParameters() {
    }
}
