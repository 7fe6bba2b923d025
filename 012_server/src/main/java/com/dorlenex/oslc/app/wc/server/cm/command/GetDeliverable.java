/*
 * Loads one stored global configuration record by its identifier and turns it into a Deliverable
 * resource. toDeliverable is public and static so GetDeliverables can map a whole list of records
 * with it. The deliverable's about URI and dcterms identifier come from the record's UFID. Its
 * project area and access context come from the UFID of the container that owns the record.
 */
package com.dorlenex.oslc.app.wc.server.cm.command;

import com.dorlenex.oslc.app.jazz.ccm.model.Deliverable;
import com.dorlenex.oslc.app.jazz.model.JazzNetProcess;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfigurationDbOperation;
import com.dorlenex.oslc.app.wc.server.core.CoreURIFactory;
import com.dorlenex.oslc.app.wc.server.process.ProcessURIFactory;
import com.dorlenex.oslc.core.acc.model.Acc;
import com.dorlenex.oslc.core.model.ResourceProperties;

import java.net.URI;

import wt.inf.container.WTContainer;

public class GetDeliverable implements OslcConnectCommand<Deliverable> {

	private final String identifier;

	public GetDeliverable(String identifier) {
		this.identifier = identifier;
	}

	@Override
	public Deliverable call() {
		OslcGlobalConfiguration oslcGlobalConfiguration = new OslcGlobalConfigurationDbOperation().get(identifier);
		return toDeliverable(oslcGlobalConfiguration);
	}

	public static Deliverable toDeliverable(OslcGlobalConfiguration oslcGlobalConfiguration) {
		Deliverable deliverable = new Deliverable();
		// The record's UFID is computed separately for the about URI and again for the dcterms
		// identifier, so both always carry the same value.
		deliverable.setAbout(CmURIFactory.getInstance().getDeliverable(ObIdUtils.getUfid(oslcGlobalConfiguration)));
		// URI.create throws IllegalArgumentException when the stored configuration URL is not a
		// valid URI, and that aborts the conversion.
		deliverable.setConfiguration(URI.create(oslcGlobalConfiguration.getConfigurationurl()));
		deliverable.setTitle(oslcGlobalConfiguration.getConfigurationname());
		// The container is resolved from the configuration record itself rather than from a
		// caller-supplied id.
		WTContainer container = WindchillObjectUtils.getContainer(oslcGlobalConfiguration);
		JazzNetProcess.setProjectArea(deliverable, ProcessURIFactory.getInstance().getProjectArea(ObIdUtils.getUfid(container)));
		Acc.setAccessContext(deliverable, CoreURIFactory.getInstance().getAccessContext(ObIdUtils.getUfid(container)));
		ResourceProperties.setString(deliverable, "http://purl.org/dc/terms/identifier",ObIdUtils.getUfid(oslcGlobalConfiguration));
		return deliverable;
	}

}
