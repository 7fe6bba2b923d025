/*
 * Reads and writes OslcFriend rows through the query and batch helpers inherited from
 * WindchillDbOperation. getAll returns only rows whose archived value is 0. update and delete
 * match on oslcid alone, so they also reach archived friends. No method here looks up a single
 * friend by key.
 */
package com.dorlenex.oslc.app.wc.server.oauth.db;

import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;

import java.util.ArrayList;
import java.util.List;

import wt.fc.QueryResult;
import wt.fc.batch.DeleteBatchSpec;
import wt.fc.batch.UpdateBatchSpec;
import wt.fc.batch.UpdateColumnExpression;
import wt.query.ClassAttribute;
import wt.query.ClassTableExpression;
import wt.query.CompositeWhereExpression;
import wt.query.ConstantExpression;
import wt.query.LogicalOperator;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class OslcFriendDbOperation extends WindchillDbOperation<OslcFriend> {


    /**
     * Builds a new list of every non-archived friend; with no rows it returns an empty list. The
     * new int[1] argument is {0}, the index of the only class in the query.
     */
    public List<OslcFriend> getAll() throws WTException {
        List<OslcFriend> results = new ArrayList<>();
        QuerySpec qs = new QuerySpec(OslcFriend.class);
        qs.appendWhere(new SearchCondition(OslcFriend.class, "archived", "=", 0), new int[1]);
        QueryResult queryResult	= executePersistenceHelper(qs);
        while ( queryResult != null && queryResult.hasMoreElements() ) {
            results.add((OslcFriend) queryResult.nextElement());
        }
        return results;
    }

    public void create(OslcFriend friend) throws WTException {
        store(friend);
    }

    /**
     * Issues one UPDATE matched on oslcid and overwrites five columns from the object, so a
     * partially filled friend would replace stored values. oslcid is the match key and is never
     * written, nor is gcProvider. Passing archived 1 hides the friend from getAll while keeping
     * the row.
     */
    public void update(OslcFriend friend) throws WTException {
        try {
            UpdateBatchSpec updateSpec = new UpdateBatchSpec();
            updateSpec.setTarget(new ClassTableExpression(OslcFriend.class));
            CompositeWhereExpression where = new CompositeWhereExpression();
            where.append(new SearchCondition(OslcFriend.class, "oslcid", "=", friend.getOslcid()));
            updateSpec.appendWhere(where, LogicalOperator.AND);
            UpdateColumnExpression[] updateColumns = new UpdateColumnExpression[5];
            updateColumns[0] = createColumnExpression("title", friend.getTitle());
            updateColumns[1] = createColumnExpression("consumerSecret", friend.getConsumerSecret());
            updateColumns[2] = createColumnExpression("consumerKey", friend.getConsumerKey());
            updateColumns[3] = createColumnExpression("archived", friend.getArchived());
            updateColumns[4] = createColumnExpression("rootservices", friend.getRootservices());
            updateSpec.setUpdateColumns(updateColumns);
            executeBatchSpec(updateSpec);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }

    /**
     * Wraps the value directly in a ConstantExpression for the named OslcFriend column.
     */
    private UpdateColumnExpression createColumnExpression(String columnName, Object value) throws WTPropertyVetoException, QueryException {
        return new UpdateColumnExpression(new ClassAttribute(OslcFriend.class,columnName),
                new ConstantExpression(value));
    }

    /**
     * Removes every row whose oslcid equals identifier, archived or not; property veto failures
     * are rethrown as WTException.
     */
    public void delete(String identifier)throws WTException{
        try {
            DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
            deleteBatchSpec.setTarget(new ClassTableExpression(OslcFriend.class));
            CompositeWhereExpression where = new CompositeWhereExpression();
            where.append(new SearchCondition(OslcFriend.class, "oslcid", "=", identifier));
            deleteBatchSpec.appendWhere(where, LogicalOperator.AND);
            executeBatchSpec(deleteBatchSpec);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }
}
