/*
 * Serves the broker's help pages at /help through the shared help services. The top
 * table-of-contents node is hidden when it is the only one, and the banner is loaded from
 * banner.html beside this class. Only the index entry point is overridden.
 */
package com.dorlenex.oslc.broker.internal.help.services;

import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.solstice.server.help.services.HelpServices;

import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;

@Path("/help")
public class BrokerHelpServices extends HelpServices {
	
	private static HelpOptions createHelpOptions() {
		HelpOptions options = new HelpOptions();
		options.setHideUniqueTocNode(true);
		options.setBannerLocation(BrokerHelpServices.class.getResource("banner.html"));
		return options;
	}

	public BrokerHelpServices() {
		super(createHelpOptions());
	}
	
	@Override
	public Response index() {
		// the favicon is read from the broker on each request
		getOptions().setFaviconLocation(Broker.getInstance().getURIFactory().getPublisherIcon());
		return super.index();
	}
	
}
