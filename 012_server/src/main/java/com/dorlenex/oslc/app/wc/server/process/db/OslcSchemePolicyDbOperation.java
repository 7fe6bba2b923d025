/*
 * Reads, stores and deletes OslcSchemePolicy rows through helpers inherited from
 * WindchillDbOperation. Every lookup and delete filters on the "id" column, which holds the scheme
 * identifier, so one scheme can own many policy rows. Callers can fetch all rows of a scheme, drop
 * them all at once, or drop the one row matching a policy key, each delete running as a single
 * DeleteBatchSpec statement.
 */
package com.dorlenex.oslc.app.wc.server.process.db;

import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemePolicyStore;
import com.dorlenex.solstice.core.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import wt.fc.QueryResult;
import wt.fc.batch.DeleteBatchSpec;
import wt.fc.collections.WTCollection;
import wt.query.ClassAttribute;
import wt.query.ClassTableExpression;
import wt.query.CompositeWhereExpression;
import wt.query.LogicalOperator;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class OslcSchemePolicyDbOperation extends WindchillDbOperation<OslcSchemePolicy> {

    /**
     * Delegates to the inherited single-object store; no check for an existing row with the same
     * key happens first.
     */
    public void create(OslcSchemePolicy schemePolicy) throws WTException {
        store(schemePolicy);
    }

    @Override
    public WTCollection store(WTCollection schemePolicies) throws WTException {
        return super.store(schemePolicies);
    }

    /**
     * @return all policies defined for the given scheme
     */
    public Collection<OslcSchemePolicy> getSchemePolicies(String identifier) throws WTException {
        List<OslcSchemePolicy> results = new ArrayList<>();
        QuerySpec qs = new QuerySpec(OslcSchemePolicy.class);
        // The int array {0} binds the condition to the first and only class in the FROM clause,
        // OslcSchemePolicy.
        qs.appendWhere(new SearchCondition(OslcSchemePolicy.class, "id", "=", identifier), new int[1]);
        QueryResult queryResult = executePersistenceHelper(qs);
        // The null guard turns an absent result into an empty list, the same outcome as an unknown
        // identifier.
        while (queryResult != null && queryResult.hasMoreElements()) {
            results.add((OslcSchemePolicy) queryResult.nextElement());
        }
        return results;
    }

    public void delete(String identifier) throws WTException, WTPropertyVetoException {
        DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
        deleteBatchSpec.setTarget(new ClassTableExpression(OslcSchemePolicy.class));

        CompositeWhereExpression where = new CompositeWhereExpression();

        where.append(new SearchCondition(OslcSchemePolicy.class, "id", "=", identifier));

        deleteBatchSpec.appendWhere(where, LogicalOperator.AND);
        executeBatchSpec(deleteBatchSpec);
    }

    public void removePolicy(String schemeIdentifier, ProcessSchemePolicyStore.PolicyKey policyToRemove) throws WTException, WTPropertyVetoException {

        DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
        deleteBatchSpec.setTarget(new ClassTableExpression(OslcSchemePolicy.class));

        // AND joins the scheme condition and the three key conditions below, so only rows matching
        // the whole key are deleted.
        CompositeWhereExpression where = new CompositeWhereExpression(LogicalOperator.AND);

        where.append(new SearchCondition(OslcSchemePolicy.class, "id", "=", schemeIdentifier));

        // Each key part is matched with '=' when present and with IS NULL when absent, since '='
        // never matches NULL in SQL. Example: friend "F", no resource type, link type L gives id =
        // scheme AND friendId = 'F' AND resourceType IS NULL AND linkType = L.toString().
        if (Strings.nonEmpty(policyToRemove.getFriendIdentifier())) {
            where.append(new SearchCondition(OslcSchemePolicy.class, "friendId", "=", policyToRemove.getFriendIdentifier()));
        }
        else {
            ClassAttribute classAttrFriendId = new ClassAttribute(OslcSchemePolicy.class, "friendId");
            where.append(new SearchCondition(classAttrFriendId, "IS NULL"));
        }
        // Resource and link types are compared by their toString() form against the stored column
        // value.
        if (policyToRemove.getResourceType() != null) {
            where.append(new SearchCondition(OslcSchemePolicy.class, "resourceType", "=", policyToRemove.getResourceType()
                    .toString()));
        }
        else {
            ClassAttribute classAttrResourceType = new ClassAttribute(OslcSchemePolicy.class, "resourceType");
            where.append(new SearchCondition(classAttrResourceType, "IS NULL"));
        }

        if (policyToRemove.getLinkType() != null) {
            where.append(new SearchCondition(OslcSchemePolicy.class, "linkType", "=", policyToRemove.getLinkType().toString()));
        }
        else {
            ClassAttribute classAttrLinkType = new ClassAttribute(OslcSchemePolicy.class, "linkType");
            where.append(new SearchCondition(classAttrLinkType, "IS NULL"));
        }

        deleteBatchSpec.appendWhere(where, LogicalOperator.AND);
        executeBatchSpec(deleteBatchSpec);
    }
}
