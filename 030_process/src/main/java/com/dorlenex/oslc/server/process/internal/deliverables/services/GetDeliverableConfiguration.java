/*
 * Returns one deliverable with its about URI set and, when the configuration store holds a link
 * for it in this project area, that link attached as its configuration.
 */
package com.dorlenex.oslc.server.process.internal.deliverables.services;

import com.dorlenex.oslc.app.jazz.ccm.model.Deliverable;
import com.dorlenex.oslc.server.process.deliverables.DeliverableConfigurationStore;
import com.dorlenex.oslc.server.process.deliverables.DeliverableStoreException;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.lyo.oslc4j.core.model.Link;

/**
 * Obtains and returns a deliverable or throws an exception if the project
 * is invalid or lacks permission.
 */
public class GetDeliverableConfiguration extends DeliverableConfigurationEndpoint<Deliverable> {

	private final String deliverableId;
	
	public GetDeliverableConfiguration(String projectAreaId, String deliverableId, Function<String, URI> deliverableUriFactory, HttpServletRequest request) {
		super(projectAreaId, deliverableUriFactory, request);
		this.deliverableId = deliverableId;
	}
	
	@Override
    Deliverable doCall() throws DeliverableStoreException {
		// Fails with a not-found response before any configuration lookup if the deliverable does
		// not exist.
		Deliverable deliverable = resolveDeliverable(deliverableId);
        
        Optional<Link> configuration = DeliverableConfigurationStore.getInstance()
            .getDeliverableConfiguration(this.deliverableId, this.projectAreaId);
        
        // Without a stored link, the deliverable's configuration is left as the deliverable store
        // returned it.
        if (configuration.isPresent()) {
            deliverable.setConfiguration(configuration.get());
        }
        
        return deliverable;
    }
	
}
