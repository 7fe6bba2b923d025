/*
 * Exposes the change-management tracked-resource-set feed at /cm/trs, reusing the inherited
 * WindchillTrsService handling and supplying only the CM feed controller.
 */
package com.dorlenex.oslc.app.wc.server.cm.services;

import com.dorlenex.oslc.app.wc.server.trs.WindchillTrsService;
import com.dorlenex.oslc.server.trs.services.TrsFeedController;

import jakarta.ws.rs.Path;

@Path("/cm/trs")
public class CMTrsService extends WindchillTrsService {

   @Override
   protected TrsFeedController createTrsFeedController() {
      return WindchillTrsService.getCmTrsFeedController();
   }

}
