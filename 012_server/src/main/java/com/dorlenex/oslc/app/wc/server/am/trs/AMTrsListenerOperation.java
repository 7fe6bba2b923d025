/*
 * Turns Windchill part notifications into AM TRS events, on top of the generic listener operation.
 * How a change is recorded depends on whether the part's container is GC-enabled. Without GC only
 * the latest version is tracked, so creating or deleting a version also deletes or re-creates its
 * predecessor. With GC every version stays tracked, and each local configuration of the container
 * is marked modified instead. The handlers log failures instead of passing them to the caller.
 */
package com.dorlenex.oslc.app.wc.server.am.trs;

import com.dorlenex.oslc.app.wc.server.am.db.WTPartDbOperation;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.trs.TrsListenerOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.ObjectReference;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.inf.container.WTContained;
import wt.part.WTPart;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.VersionControlHelper;

public class AMTrsListenerOperation extends TrsListenerOperation {

  private static final Logger LOGGER = LoggerFactory.getLogger(AMTrsListenerOperation.class);

  @Override
  public void newWindchillArtifact(WTObject wtObject) {
    try {
      super.newWindchillArtifact(wtObject);
      // The casts to WTContained and Iterated throw ClassCastException for other objects. That
      // exception is a RuntimeException, so the catch below logs it, after the base event has
      // already been stored.
      String containerIdentifier = WindchillObjectUtils.requireContainerShortOid((WTContained) wtObject);
      boolean isContainerGCEnabled = WindchillObjectUtils.isGcEnabled(containerIdentifier);
      if (!isContainerGCEnabled) {
        //if service provider is not Global Configuration enabled, only the latest version is tracked: the predecessor is deleted
        ObjectReference predecessorRef = VersionControlHelper.getPredecessor((Iterated) wtObject);
        // A null predecessor or key means this is the first version, so no older version needs
        // untracking.
        if (predecessorRef == null || predecessorRef.getKey() == null) {
          LOGGER.debug("no predecessor for new object {}", wtObject);
          return;
        }
        WTObject predecessor = (WTObject) predecessorRef.getObject();
        LOGGER.debug("predecessor for new version for AM domain object {} in product not enabled for GC will be deleted", wtObject);
        super.deletedWindchillArtifact(predecessor);
      } else {
        LOGGER.debug("container product is enabled for GC for object {}", wtObject);
        new AMTrsEventRequest().modifiedConfigurationResources(containerIdentifier);
      }
    } catch (RuntimeException e) {
      LOGGER.error(e.getMessage(), e);
    }
  }

  @Override
  public void deletedWindchillArtifact(WTObject wtObject) {
    try {
      super.deletedWindchillArtifact(wtObject);
      String containerIdentifier = WindchillObjectUtils.requireContainerShortOid((WTContained) wtObject);
      boolean isContainerGCEnabled = WindchillObjectUtils.isGcEnabled(containerIdentifier);
      if (!isContainerGCEnabled) {
        // Deleting the newest version makes its predecessor the latest again, so the predecessor
        // is re-announced as new. A version without a predecessor leaves nothing to restore.
        ObjectReference predecessorRef = VersionControlHelper.getPredecessor((Iterated) wtObject);
        if (predecessorRef == null || predecessorRef.getKey() == null) {
          LOGGER.debug("no predecessor for new object {}", wtObject);
          return;
        }
        WTObject predecessor = (WTObject) predecessorRef.getObject();
        LOGGER.debug("predecessor for deleted version for AM domain object {} in product not enabled for GC will be created", wtObject);
        super.newWindchillArtifact(predecessor);
      } else {
        LOGGER.debug("container product is enabled for GC for object {}", wtObject);
        new AMTrsEventRequest().modifiedConfigurationResources(containerIdentifier);
      }
    } catch (RuntimeException e) {
      LOGGER.error(e.getMessage(), e);
    }
  }

  /**
   * A master change affects every version that shares the master. With GC, each iteration gets a
   * modified event. Without GC, only the part that getPart returns for the master's short obid is
   * reported, since only the latest version is tracked. A WTException from the iteration query is
   * logged as well.
   */
  public void modifiedMaster(Mastered wtObject) {
    LOGGER.debug("modified AM artifact master : {}", wtObject);
    try {
      String containerIdentifier = WindchillObjectUtils.requireContainerShortOid((WTContained) wtObject);
      boolean isProductGCEnabled = WindchillObjectUtils.isGcEnabled(containerIdentifier);
      if (isProductGCEnabled) {
        QueryResult allIterationsResult = VersionControlHelper.service.allIterationsOf(wtObject);
        while (allIterationsResult != null && allIterationsResult.hasMoreElements()) {
          modifiedWindchillArtifact((WTObject) allIterationsResult.nextElement());
        }
      } else {
        WTPart latest = WTPartDbOperation.getInstance().getPart(ObIdUtils.getShortObid(wtObject));
        modifiedWindchillArtifact(latest);
      }
    } catch (WTException | RuntimeException e) {
      LOGGER.error(e.getMessage(), e);
    }
  }

  /**
   * Lifecycle changes mark all configurations modified whatever the GC setting, unlike creation
   * and deletion.
   */
  @Override
  public void lifecycleStateChanged(WTObject wtObject) {
    try {
      super.lifecycleStateChanged(wtObject);
      String containerIdentifier = WindchillObjectUtils.requireContainerShortOid((WTContained) wtObject);
      new AMTrsEventRequest().modifiedConfigurationResources(containerIdentifier);
    } catch (Exception e) {
      LOGGER.error("Failed to store TRS event after Lifecycle State change.", e);
    }
  }

  /**
   * A check-in reports the part as modified, then marks every local configuration of its container
   * modified. No cast is needed for the container lookup, because a WTPart is passed directly.
   */
  public void checkedInPart(WTPart part) {
    try {
      modifiedWindchillArtifact(part);
      String containerIdentifier = WindchillObjectUtils.requireContainerShortOid(part);
      new AMTrsEventRequest().modifiedConfigurationResources(containerIdentifier);
    } catch (Exception e) {
      LOGGER.error("Failed to store TRS event after part {} was checked-in.", part, e);
    }
  }
}
