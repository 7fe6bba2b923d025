/*
 * Drains serialized AM resource events into the AM store synchronizer's resource event store,
 * reusing the shared queue-consumer logic under AM's own queue name.
 */
package com.dorlenex.oslc.app.wc.server.am.trs;

import com.dorlenex.oslc.app.wc.server.trs.SerializableResourceEvent;
import com.dorlenex.oslc.app.wc.server.trs.TrsEventQueueEntryConsumer;
import com.dorlenex.oslc.app.wc.server.trs.WindchillTrsService;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;

import java.util.ArrayList;
import java.util.Optional;

import wt.inf.container.WTContainer;

public class AMTrsEventQueueEntryConsumer extends TrsEventQueueEntryConsumer {
  private static final String QUEUE_NAME = "OslcConnectTRSAmEvent";

  private AMTrsEventQueueEntryConsumer() {
    super(QUEUE_NAME, WindchillTrsService.getAmWindchillTrsStoreSynchronizer().getResourceEventStore());
  }

  /**
   * Builds a new consumer for each batch, so the event store is fetched from the synchronizer on
   * every call.
   */
  public static void consume(ArrayList<SerializableResourceEvent> serializedEvents) {
    new AMTrsEventQueueEntryConsumer().accept(serializedEvents);
  }

  /**
   * Left empty, so product events add nothing to the AM store.
   */
  @Override
  protected void consumeProductEvent(WTContainer container, String containerIdentifier, ResourceEvent.Type type, Optional<String> projectArea) {
    // nothing to do for AM
  }
}
