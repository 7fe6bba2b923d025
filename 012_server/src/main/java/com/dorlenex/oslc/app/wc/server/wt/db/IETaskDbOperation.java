package com.dorlenex.oslc.app.wc.server.wt.db;

import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.PropertyUtils;

import java.util.Enumeration;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.VersionControlHelper;
import wt.vc.views.ViewReference;

public class IETaskDbOperation extends WindchillDbOperation<WTObject> {

   private static final Logger LOGGER = LoggerFactory.getLogger(IETaskDbOperation.class);

   public static final String OBID = "obid";
   public static final String MASTER = "masterReference";

   /**
    *
    * @param master the change object master
    * @return the latest version iteration of a change object
    */
   public Optional<Iterated> getLatestChangeObjectFromMaster(Mastered master) {
      // Any exception is logged with its cause and becomes an empty result; the only caller, a
      // listener, goes on with its other actions either way.
      try {
         String ufid = ObIdUtils.getUfid(master);
         
         Optional<Iterated> latest = computeLatestVersionIteration(master);
         if (latest.isPresent()) {
            return latest;
         }
         
         if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("following change object master has no versions: %s", ufid));
         }
      } catch (Exception e) {
         LOGGER.error(e.getMessage(), e);
      }
      return Optional.empty();
   }

   public Optional<Iterated> computeLatestVersionIteration(Mastered master) throws WTException {
      QueryResult versions = VersionControlHelper.service.allVersionsOf(master);
      // The helpers below rely on this check, because each one reads the first version without
      // testing for it.
      if (versions != null && !(versions.size() == 0)) {
         // A blank property means the default rule applies. A set view applies only to part
         // masters; other masters ignore it.
         String latestVersionView = PropertyUtils.getLatestVersionDefaultView();
         if (StringUtils.isBlank(latestVersionView)) {
            return getDefaultLatestVersionIteration(versions);
         } else if (master instanceof WTPartMaster) {
            return getLatestVersionIterationForView(versions, latestVersionView, (WTPartMaster) master);
         } else {
            return getLatestVersionIteration(versions);
         }
      }
      // No version found
      return Optional.empty();
   }

   private Optional<Iterated> getDefaultLatestVersionIteration(final QueryResult versionsResult) throws WTException {
      final Enumeration<?> versions = versionsResult.getEnumeration();
      // The first version in the result is taken as the latest.
      final Iterated latestVersion = (Iterated) versions.nextElement();
      final Iterated latestPart = VersionControlHelper.service.getLatestIteration(latestVersion, false);
      // A missing latest iteration is logged and turned into an empty Optional instead of an
      // exception.
      if (latestPart == null) {
         LOGGER.error(
               "Unable to get latest Version iteration of {}, MasterReference: {}",
               latestVersion.getConceptualClassname(), latestVersion.getMasterReference());
      }
      return Optional.ofNullable(latestPart);
   }

   /**
    * find the latest WTPart iteration for latestVersionView
    *
    * @param versionsResult list of versions for a WTPartMaster
    * @param view           the latest view search criteria
    * @param master         the master to which the versions are computed
    *
    * @return the latest WTPart iteration for latestVersionView, or default latest
    * iteration
    * @throws WTException
    */
   private Optional<Iterated> getLatestVersionIterationForView(final QueryResult versionsResult, final String view,
         final WTPartMaster master) throws WTException {
      final String partName = master.getName();
      final Enumeration<?> versions = versionsResult.getEnumeration();

      while (versions.hasMoreElements()) {
         final Iterated latestVersion = (Iterated) versions.nextElement();
         // Every version is cast to WTPart, which holds only because the caller passes the
         // versions of a WTPartMaster.
         final ViewReference partView = ((WTPart) latestVersion).getView();
         if (partView == null && LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("following part has no view: %s", partName));
         }
         // The first version whose view name equals the configured view wins. Versions without a
         // view never match.
         if (partView != null && view.equals(partView.getName())) {
            final Iterated latestPart = VersionControlHelper.service.getLatestIteration(latestVersion, false);
            return Optional.of(latestPart);
         }
      }
      // No part found, return default latest version
      return getDefaultLatestVersionIteration(versionsResult);
   }

   /**
    *
    * @param versionsResult the list of version of a change object
    * @return the latest version iteration of a change object
    *
    * @throws WTException
    */
   private Optional<Iterated> getLatestVersionIteration(final QueryResult versionsResult) throws WTException {
      final Enumeration<?> versions = versionsResult.getEnumeration();
      if (versions.hasMoreElements()) {
         final Iterated latestVersion = (Iterated) versions.nextElement();
         // This skips the service call when the first version is already its latest iteration.
         if (latestVersion.isLatestIteration()) {
            return Optional.of(latestVersion);
         }
         final Iterated latest = VersionControlHelper.service.getLatestIteration(latestVersion, false);
         return Optional.of(latest);
      }
      return getDefaultLatestVersionIteration(versionsResult);
   }
}
