/*
 * Exposes quality management resources under the qm path by binding the generic domain resource
 * service to the quality management domain through its constructor.
 */
package com.dorlenex.oslc.broker.internal.qm.services;

import com.dorlenex.oslc.broker.internal.process.services.DomainResourceService;
import com.dorlenex.oslc.core.process.model.Domain;

import jakarta.ws.rs.Path;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;

@Path("qm")
public class QmResourceService extends DomainResourceService<IExtendedResource> {

    public QmResourceService() {
        super(Domain.QUALITY_MANAGEMENT);
    }

}
