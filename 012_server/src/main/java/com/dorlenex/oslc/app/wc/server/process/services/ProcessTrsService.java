/*
 * Exposes the Windchill TRS service under /process/trs, with its feed controller supplied by
 * WindchillTrsService.getProcessTrsFeedController.
 */
package com.dorlenex.oslc.app.wc.server.process.services;

import com.dorlenex.oslc.app.wc.server.trs.WindchillTrsService;
import com.dorlenex.oslc.server.trs.services.TrsFeedController;

import jakarta.ws.rs.Path;

@Path("/process/trs")
public class ProcessTrsService extends WindchillTrsService {

	protected TrsFeedController createTrsFeedController() {
		return WindchillTrsService.getProcessTrsFeedController();
	}

}
