/*
 * Looks up, queries and deletes Windchill problem reports (WTChangeIssue) through one shared
 * instance. Generic change-item queries and product enumeration from the base class are narrowed
 * to the WTChangeIssue class. An identifier that does not resolve to a WTChangeIssue becomes an
 * OSLC not-found exception. A WTException raised during deletion becomes an OSLC server error.
 */
package com.dorlenex.oslc.app.wc.server.cm.db;

import com.dorlenex.oslc.app.wc.server.cm.nls.Errors;
import com.dorlenex.oslc.app.wc.server.cm.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.query.Query;
import com.dorlenex.solstice.core.util.NLS;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.change2.WTChangeIssue;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.util.WTException;

public class WTProblemReportDbOperation extends WTChangeItemDbOperation<WTChangeIssue> {

   private static final Logger LOGGER = LoggerFactory.getLogger(WTProblemReportDbOperation.class);

   /**
    * Created eagerly when the class loads; the private constructor makes getInstance the only way
    * to reach it.
    */
   private static final WTProblemReportDbOperation INSTANCE = new WTProblemReportDbOperation();

   private WTProblemReportDbOperation() {
   }

   public static WTProblemReportDbOperation getInstance() {
      return INSTANCE;
   }

   /**
    * Resolves the identifier through WindchillObjectUtils and accepts only a WTChangeIssue. Any
    * other persistable type, and a null result (instanceof is false for null), ends in the
    * not-found exception, so this method never returns null.
    */
   public WTChangeIssue getProblemReport(String identifier) {
      Persistable persistable = WindchillObjectUtils.getPersistable(identifier);
      if (persistable instanceof WTChangeIssue) {
         return (WTChangeIssue) persistable;
      }

      String message = NLS.bind(Messages.WTProblemReportDbOperation_NOT_FOUND, identifier);
      OslcError error = OslcErrors.notFound(Errors.WTProblemReportDbOperation_NOT_FOUND, message).build();
      throw OslcResponses.of(error, LOGGER).buildException();
   }

   @Override
   public List<WTChangeIssue> queryChangeObjects(String serviceProviderIdentifier, Query oslcQuery, String globalConfigurationUri, String linkType,
         int limit, Set<String> softType) {
      // Supplies WTChangeIssue.class so the generic base query returns only problem reports.
      return super.queryChangeObjects(WTChangeIssue.class, serviceProviderIdentifier, oslcQuery, globalConfigurationUri, linkType, limit, softType);
   }

   @Override
   public void consumeProductChangeObjects(String serviceProviderId, Consumer<ObjectReference> consumer) {
      // Passes WTChangeIssue.class so the consumer receives references to problem reports only.
      super.consumeProductChangeObjects(WTChangeIssue.class, serviceProviderId, consumer);
   }

   /**
    * The lookup runs inside the try, so a missing report still surfaces as not-found rather than
    * being reported as a deletion failure.
    */
   public void delete(String identifier) {
      try {
         WTChangeIssue wtProblemReport = getProblemReport(identifier);
         super.delete(wtProblemReport);
      } catch (WTException e) {
         String message = "An error occurred while deleting a problem report.";
         OslcError error = OslcErrors.serverError(Errors.WTProblemReportDbOperation_DELETION_ERROR, message).cause(e).build();
         throw OslcResponses.of(error, LOGGER).buildException();
      }
   }
}
