/*
 * Configures change-management service providers on top of the shared factory: it fixes the
 * domain, fills each query capability from the URI factory, and adds a version selection dialog to
 * each service.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.cm.services.internal;

import com.dorlenex.oslc.app.jira_cloud.broker.JiraURIFactory;
import com.dorlenex.oslc.app.jira_cloud.broker.core.services.internal.ServiceProviderFactory;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Messages;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.core.process.model.Usage;
import com.dorlenex.oslc.server.process.ApplicationContainer;

import java.net.URI;
import java.util.function.BiConsumer;

import org.eclipse.lyo.oslc4j.core.model.Dialog;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.QueryCapability;
import org.eclipse.lyo.oslc4j.core.model.Service;

public class CmServiceProviderFactory extends ServiceProviderFactory {

	public CmServiceProviderFactory(JiraURIFactory uriFactory) {
		super(Domain.CHANGE_MANAGEMENT, uriFactory);
	}

	@Override
	protected BiConsumer<QueryCapability, Link> queryCapability(ApplicationContainer space, JiraURIFactory uriFactory) {
		// Applied per query capability with the link naming its resource type; the query base and
		// shape both come from the space id and that type, so a capability points at the URIs the
		// URI factory builds for that pair.
		return (query, resourceTypeLink) -> {
	        ResourceType resourceType = ResourceType.valueOf(resourceTypeLink.getValue());
			query.setQueryBase(uriFactory.getQueryCapability(space.getId(), resourceType));
			query.setResourceShape(uriFactory.getResourceShape(space.getId(), resourceType));
			query.addUsage(Usage.DEFAULT.getUsage());
		};
	}

	@Override
	protected void conclude(Service service, ApplicationContainer space, JiraURIFactory uriFactory) {
		// Runs once per service, so each service gets its own dialog instance.
		service.addSelectionDialog(createVersionSelectionDialog(space, uriFactory));
	}

	private Dialog createVersionSelectionDialog(ApplicationContainer space, JiraURIFactory uriFactory) {
		Messages messages = Messages.getInstance();

		Dialog dialog = new Dialog();
		// The dialog selects OSLC CM deliverables, the same kind of resource the collector seeds
		// from Jira versions.
		dialog.addResourceType(URI.create("http://open-services.net/ns/cm#Deliverable"));
		dialog.setLabel(messages.JiraResourceFactory_VERSION_SELECTION_DIALOG_LABEL);
		dialog.setTitle(messages.JiraResourceFactory_VERSION_SELECTION_DIALOG_TITLE);
		// Size hints are strings carrying their CSS units, passed on to the client unchanged.
		dialog.setHintWidth("800px");
		dialog.setHintHeight("550px");
		dialog.setDialog(uriFactory.getVersionSelectionDialog(space));
		return dialog;
	}
}
