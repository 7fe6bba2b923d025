/*
 * Turns Windchill objects into TRS resource events and hands them to TrsEventQueueHelper under a
 * per-domain name. A subclass fixes the domain, and newDomainTrsEventRequest picks the AM or CM
 * subclass for a given object. Every public store method ends in storeResourceEvents.
 */
package com.dorlenex.oslc.app.wc.server.trs;

import com.dorlenex.oslc.app.wc.server.am.trs.AMTrsEventRequest;
import com.dorlenex.oslc.app.wc.server.cm.trs.CMTrsEventRequest;
import com.dorlenex.oslc.app.wc.server.common.util.BasicUtils;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.WTObject;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;

public abstract class AsynchronousTrsEventRequest {

   private static final Logger LOGGER = LoggerFactory.getLogger(AsynchronousTrsEventRequest.class);

   private final String domain;

   protected AsynchronousTrsEventRequest(String domain) {
      this.domain = domain;
   }

   /**
    * Checks part, change request, change notice and problem report in that order. Anything else
    * throws IllegalArgumentException, which storeResourceEvent does not catch.
    */
   protected ResourceSeedType getResourceType(WTObject wtObject) {
      if (BasicUtils.isPart(wtObject)) {
         return ResourceSeedType.PART;
      }
      if (BasicUtils.isChangeRequest(wtObject)) {
         return ResourceSeedType.CHANGE_REQUEST;
      }
      if (BasicUtils.isChangeNotice(wtObject)) {
         return ResourceSeedType.CHANGE_NOTICE;
      }
      if (BasicUtils.isProblemReport(wtObject)) {
         return ResourceSeedType.PROBLEM_REPORT;
      }
      throw new IllegalArgumentException(String.format("unknown object %s in OSLC extension for TRS Event",
            wtObject.getClass().getSimpleName()));
   }

   /**
    * The object must be a WTContained. The seed carries the short obid of its container as the
    * project area.
    */
   public void storeResourceEvent(ResourceEvent.Type eventType, String ufid, WTObject wtObject) {
      storeResourceEvents(eventType
            .of(getResourceType(wtObject).seedOf(ufid, Optional.of(ObIdUtils.getShortObid(((WTContained) wtObject).getContainer())))));
   }

   public void storeResourceEvents(ResourceEvent... events) {
      try {
         new TrsEventQueueHelper().addEvents(domain, events);
      } catch (Exception e) {
         LOGGER.error("Failed to store asynchronously resource events", e);
      }
   }

   public static AsynchronousTrsEventRequest newDomainTrsEventRequest(Object windchillObject) {
      if (BasicUtils.isAmDomain(windchillObject)) {
         return new AMTrsEventRequest();
      }
      return new CMTrsEventRequest();
   }

   /**
    * Emits a MODIFIED PRODUCT event whose seed id is the container UFID and whose project area is
    * the short obid derived from that same UFID. The queue consumer handles such events separately
    * instead of storing them.
    */
   public void modifiedProduct(WTContainer container) {
      String containerIdentifier = ObIdUtils.getUfid(container);
      storeResourceEvents(ResourceEvent.Type.MODIFIED
            .of(ResourceSeedType.PRODUCT.seedOf(containerIdentifier, Optional.of(ObIdUtils.getShortObid(containerIdentifier)))));
   }

}
