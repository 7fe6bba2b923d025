/*
 * Exposes the AM tracked resource set feed at /am/trs, using the inherited WindchillTrsService
 * logic with the AM feed controller from a static getter.
 */
package com.dorlenex.oslc.app.wc.server.am.services;

import com.dorlenex.oslc.app.wc.server.trs.WindchillTrsService;
import com.dorlenex.oslc.server.trs.services.TrsFeedController;

import jakarta.ws.rs.Path;

@Path("/am/trs")
public class AMTrsService extends WindchillTrsService {

	@Override
	protected TrsFeedController createTrsFeedController() {
		return WindchillTrsService.getAmTrsFeedController();
	}

}
