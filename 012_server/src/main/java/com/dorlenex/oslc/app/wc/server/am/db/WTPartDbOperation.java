/*
 * Finds Windchill parts and streams them out of a container for OSLC requests, through one shared
 * instance. Single parts are resolved from an identifier, from a master's versions filtered by a
 * default view, or from a master filtered by navigation criteria. Bulk methods build a QuerySpec
 * scoped to a container, optionally add config-spec criteria and keep one row per master, and hand
 * each result to a caller's consumer. Lookups that fail, and WTExceptions raised inside the try
 * blocks, are turned into OSLC not-found or server-error exceptions built by OslcResponses.
 */
package com.dorlenex.oslc.app.wc.server.am.db;

import com.dorlenex.oslc.app.wc.server.am.nls.Errors;
import com.dorlenex.oslc.app.wc.server.am.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.PropertyUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.common.util.function.CheckedConsumer;
import com.dorlenex.oslc.app.wc.server.common.util.function.CheckedFunction;
import com.dorlenex.oslc.app.wc.server.config.command.GetLatestConfigSpec;
import com.dorlenex.oslc.app.wc.server.config.command.PathFilterHelper;
import com.dorlenex.oslc.app.wc.server.config.command.PathFilterPredicate;
import com.dorlenex.oslc.app.wc.server.process.query.WindchillOslcQuery;
import com.dorlenex.oslc.app.wc.server.wt.db.StreamResultProcessor;
import com.dorlenex.oslc.app.wc.server.wt.db.UnlimitedStreamResultProcessor;
import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.filter.NavigationCriteria;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.pds.RawOidHolder;
import wt.query.ClassAttribute;
import wt.query.OrderBy;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionControlHelper;
import wt.vc.config.ConfigSpec;
import wt.vc.config.StandardConfigService;

public class WTPartDbOperation extends WindchillDbOperation<WTPart> {
   
   private static final Logger LOGGER = LoggerFactory.getLogger(WTPartDbOperation.class);
   /**
    * The constructor is private, so this instance, returned by getInstance, is the only one.
    */
   private static final WTPartDbOperation INSTANCE = new WTPartDbOperation();
   
   private WTPartDbOperation() {
      super();
   }

   public static WTPartDbOperation getInstance() {
      return INSTANCE;
   }
   
   /**
    * A part iteration is returned as is and a master is resolved through getLatestPart; a null or
    * other persistable fails both instanceof checks and ends as not found.
    */
   public WTPart getPart(String identifier) {
      Persistable persistable = WindchillObjectUtils.getPersistable(identifier);
      if (persistable instanceof WTPart) {
         return (WTPart) persistable;
      }
      
      if (persistable instanceof WTPartMaster) {
         WTPartMaster partMaster = (WTPartMaster) persistable;
         return getLatestPart(partMaster);
      }
      
      String message = NLS.bind(Messages.WTPartDbOperation_NOT_FOUND, identifier);
      OslcError error = OslcErrors.notFound(Errors.WTPartDbOperation_NOT_FOUND, message).build();
      throw OslcResponses.of(error, LOGGER).buildException();
   }
   
   /**
    * Returns the first element, in the order allVersionsOf yields them, that passes the view test.
    * For example, with default view "Design", a version in view "Manufacturing" is skipped and a
    * later one in "Design" is returned.
    */
   public WTPart getLatestPart(WTPartMaster partMaster) {
      try {
         String viewName = PropertyUtils.getLatestVersionDefaultView();
         QueryResult queryResult = VersionControlHelper.service.allVersionsOf(partMaster);
         while (queryResult != null && queryResult.hasMoreElements()) {
            WTPart lastVersionPart = (WTPart) queryResult.nextElement();
            
            // Keep the first version without a view, or in the default view when one is configured
            if (Strings.isEmpty(lastVersionPart.getViewName()) ||
                  Strings.isEmpty(viewName) ||
                  viewName.equals(lastVersionPart.getViewName())) {
               return lastVersionPart;
            }
         }

         // Reached when the result is null or empty, or when no version passed the view test; the
         // message names both the master and the configured view.
         String message = NLS.bind(Messages.WTPartDbOperation_LATEST_NOT_FOUND, partMaster, viewName);
         OslcError error = OslcErrors.notFound(Errors.WTPartDbOperation_LATEST_NOT_FOUND, message).build();
         throw OslcResponses.of(error, LOGGER).buildException();

      } catch (WTException e) {
         // Only WTExceptions from the property lookup or the version service land here, and they
         // are reported with their cause.
         String message = NLS.bind(Messages.WTPartDbOperation_LATEST_ERROR, partMaster);
         OslcError error = OslcErrors.serverError(Errors.WTPartDbOperation_LATEST_ERROR, message).cause(e).build();
         throw OslcResponses.of(error, LOGGER).buildException();
      }
   }
   
   /**
    * Only the first element of the filtered iterations is examined: if it is not a WTPart or fails
    * the container's path filter, the result is not found even when later elements exist.
    */
   public WTPart getPart(WTPartMaster partMaster, NavigationCriteria navigationCriteria) {
      WTContainer container = WindchillObjectUtils.getContainer(partMaster);
      PathFilterPredicate<WTPart> pathFilterPredicate = PathFilterHelper.buildPartPathFilterPredicate(container, navigationCriteria);
      try {
         QueryResult queryResult = StandardConfigService.newStandardConfigService().filteredIterationsOf(partMaster, navigationCriteria.getConfigSpecs());
         if (queryResult != null && queryResult.hasMoreElements()) {
            Object element = queryResult.nextElement();
            if (element instanceof WTPart) {
               WTPart part = (WTPart) element;
               if (pathFilterPredicate.test(part)) {
                  return part;
               }
            }
         }
         String message = NLS.bind(Messages.WTPartDbOperation_PART_NOT_FOUND_IN_CONFIGURATION, partMaster.getNumber(), partMaster.getName());
         OslcError error = OslcErrors.notFound(Errors.WTPartDbOperation_PART_NOT_FOUND_IN_CONFIGURATION, message).build();
         throw OslcResponses.of(error, LOGGER).buildException();
      } catch (WTException e) {
         String message = NLS.bind(Messages.WTPartDbOperation_PART_ERROR_IN_CONFIGURATION, partMaster.getNumber(), partMaster.getName());
         OslcError error = OslcErrors.serverError(Errors.WTPartDbOperation_PART_ERROR_IN_CONFIGURATION, message).cause(e).build();
         throw OslcResponses.of(error, LOGGER).buildException();
      }
   }
   
   /**
    * An iteration is mapped to its master, so both kinds of identifier end at the same master.
    */
   public WTPartMaster getPartMaster(String identifier) {
      Persistable persistable = WindchillObjectUtils.getPersistable(identifier);
      if (persistable instanceof WTPart) {
         WTPart part = (WTPart) persistable;
         return part.getMaster();
      }
      
      if (persistable instanceof WTPartMaster) {
         return (WTPartMaster) persistable;
      }
      
      String message = NLS.bind(Messages.WTPartDbOperation_MASTER_NOT_FOUND, identifier);
      OslcError error = OslcErrors.notFound(Errors.WTPartDbOperation_MASTER_NOT_FOUND, message).build();
      throw OslcResponses.of(error, LOGGER).buildException();
   }
   
   public void consumeAllParts(WTContainer container, Consumer<ObjectReference> consumer) {
      // A null spec list selects the branch of consumeAllParts that passes every iteration on
      // without keeping one per master.
      List<ConfigSpec> configSpecs = null; // all versions
      consumeAllParts(container, configSpecs, consumer);
   }
   
   public void consumeAllLatestParts(WTContainer container, Consumer<ObjectReference> consumer) {
      // A one-element list takes the branch that keeps one iteration per master.
      ConfigSpec configSpec = new GetLatestConfigSpec().call();
      consumeAllParts(container, Collections.singletonList(configSpec), consumer);
   }
   
   private void consumeAllParts(WTContainer container, List<ConfigSpec> configSpecs, Consumer<ObjectReference> consumer) {
      try {
         // Each row selects only the part's object identifier, so the consumer receives references
         // rather than loaded parts.
         QuerySpec partQS = new QuerySpec();
         partQS.appendClassList(WTPart.class, false);
         partQS.appendSelectReference("thePersistInfo.theObjectIdentifier", 0, false);
         // The int array ties the container condition to class index 0, the WTPart class just
         // appended.
         partQS.appendWhere(WTContainerHelper.getWhereContainerIs(container), new int[] { 0 });

         CheckedConsumer<?,WTException> consumePart;
         if (configSpecs != null && !configSpecs.isEmpty()) {
            // apply the configuration specifications
            for (ConfigSpec configSpec : configSpecs) {
               // appendSearchCriteria returns the query to use next, so the result is reassigned
               // each time.
               partQS = configSpec.appendSearchCriteria(partQS);
            }
            
            // prepare to only keep the last iteration of each master part
            ClassAttribute masterReference = new ClassAttribute(WTPart.class, "masterReference.key.id"); //$NON-NLS-1$
            // Adds the master id as row column 1, which the row lambda below reads, after the
            // object identifier in column 0.
            partQS.appendSelect(masterReference, false);
            partQS.appendSelect(new ClassAttribute(WTPart.class, "versionInfo.identifier.versionSortId"), false); //$NON-NLS-1$
            // Ordering by master id makes all rows of one master adjacent; the second ordering on
            // version sort id decides which row of each group comes first, and only that row is
            // passed on.
            partQS.appendOrderBy(new OrderBy(masterReference, false), new int[] { 0 });
            partQS.appendOrderBy(new OrderBy(new ClassAttribute(WTPart.class, "versionInfo.identifier.versionSortId"), true), new int[] { 0 });
            // A one-element array lets the lambda update the last seen master id; it starts null,
            // so the first row always passes, and it lives only for this call.
            final Number[] previousMaster = { null };
            
            consumePart = (Object[] atts) -> {
               Number masterId = (Number) atts[1];
               // For rows with master ids 7, 7, 9 the first and third rows are passed on and the
               // second is dropped.
               if (!masterId.equals(previousMaster[0])) {
                  // first occurrence, which is the latest iteration
                  previousMaster[0] = masterId;
                  consumer.accept(WindchillObjectUtils.createObjectReference((RawOidHolder) atts[0]));
               }
            };
            
         } else {
            // all versions
            consumePart = (RawOidHolder oidHolder) -> {
               // Each row becomes one reference, so every iteration of every part in the container
               // is passed on.
               consumer.accept(WindchillObjectUtils.createObjectReference(oidHolder));
            };
         }
         
         // Applied after all criteria and orderings so that only WTPart rows, not subclass rows,
         // are streamed.
         excludeDescendants(partQS);
         
         // The processor's row type is a wildcard because the two branches consume different row
         // shapes: an Object array or a single raw oid holder.
         UnlimitedStreamResultProcessor<?> resultProcessor = new UnlimitedStreamResultProcessor<>(consumePart);
         consumeQuery(partQS, resultProcessor);
         
      } catch (WTException e) {
         // Covers WTExceptions from building the query, from the config specs and from consuming
         // rows.
         String message = NLS.bind(Messages.WTPartDbOperation_CONSUME_ALL_PRODUCT_PARTS_ERROR, container);
         OslcError error = OslcErrors.serverError(Errors.WTPartDbOperation_CONSUME_ALL_PRODUCT_PARTS_ERROR, message).cause(e).build();
         throw OslcResponses.of(error, LOGGER).buildException();
      }
   }
   
   /**
    * Unlike consumeAllParts, the caller supplies the query and a limit, and the consumer receives
    * full WTPart objects.
    */
   public void consumeParts(WTContainer container, WindchillOslcQuery windchillOslcQuery, List<ConfigSpec> configSpecs, int limit, Consumer<WTPart> consumer) {
      try {
         QuerySpec partsQS = windchillOslcQuery.getQuery();
         if (configSpecs != null && !configSpecs.isEmpty()) {
            // apply the configuration specifications
            for (ConfigSpec configSpec : configSpecs) {
               partsQS = configSpec.appendSearchCriteria(partsQS);
            }
            
            // prepare to only keep the last iteration of each master part
            partsQS.appendOrderBy(new OrderBy(new ClassAttribute(WTPart.class, "masterReference.key.id"), false), new int[] { 0 }); //$NON-NLS-1$
            // These orderings are added to the caller's query with class index 0, which the code
            // expects to be the WTPart class; without them, iterations of one master would not be
            // adjacent and the duplicate check would miss them.
            partsQS.appendOrderBy(new OrderBy(new ClassAttribute(WTPart.class, "versionInfo.identifier.versionSortId"), true), new int[] { 0 }); //$NON-NLS-1$         
         }
         // Masters are compared by their ufid string here, not by a numeric id as in
         // consumeAllParts.
         final String[] previousMaster = { null };
         CheckedFunction<WTPart, Boolean,WTException> consumePart = (WTPart part) -> {
            // The boolean reports whether the part reached the consumer; skipped iterations of an
            // already seen master return false.
            if (configSpecs != null && !configSpecs.isEmpty()) {
               String masterUfid = ObIdUtils.getUfid(part.getMasterReference());
               if (!masterUfid.equals(previousMaster[0])) {
                  // first occurrence, which is the latest iteration
                  previousMaster[0] = masterUfid;
                  consumer.accept(part);
                  return true;
               }
               return false;
            }
            
            // all versions
            consumer.accept(part);
            return true;
         };
         
            
         excludeDescendants(partsQS);

         // The limit and the boolean results are handed to StreamResultProcessor, which drives
         // consumePart for each part the query returns.
         StreamResultProcessor<WTPart> resultProcessor = new StreamResultProcessor<>(consumePart, limit);
         consumeQuery(partsQS, resultProcessor);
         
      } catch (WTException e) {
         // The message names the container, so a failure inside the caller's query is reported
         // against it.
         String message = NLS.bind(Messages.WTPartDbOperation_CONSUME_PRODUCT_PARTS_ERROR, container);
         OslcError error = OslcErrors.serverError(Errors.WTPartDbOperation_CONSUME_PRODUCT_PARTS_ERROR, message).cause(e).build();
         throw OslcResponses.of(error, LOGGER).buildException();
      }
   }
   
   /**
    * The navigation criteria supply the config specs, and the path filter wraps the caller's
    * consumer.
    */
   public void consumeAllParts(WTContainer container, NavigationCriteria navigationCriteria, Consumer<ObjectReference> consumer) {
      List<ConfigSpec> configSpecs = navigationCriteria.getConfigSpecs();
      Predicate<ObjectReference> pathFilterPredicate = PathFilterHelper.buildReferencePathFilterPredicate(container, navigationCriteria);
      // The filter runs after one iteration per master has been chosen, so if that iteration fails
      // the filter, no other iteration of the master is tried.
      Consumer<ObjectReference> filteredConsumer = (ObjectReference ref) -> {
         if (pathFilterPredicate.test(ref)) {
            consumer.accept(ref);
         }
      };
      consumeAllParts(container, configSpecs, filteredConsumer);
   }

   /**
    * Prevents the query from including the descendant classes of its first queried class.
    */
   public static void excludeDescendants(QuerySpec querySpec) {
      // Both consume methods call this before running their query; a veto is only logged, and the
      // query then runs unchanged.
      try {
         querySpec.setDescendantsIncluded(false, 0);
      } catch (WTPropertyVetoException e) {
         LOGGER.warn("Failed to exclude WTPart descendants from query", e);
      }
   }

}
