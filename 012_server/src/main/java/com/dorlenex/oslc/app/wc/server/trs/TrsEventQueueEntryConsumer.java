/*
 * Consumes queued lists of SerializableResourceEvent, rebuilding each ResourceEvent and writing
 * the batch to a ResourceEventStore. Events whose seed type is PRODUCT are not stored; each is
 * resolved to its Windchill container and passed to the subclass's consumeProductEvent. Subclasses
 * can also use executeTrsStoreActionWithBufferedConsumer to turn a stream of Windchill objects or
 * references into events and write them in buffered batches.
 */
package com.dorlenex.oslc.app.wc.server.trs;

import com.dorlenex.oslc.app.wc.server.common.util.BasicUtils;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.common.util.function.CheckedConsumer;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.store.BufferedConsumer;
import com.dorlenex.oslc.server.trs.store.ResourceEventStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.federation.FederationUtilities;
import wt.inf.container.WTContainer;
import wt.util.WTException;

public abstract class TrsEventQueueEntryConsumer implements Consumer<List<SerializableResourceEvent>> {

   private static final Logger LOGGER = LoggerFactory.getLogger(TrsEventQueueEntryConsumer.class);

   private final ResourceEventStore eventStore;
   private final String queueName;

   protected TrsEventQueueEntryConsumer(String queueName, ResourceEventStore store) {
      this.queueName = queueName;
      this.eventStore = store;
   }

   /**
    * The action is given a consumer that it calls with Windchill objects or ObjectReferences. Each
    * becomes an eventType event seeded with its UFID, its resource type and productIdentifier, and
    * is written to the store argument rather than to the eventStore field.
    */
   protected <X> void executeTrsStoreActionWithBufferedConsumer(CheckedConsumer<Consumer<X>, Exception> action,
         ResourceEvent.Type eventType, ResourceEventStore store, String productIdentifier) throws Exception {

      // Buffer the events to avoid storing changes one by one
      // The buffer holds at most 10000 events before being flushed to the store
      BufferedConsumer<ResourceEvent> buffer = new BufferedConsumer<ResourceEvent>(10000) {
         @Override
         protected void flush(List<ResourceEvent> buffer) {
            storeResourceEvents(store, buffer.toArray(new ResourceEvent[] {}));
         }
      };

      Consumer<X> consumer = object -> {
         try {
            String ufid = getUfid(object);
            ResourceEvent event = eventType
                  .of(getResourceType(object).seedOf(ufid, Optional.of(productIdentifier)));
            buffer.accept(event);
         } catch (WTException e) {
            LOGGER.error("Error while storing Windchill lifecycle events in TRS", e);
         }
      };

      // execute the given action
      action.accept(consumer);
      // flush the buffer to store the remaining events
      buffer.flush();
   }

   /**
    * ObjectReferences are classified by their referenced class. Other objects go through the
    * BasicUtils checks in the same order as AsynchronousTrsEventRequest.getResourceType.
    */
   private ResourceSeedType getResourceType(Object object) {
      if (object instanceof ObjectReference) {
         return ResourceSeedType.fromObjectReference((ObjectReference) object);
      }

      if (BasicUtils.isPart(object)) {
         return ResourceSeedType.PART;
      }
      if (BasicUtils.isChangeRequest(object)) {
         return ResourceSeedType.CHANGE_REQUEST;
      }
      if (BasicUtils.isChangeNotice(object)) {
         return ResourceSeedType.CHANGE_NOTICE;
      }
      if (BasicUtils.isProblemReport(object)) {
         return ResourceSeedType.PROBLEM_REPORT;
      }
      throw new IllegalArgumentException(String.format("Unknown object %s in OSLC extension for TRS Event",
            object.getClass().getSimpleName()));
   }

   /**
    * Checks Persistable before ObjectReference; anything else throws IllegalArgumentException.
    */
   private static String getUfid(Object object) throws WTException {
      if (object instanceof Persistable) {
         return ObIdUtils.getUfid((Persistable) object);
      }
      if (object instanceof ObjectReference) {
         return FederationUtilities.getUfid((ObjectReference) object);
      }
      throw new IllegalArgumentException(String.format("Unknown object %s in OSLC extension for TRS Event",
            object.getClass().getSimpleName()));
   }

   private void storeResourceEvents(ResourceEventStore store, ResourceEvent... events) {
      store.store(events);
   }

   private boolean isProductEvent(ResourceEvent event) {
      if (event.getResourceSeed().getType() == ResourceSeedType.PRODUCT.getId()) {
         return true;
      }
      return false;
   }

   @Override
   public void accept(List<SerializableResourceEvent> serializedEvents) {
      // Any failure while rebuilding or storing is logged and the whole entry is dropped; nothing
      // is rethrown to the queue.
      try {
         if (serializedEvents == null || serializedEvents.isEmpty()) {
            LOGGER.warn("Queue {} cannot process entry: the serialized resource events list is null or empty", queueName);
            return;
         }

         LOGGER.debug("Processing queue entry for queue {} with events array of size {}", queueName, serializedEvents.size());
         List<ResourceEvent> events = new ArrayList<>();
         for (SerializableResourceEvent serializedEvent : serializedEvents) {
            // valueOfId and ResourceSeed.of reverse SerializableResourceEvent.of, and a null
            // product id becomes an empty Optional.
            ResourceEvent event = ResourceEvent.Type.valueOfId(serializedEvent.getEventTypeId())
                  .of(ResourceSeed.of(serializedEvent.getSeedId(), serializedEvent.getSeedType(),
                        Optional.ofNullable(serializedEvent.getProductId())));

            // Product events are handled immediately in list order, so they run before the
            // remaining events are stored in one call below.
            if (isProductEvent(event)) {
               consumeProductEvent(event);
            } else {
               events.add(event);
            }
         }

         if (events.isEmpty()) {
            LOGGER.debug("No more events to store");
            return;
         }

         // All non-product events of the entry go to the store in a single array. For example, an
         // entry with three part events and one product event stores three.
         eventStore.store(events.toArray(new ResourceEvent[0]));
      } catch (Exception e) {
         LOGGER.error("Failed to consume events", e);
      }
   }

   /**
    * A failure to find the container, or inside the subclass handler, is logged per event, so one
    * bad product event does not stop the rest of the entry.
    */
   private void consumeProductEvent(ResourceEvent event) {
      String containerIdentifier = event.getResourceSeed().getId();
      Optional<String> projectArea = event.getResourceSeed().getProjectAreaId();
      try {
         WTContainer container = WindchillObjectUtils.getContainer(containerIdentifier);
         consumeProductEvent(container, containerIdentifier, event.getType(), projectArea);
      } catch (Exception e) {
         LOGGER.error("Failed to process product event for product identifier {}", containerIdentifier, e);
      }
   }

   /**
    * Called with the resolved container, the seed id used to find it, the original event type and
    * the seed's project area, if any.
    */
   protected abstract void consumeProductEvent(WTContainer container, String containerIdentifier, ResourceEvent.Type eventType,
         Optional<String> projectArea);

   protected ResourceEventStore getResourceEventStore() {
      return eventStore;
   }

}
