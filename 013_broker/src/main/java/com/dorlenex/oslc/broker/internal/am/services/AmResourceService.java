/*
 * Exposes architecture management resources under the "am" path through the shared
 * DomainResourceService, typed as IExtendedResource and bound to Domain.ARCHITECTURE_MANAGEMENT.
 */
package com.dorlenex.oslc.broker.internal.am.services;

import com.dorlenex.oslc.broker.internal.process.services.DomainResourceService;
import com.dorlenex.oslc.core.process.model.Domain;

import jakarta.ws.rs.Path;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;

@Path("am")
public class AmResourceService extends DomainResourceService<IExtendedResource> {

	public AmResourceService() {
		super(Domain.ARCHITECTURE_MANAGEMENT);
	}

}
