/*
 * Exposes requirement management resources under the rm path by binding the generic domain
 * resource service to the requirement management domain through its constructor.
 */
package com.dorlenex.oslc.broker.internal.rm.services;

import com.dorlenex.oslc.broker.internal.process.services.DomainResourceService;
import com.dorlenex.oslc.core.process.model.Domain;

import jakarta.ws.rs.Path;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;

@Path("rm")
public class RmResourceService extends DomainResourceService<IExtendedResource> {

    public RmResourceService() {
        super(Domain.REQUIREMENT_MANAGEMENT);
    }

}
