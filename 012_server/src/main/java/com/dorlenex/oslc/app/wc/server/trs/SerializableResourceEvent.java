/*
 * Flattens a ResourceEvent into plain serializable fields for the TRS event queue: the event type
 * id, the seed id and seed type id, and the project area as a nullable product id.
 * TrsEventQueueEntryConsumer rebuilds the ResourceEvent from these fields.
 */
package com.dorlenex.oslc.app.wc.server.trs;

import com.dorlenex.oslc.server.trs.model.ResourceEvent;

import java.io.Serializable;
import java.util.Optional;

public class SerializableResourceEvent implements Serializable {

   private static final long serialVersionUID = -2792644644506967829L;

   private String seedId;

   private int seedType;

   private int eventTypeId;

   private String productId;

   public String getSeedId() {
      return seedId;
   }

   public void setSeedId(String seedId) {
      this.seedId = seedId;
   }

   public int getSeedType() {
      return seedType;
   }

   public void setSeedType(int seedType) {
      this.seedType = seedType;
   }

   public int getEventTypeId() {
      return eventTypeId;
   }

   public void setEventTypeId(int eventTypeId) {
      this.eventTypeId = eventTypeId;
   }

   public String getProductId() {
      return productId;
   }

   public void setProductId(String productId) {
      this.productId = productId;
   }

   public static SerializableResourceEvent of(ResourceEvent event) {
      SerializableResourceEvent result = new SerializableResourceEvent();
      result.eventTypeId = event.getType().getId();
      result.seedId = event.getResourceSeed().getId();
      result.seedType = event.getResourceSeed().getType();
      // Optional is not Serializable, so an absent project area is left as null here. The consumer
      // turns it back into an empty Optional.
      Optional<String> projectAreaId = event.getResourceSeed().getProjectAreaId();
      if (projectAreaId.isPresent()) {
         result.setProductId(projectAreaId.get());
      }
      return result;
   }

}
