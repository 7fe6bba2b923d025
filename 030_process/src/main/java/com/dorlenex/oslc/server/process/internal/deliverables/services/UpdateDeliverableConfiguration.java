/*
 * Sets or clears the configuration link of one deliverable in a project area. It compares the
 * stored link with the requested one, moves the deliverable's URI between remote configurations
 * unless the request asks to save locally only, and writes the configuration store only when the
 * link's location changed.
 */
package com.dorlenex.oslc.server.process.internal.deliverables.services;

import com.dorlenex.oslc.app.jazz.ccm.model.Deliverable;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.process.deliverables.DeliverableConfigurationStore;
import com.dorlenex.oslc.server.process.deliverables.DeliverableStoreException;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.lyo.oslc4j.core.model.Link;

/**
 * Updates and returns a deliverable or throws an exception if the project
 * is invalid or lacks permission.
 */
public class UpdateDeliverableConfiguration extends DeliverableConfigurationEndpoint<Deliverable> {
    
    private final String deliverableId;
	private final Link nextConfiguration;
	
	public UpdateDeliverableConfiguration(String projectAreaId, String deliverableId, Link configuration, Function<String, URI> deliverableUriFactory, HttpServletRequest request) {
		super(projectAreaId, deliverableUriFactory, request);
		
		this.deliverableId = deliverableId;
		this.nextConfiguration = configuration;
	}
	
	@Override
    Deliverable doCall() throws DeliverableStoreException {
	    Deliverable deliverable = this.resolveDeliverable(deliverableId);
	    
	    URI previousConfiguration = getConfigurationLocation(DeliverableConfigurationStore.getInstance()
	        .getDeliverableConfiguration(deliverableId, projectAreaId));
	    URI nextConfigurationLocation = getConfigurationLocation(Optional.ofNullable(nextConfiguration));
	    
	    // Compares locations only; a null link and one pointing at rdf:nil both count as no
	    // configuration.
	    boolean configurationChanged = !Objects.equals(previousConfiguration, nextConfigurationLocation);

	    boolean saveLocallyOnly = RequestParameters.of(request).getBoolean("saveLocallyOnly", false);
	    if (!saveLocallyOnly) {
    	    // Example: stored A and requested B removes the deliverable from A and adds it to B;
    	    // requested A again skips the removal and re-adds to A, which sends no PUT because the
    	    // set is unchanged.
    	    if (previousConfiguration != null && configurationChanged) {
    	        this.removeDeliverables(previousConfiguration, List.of(deliverable.getAbout()));
    	    }
    	    
            if (nextConfigurationLocation != null) {
                this.addDeliverables(nextConfigurationLocation, List.of(deliverable.getAbout()));
            }
	    }
        
        if (configurationChanged) {
            DeliverableConfigurationStore.getInstance().setDeliverableConfiguration(this.deliverableId, nextConfiguration, this.projectAreaId);
        }
	    // The returned deliverable carries the requested link even when nothing was stored.
	    deliverable.setConfiguration(nextConfiguration);
        
        return deliverable;
    }
	
	/**
	 * Returns null for an absent link, a link without a value, or the rdf:nil URI.
	 */
	private static URI getConfigurationLocation(Optional<Link> configuration) {
	    if (configuration.isEmpty()) {
	        return null;
	    }
	    
        URI uri = configuration.get().getValue();
        return uri == null || URI.create("http://www.w3.org/1999/02/22-rdf-syntax-ns#nil").equals(uri) ? null : uri;
    }

}
