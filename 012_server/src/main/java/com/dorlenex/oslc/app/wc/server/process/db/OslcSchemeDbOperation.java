/*
 * Reads and writes OslcScheme rows, keyed by their unique id column. Lookups run QuerySpec queries
 * through executePersistenceHelper. Update and delete run batch statements on the scheme table,
 * matched on id, without loading the objects. The default scheme is the one whose usage column
 * holds the core default usage URI.
 */
package com.dorlenex.oslc.app.wc.server.process.db;

import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import wt.fc.QueryResult;
import wt.fc.batch.DeleteBatchSpec;
import wt.fc.batch.UpdateBatchSpec;
import wt.fc.batch.UpdateColumnExpression;
import wt.query.ClassTableExpression;
import wt.query.CompositeWhereExpression;
import wt.query.LogicalOperator;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class OslcSchemeDbOperation extends WindchillDbOperation<OslcScheme> {

    /**
     * Returns every scheme in query order. A null result gives an empty collection.
     */
    public Collection<OslcScheme> getAll() throws WTException {
        List<OslcScheme> results = new ArrayList<>();
        QuerySpec qs = new QuerySpec(OslcScheme.class);
        QueryResult queryResult = executePersistenceHelper(qs);
        while (queryResult != null && queryResult.hasMoreElements()) {
            results.add((OslcScheme)queryResult.nextElement());
        }
        return results;
    }

    /**
     * Since id is unique, at most one row matches. An unknown identifier gives an empty Optional.
     */
    public Optional<OslcScheme> get(String identifier) throws WTException {
        QuerySpec qs = new QuerySpec(OslcScheme.class);
        qs.appendWhere(new SearchCondition(OslcScheme.class, "id", "=", identifier), new int[1]);
        QueryResult queryResult = executePersistenceHelper(qs);
        if (queryResult != null && queryResult.hasMoreElements()) {
            return Optional.of((OslcScheme)queryResult.nextElement());
        }
        return Optional.empty();
    }

    /**
     * Unlike get, a missing match is an error here and throws WTException. If several rows carry
     * the default usage, the first one returned wins.
     */
    public String getDefaultSchemeIdentifier() throws WTException {
        QuerySpec qs = new QuerySpec(OslcScheme.class);
        qs.appendWhere(new SearchCondition(OslcScheme.class, "usage", "=", "http://open-services.net/ns/core#default"), new int[1]);
        QueryResult queryResult = executePersistenceHelper(qs);
        if (queryResult != null && queryResult.hasMoreElements()) {
            return ((OslcScheme)queryResult.nextElement()).getId();
        } else {
            throw new WTException("Default scheme not found");
        }
    }

    /**
     * Stores a new row. A scheme whose id already exists violates the unique id key.
     */
    public void create(OslcScheme scheme) throws WTException {
        store(scheme);
    }

    /**
     * Rewrites title, description and usage of the row whose id equals scheme.getId() in one batch
     * statement. The id itself is never changed, and without a matching row nothing is updated.
     */
    public void update(OslcScheme scheme) throws WTException, WTPropertyVetoException {
        UpdateBatchSpec updateSpec = new UpdateBatchSpec();
        updateSpec.setTarget(new ClassTableExpression(OslcScheme.class));

        CompositeWhereExpression where = new CompositeWhereExpression();
        where.append(new SearchCondition(OslcScheme.class, "id", "=", scheme.getId()));
        updateSpec.appendWhere(where, LogicalOperator.AND);

        UpdateColumnExpression[] updateColumns = new UpdateColumnExpression[] {
                createUpdateColumnExpression(OslcScheme.class, "title", scheme.getTitle()),
                createUpdateColumnExpression(OslcScheme.class, "description", scheme.getDescription()),
                createUpdateColumnExpression(OslcScheme.class, "usage", scheme.getUsage())
        };
        updateSpec.setUpdateColumns(updateColumns);
        executeBatchSpec(updateSpec);    
    }

    /**
     * Deletes by id in one batch statement, and an unknown id deletes nothing.
     * WTPropertyVetoException from building the spec is rethrown wrapped in WTException, so
     * callers handle one exception type.
     */
    public void delete(String identifier) throws WTException {
        try {
            DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
            deleteBatchSpec.setTarget(new ClassTableExpression(OslcScheme.class));

            CompositeWhereExpression where = new CompositeWhereExpression();
            where.append(new SearchCondition(OslcScheme.class, "id", "=", identifier));
            deleteBatchSpec.appendWhere(where, LogicalOperator.AND);
            executeBatchSpec(deleteBatchSpec);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }

}
