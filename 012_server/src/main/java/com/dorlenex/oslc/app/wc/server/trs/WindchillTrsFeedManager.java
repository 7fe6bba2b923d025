/*
 * Windchill form of TrsFeedManager that builds feed endpoints through URIFactory and decides which
 * resource seeds are project areas.
 */
package com.dorlenex.oslc.app.wc.server.trs;

import com.dorlenex.oslc.app.wc.server.common.URIFactory;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.services.TrsFeedManager;

import java.net.URI;

public class WindchillTrsFeedManager extends TrsFeedManager {

	@Override
	protected URI getFeedEndpoint(TrsFeed feed) {
		return URIFactory.getInstance().getTrsFeedURI(feed);
	}

	@Override
	protected boolean isProjectArea(ResourceSeed resourceSeed) {
		// A seed counts as a project area when the short obid of its own id equals its project
		// area id. A seed without a project area id is compared against null and so yields false.
		return ObIdUtils.getShortObid(resourceSeed.getId()).equals(resourceSeed.getProjectAreaId().orElse(null));
	}

}
