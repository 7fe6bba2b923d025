/*
 * Builds a ProjectArea for a container identifier: its URI, a sanitized container name as title, a
 * description, an access context and a non-archived flag. It then embeds the AM and CM service
 * providers built for the same container, after trim strips fields from them.
 */
package com.dorlenex.oslc.app.wc.server.process.command;

import com.dorlenex.oslc.app.jazz.model.JazzNetProcess;
import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.app.wc.server.am.command.GetAMServiceProvider;
import com.dorlenex.oslc.app.wc.server.cm.command.GetCMServiceProvider;
import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillSanitizers;
import com.dorlenex.oslc.app.wc.server.core.CoreURIFactory;
import com.dorlenex.oslc.app.wc.server.process.ProcessURIFactory;
import com.dorlenex.oslc.core.acc.model.Acc;
import com.dorlenex.oslc.domain.cm.model.OslcCmx;

import java.util.Map;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

import wt.inf.container.WTContainer;

public class GetProjectArea implements OslcConnectCommand<ProjectArea> {

	private final String identifier;

	public GetProjectArea(String identifier) {
		this.identifier = identifier;
	}

	@Override
	public ProjectArea call() {
		// The container is resolved once and passed to both service-provider builders, so all
		// three views describe the same container.
		WTContainer container = WindchillObjectUtils.getContainer(this.identifier);
		ProjectArea projectArea = new ProjectArea();
		projectArea.setAbout(ProcessURIFactory.getInstance().getProjectArea(this.identifier));
		projectArea.setTitle(WindchillSanitizers.projectName(container));
		// The raw identifier goes into the description, while the title uses the sanitized
		// container name.
		projectArea.setDescription(String.format("Jazz ProjectArea for OSLC Services at %s", this.identifier));
		projectArea.setAccessContext(CoreURIFactory.getInstance().getAccessContext(this.identifier));
		projectArea.setArchived(false);

		// Both providers are built from scratch for this response, not fetched, so trimming them
		// has no effect elsewhere.
		ServiceProvider amServiceProvider = new GetAMServiceProvider(identifier).createServiceProvider(container);
		ServiceProvider cmServiceProvider = new GetCMServiceProvider(identifier).createServiceProvider(container);
		trim(amServiceProvider);
		trim(cmServiceProvider);

		projectArea.addServiceProvider(amServiceProvider);
		projectArea.addServiceProvider(cmServiceProvider);

		return projectArea;
	}

	/**
	 * Clears the creation date and removes three extended properties from each embedded provider:
	 * access context, project area and whoami. The map is written back through the setter, so the
	 * removals apply whether the getter returns a live map or a copy.
	 */
	private void trim(ServiceProvider serviceProvider) {
		serviceProvider.setCreated(null);
		Map<QName, Object> extendedProperties = serviceProvider.getExtendedProperties();
		extendedProperties.remove(Acc.getInstance().getQName("http://open-services.net/ns/core/acc#accessContext"));
		extendedProperties.remove(JazzNetProcess.getInstance().getQName("http://jazz.net/ns/process#projectArea"));
		extendedProperties.remove(OslcCmx.getInstance().getQName("http://open-services.net/ns/cm-x#whoami"));
		serviceProvider.setExtendedProperties(extendedProperties);
	}
}
