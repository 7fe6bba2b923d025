/*
 * Exposes change-management domain resources under the JAX-RS path "cm", reusing the generic
 * handling of DomainResourceService, typed to IExtendedResource and fixed to the CHANGE_MANAGEMENT
 * domain.
 */
package com.dorlenex.oslc.broker.internal.cm.services;

import com.dorlenex.oslc.broker.internal.process.services.DomainResourceService;
import com.dorlenex.oslc.core.process.model.Domain;

import jakarta.ws.rs.Path;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;

@Path("cm")
public class CmResourceService extends DomainResourceService<IExtendedResource> {
    
    /**
     * Creates the service for CM resources.
     */
    public CmResourceService() {
        super(Domain.CHANGE_MANAGEMENT);
    }

}
