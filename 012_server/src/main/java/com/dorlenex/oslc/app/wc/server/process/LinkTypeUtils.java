/*
 * Records global configuration deliverables for a Windchill object. setDeliverables finds the
 * service provider's deliverable whose configuration matches the current configuration context and
 * stores one or two OslcGlobalConfiguration rows pointing at it.
 */
package com.dorlenex.oslc.app.wc.server.process;

import com.dorlenex.oslc.app.jazz.ccm.model.Deliverable;
import com.dorlenex.oslc.app.jazz.ccm.model.DeliverableType;
import com.dorlenex.oslc.app.wc.server.cm.command.GetDeliverables;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfigurationDbOperation;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.domain.config.ConfigContext;

import java.net.URI;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.inf.container.WTContained;
import wt.vc.baseline.Baselineable;

public class LinkTypeUtils {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(LinkTypeUtils.class);
	
	public static void setDeliverables(URI linkType, ConfigContext configContext, String serviceProviderId, Baselineable windchillinstance) {
		// Without a configuration context, nothing is fetched or stored.
		if (!configContext.isPresent()) {
			return;
		}
    	List<Deliverable> deliverables = new GetDeliverables(serviceProviderId).call();
    	Optional<Deliverable> deliverable = deliverables.stream().filter(d -> d.getConfiguration().equals(configContext.get())).findFirst();
    	// When no deliverable matches, nothing is stored. If the link type maps to a deliverable
    	// type, only that row is created; otherwise, including for a null link type, both FOUND_IN
    	// and PLANNED_FOR rows are created.
    	if (deliverable.isPresent()) {
	    	if (linkType != null) {
		    	Optional<DeliverableType> deliverableType = LinkType.getDeliverableType(linkType);
		    	if (deliverableType.isPresent()) {
		    		createDeliverable(deliverableType.get(), deliverable.get(), windchillinstance);
		    		return;
		    	}
	    	}
	    	createDeliverable(DeliverableType.FOUND_IN, deliverable.get(), windchillinstance);
	    	createDeliverable(DeliverableType.PLANNED_FOR, deliverable.get(), windchillinstance);
    	}
	}

	private static void createDeliverable(DeliverableType deliverableType, Deliverable deliverable, Baselineable windchillinstance) {
		try {
			OslcGlobalConfiguration newDeliverable = new OslcGlobalConfiguration();
			newDeliverable.setGctype(deliverableType.toString());
			newDeliverable.setConfigurationname(deliverable.getTitle());
			newDeliverable.setConfigurationurl(deliverable.getConfiguration().toString());
			// The instance must also be WTContained to supply the container reference. Any
			// exception here, including a failed cast or a failed put, is logged and swallowed, so
			// setDeliverables carries on.
			newDeliverable.setContainerReference(((WTContained)windchillinstance).getContainerReference());
			newDeliverable.setWindchillinstance(windchillinstance);
			OslcGlobalConfigurationDbOperation db = new OslcGlobalConfigurationDbOperation();
			db.put(newDeliverable);
		} catch (Exception e) {
			// SLF4J fills the two placeholders with the type and the configuration, and logs the
			// trailing exception with its stack trace.
			LOGGER.error("Cannot create '{}' GC: {}", deliverableType, deliverable.getConfiguration(), e);
		}
	}

	private LinkTypeUtils() {
		// do nothing
	}

}
