/*
 * Records MODIFIED TRS events for every local configuration of a container, through the
 * asynchronous event-request base bound to the OSLC AM namespace. The listener calls it after part
 * changes in a GC-enabled container, after lifecycle changes and after check-ins.
 */
package com.dorlenex.oslc.app.wc.server.am.trs;

import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfigurationDbOperation;
import com.dorlenex.oslc.app.wc.server.trs.AsynchronousTrsEventRequest;
import com.dorlenex.oslc.app.wc.server.trs.ResourceSeedType;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class AMTrsEventRequest extends AsynchronousTrsEventRequest {

  public AMTrsEventRequest() {
    super("http://open-services.net/ns/am#");
  }

  /**
   * Each configuration yields a CONFIGURATION event and a CONFIGURATION_SELECTIONS event, both
   * keyed by its short obid. The container identifier, which is a short oid when the listener
   * calls, becomes the project area. For example, two configurations give four events, all stored
   * in one batch.
   */
  public void modifiedConfigurationResources(String containerIdentifier) {
    List<ResourceEvent> resourceEventList = new ArrayList<>();
    Collection<OslcLocalConfiguration> configurations = new OslcLocalConfigurationDbOperation().getAll(containerIdentifier);
    for (OslcLocalConfiguration localConfiguration : configurations) {
      resourceEventList.add(ResourceEvent.Type.MODIFIED.of(ResourceSeedType.CONFIGURATION.seedOf(ObIdUtils.getShortObid(localConfiguration), Optional.of(containerIdentifier))));
      resourceEventList.add(ResourceEvent.Type.MODIFIED.of(ResourceSeedType.CONFIGURATION_SELECTIONS.seedOf(ObIdUtils.getShortObid(localConfiguration), Optional.of(containerIdentifier))));
    }
    storeResourceEvents(resourceEventList.toArray(new ResourceEvent[] {}));
  }
}
