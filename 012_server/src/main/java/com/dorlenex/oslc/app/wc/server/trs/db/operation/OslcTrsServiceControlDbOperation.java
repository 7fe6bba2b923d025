/*
 * Reads, deletes and saves OslcTrsServiceControl rows keyed by their domain column, which holds
 * the string form of a URI. Lookups go through PrivilegedDbOperations. A delete runs as one batch
 * delete inside the transaction that executeBatchSpec opens and commits. A save is routed to
 * saveInsideTransaction of WindchillDbOperation, which writes directly when a transaction is
 * active and otherwise opens its own.
 */
package com.dorlenex.oslc.app.wc.server.trs.db.operation;

import com.dorlenex.oslc.app.wc.server.core.db.PrivilegedDbOperations;
import com.dorlenex.oslc.app.wc.server.trs.db.OslcTrsServiceControl;
import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;

import java.net.URI;

import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.batch.DeleteBatchSpec;
import wt.query.ClassTableExpression;
import wt.query.CompositeWhereExpression;
import wt.query.LogicalOperator;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class OslcTrsServiceControlDbOperation extends WindchillDbOperation<OslcTrsServiceControl> {

   private static final Class<OslcTrsServiceControl> typeClass = OslcTrsServiceControl.class;

   /**
    * Returns associated service control for indicated domain or null
    *
    * @param domain http(s) URL of the domain
    * @return the service control of the domain, or null if none
    * @throws WTException
    */
   public OslcTrsServiceControl getByFeed(URI domain) throws WTException {
      final QuerySpec querySpec = new QuerySpec(typeClass);

      // The condition compares the domain column with domain.toString(), so domain must not be
      // null and must match the stored text exactly. The index array {0} applies the condition to
      // the first class of the spec.
      querySpec.appendWhere(new SearchCondition(typeClass, "domain", SearchCondition.EQUAL, domain.toString()), new int[] {0});

      final QueryResult queryResult = PrivilegedDbOperations.executePersistenceServerHelper(querySpec);
      // No matching row gives null rather than an exception.
      if(queryResult == null || queryResult.size() == 0) {
         return null;
      }

      // Only the first match is returned; any further rows with the same domain are not read.
      return (OslcTrsServiceControl) queryResult.nextElement();
   }

   /**
    * Deletes control object for given TRS domain.
    *
    * @param domain the domain to delete
    * @throws WTException
    */
   public void delete(URI domain) throws WTException {
      try {
         final DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
         deleteBatchSpec.setTarget(new ClassTableExpression(OslcTrsServiceControl.class));
         
         final CompositeWhereExpression where = new CompositeWhereExpression();
         where.append(new SearchCondition(typeClass, "domain", SearchCondition.EQUAL, domain.toString()));
         // The single domain condition is the whole where clause, so every row of the table with
         // that domain is removed.
         deleteBatchSpec.appendWhere(where, LogicalOperator.AND);
         
         this.executeBatchSpec(deleteBatchSpec);

      } catch(WTPropertyVetoException ex) {
         // A veto raised while building the batch spec is rethrown as WTException, the only
         // checked exception this method declares.
         throw new WTException(ex);
      }
   }
   
   @Override
   public Persistable save(OslcTrsServiceControl data) throws WTException{
      // Widens the inherited protected save to public.
      return super.saveInsideTransaction(data);
   }
}
