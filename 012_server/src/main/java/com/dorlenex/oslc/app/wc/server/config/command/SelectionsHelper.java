/*
 * Turns the parts visible under a stored local configuration into paged database rows, then serves
 * those pages back as OSLC links. computeSelections creates a paging session and streams the parts
 * of the configuration's container through a buffered consumer sized by pageSize, which writes
 * each page of results. It returns the session id, which getPage, getTotalPages and
 * getTotalElements then take to read the stored rows and count.
 */
package com.dorlenex.oslc.app.wc.server.config.command;

import com.dorlenex.oslc.app.wc.server.am.AmURIFactory;
import com.dorlenex.oslc.app.wc.server.am.db.WTPartDbOperation;
import com.dorlenex.oslc.app.wc.server.common.db.OslcPageResults;
import com.dorlenex.oslc.app.wc.server.common.db.OslcPageResultsDbOperation;
import com.dorlenex.oslc.app.wc.server.common.db.OslcPagingSession;
import com.dorlenex.oslc.app.wc.server.common.db.OslcPagingSessionDbOperation;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.config.ConfigURIFactory;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfigurationDbOperation;
import com.dorlenex.oslc.server.trs.store.BufferedConsumer;

import java.net.URI;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.lyo.oslc4j.core.model.Link;

import wt.fc.ObjectReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTList;
import wt.inf.container.WTContainer;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Helper class to compute configurations (selections).
 */
public class SelectionsHelper {

   /**
    * One session DAO serves computeSelections, the flush callback and every reader, so all session
    * writes and reads go through it.
    */
   private final OslcPagingSessionDbOperation sessionDb = new OslcPagingSessionDbOperation();
   private final int pageSize;

   private static final int DEFAULT_PAGE_SIZE = 10000;

   public SelectionsHelper() {
      this(DEFAULT_PAGE_SIZE);
   }

   /**
    * pageSize is also the divisor in getTotalPages, so it must be positive for page counts to make
    * sense.
    */
   public SelectionsHelper(int pageSize) {
      this.pageSize = pageSize;
   }

   /**
    * The selections URI is derived from the configuration URI, and its string form becomes the key
    * of the new paging session.
    */
   public long computeSelections(String configurationIdentifier) throws WTException {
      ConfigURIFactory uriFactory = ConfigURIFactory.getInstance();
      URI configurationURI = uriFactory.getConfiguration(configurationIdentifier);
      URI selectionsURI = uriFactory.getConfigurationSelections(configurationURI);
      return computeSelections(configurationIdentifier, selectionsURI.toString());
   }

   private long computeSelections(String configurationIdentifier, String selectionsURI) throws WTException {

      final OslcPageResultsDbOperation resultDb = new OslcPageResultsDbOperation();
      // Expired sessions are purged first, before this call adds a new one.
      cleanExpiredSessions();
      // The stored instance returned by store is kept, because each result row references it and
      // the callback updates its count.
      final OslcPagingSession pagingSession = (OslcPagingSession) sessionDb.store(OslcPagingSession.newInstance(selectionsURI));
      OslcLocalConfiguration windchillConfiguration = new OslcLocalConfigurationDbOperation().get(configurationIdentifier);
      WTContainer container = windchillConfiguration.getContainer();
      BufferedConsumer<ObjectReference> consumer = new BufferedConsumer<ObjectReference>(pageSize) {

         // Pages are numbered from 1, and the number advances only after a page is stored, while
         // rowOrder restarts at 0 on every page.
         private int pageNumber = 1;

         @Override
         public void flush(List<ObjectReference> buffer) {
            try {
               int rowOrder = 0;
               WTList pageResults = new WTArrayList();
               for (ObjectReference objectRef : buffer) {
                  OslcPageResults pageResult = OslcPageResults.newInstance(pagingSession, ObIdUtils.getUfid(objectRef), pageNumber, rowOrder ++);
                  pageResults.add(pageResult);
               }
               resultDb.store(pageResults);
               // Running total: two pages of 10000 and a last one of 3 leave totalCount at 20003,
               // which getTotalElements reports.
               pagingSession.setTotalCount(pagingSession.getTotalCount() + buffer.size());
               sessionDb.modify(pagingSession);
               pageNumber ++;
            }
            catch (WTException | WTPropertyVetoException e) {
               // flush(List) cannot declare checked exceptions, so storage failures are wrapped
               // unchecked and end computeSelections.
               throw new RuntimeException("Error storing page results", e);
            }
         }
      };

      WTPartDbOperation.getInstance().consumeAllParts(container, windchillConfiguration.getWindchillInstanceNavigationCriteria(), consumer);
      // Called once after traversal, so references still held in the buffer are handed on as the
      // last page.
      consumer.flush();
      return ObIdUtils.getLongOid(pagingSession);
   }

   public Set<Link> getPage(long pagingSessionId, int pageNumber, boolean versionUri) {
      Set<Link> select = new LinkedHashSet<Link>();
      final OslcPageResultsDbOperation resultDb = new OslcPageResultsDbOperation();
      Consumer<String> consumer;
      if (versionUri) {
         consumer = identifier -> {
            // Version links carry no title, so no part lookup is needed on this branch.
            select.add(new Link(AmURIFactory.getInstance().getVersionResource(identifier)));
         };
      }
      else {
         consumer = identifier -> {
            // This branch does one part master lookup per row to get the link title.
            String title = WTPartDbOperation.getInstance().getPartMaster(identifier).getName();
            select.add(new Link(AmURIFactory.getInstance().getInternalPart(identifier), title));
         };
      }
      // The page being read is recorded on the session before its rows are consumed.
      sessionDb.updatePage(pagingSessionId, pageNumber);
      resultDb.consume(pagingSessionId, pageNumber, consumer);
      return select;
   }

   public int getPageSize() {
      return pageSize;
   }

   public int getTotalPages(Long pagingSessionId) {
      // The cast to double keeps the fraction: 20003 elements over 10000 gives 2.0003, ceil 3,
      // whereas integer division would give 2.
      return (int) Math.ceil((double) getTotalElements(pagingSessionId) / pageSize);
   }

   public int getTotalElements(Long pagingSessionId) {
      return sessionDb.getTotalCount(pagingSessionId);
   }

   public void cleanExpiredSessions() {
      sessionDb.cleanExpiredSessions();
   }

}
