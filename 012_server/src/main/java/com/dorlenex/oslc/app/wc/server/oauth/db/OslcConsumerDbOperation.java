/*
 * Reads and writes OslcConsumer rows through the Windchill query and batch helpers inherited from
 * WindchillDbOperation. Reads filter on archived = 0, so archived consumers disappear from get and
 * getAll. update and delete match only on consumerKey, so they still reach archived rows. update
 * rewrites every non-key column from the passed object in one batch statement, so the caller
 * should send a fully populated consumer.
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
import wt.query.ColumnExpression;
import wt.query.CompositeWhereExpression;
import wt.query.ConstantExpression;
import wt.query.KeywordExpression;
import wt.query.LogicalOperator;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class OslcConsumerDbOperation extends WindchillDbOperation<OslcConsumer> {
    /**
     * Returns the first non-archived consumer with this key; the unique constraint on consumerKey
     * means at most one row can match. The new int[1] argument is {0}, pointing each condition at
     * the only class in the query. An unknown or archived key throws WTException instead of
     * returning null.
     */
    public OslcConsumer get(String consumerKey) throws WTException {
        QuerySpec qs = new QuerySpec(OslcConsumer.class);
        qs.appendWhere(new SearchCondition(OslcConsumer.class, "consumerKey", "=", consumerKey), new int[1]);
        qs.appendAnd();
        qs.appendWhere(new SearchCondition(OslcConsumer.class, "archived", "=", 0), new int[1]);
        QueryResult queryResult	= executePersistenceHelper(qs);
        if ( queryResult != null && queryResult.hasMoreElements() ) {
            return (OslcConsumer) queryResult.nextElement();
        } else {
            throw new WTException("Consumer not found");
        }
    }

    /**
     * Collects every non-archived consumer into a new list; with no matches the list is empty
     * rather than null.
     */
    public List<OslcConsumer> getAll() throws WTException {
        List<OslcConsumer> results = new ArrayList<>();
        QuerySpec qs = new QuerySpec(OslcConsumer.class);
        qs.appendWhere(new SearchCondition(OslcConsumer.class, "archived", "=", 0), new int[1]);
        QueryResult queryResult	= executePersistenceHelper(qs);
        while ( queryResult != null && queryResult.hasMoreElements() ) {
            results.add((OslcConsumer) queryResult.nextElement());
        }
        return results;
    }

    public void create(OslcConsumer consumer) throws WTException {
        store(consumer);
    }

    /**
     * Builds one UPDATE keyed on the object's consumerKey, and the key itself is never rewritten,
     * so a changed key on the object matches no row or a different one. For example, a consumer
     * with trusted 1 and functionalUser null sets trusted to 1 and functionalUser to NULL in the
     * stored row. Passing archived 1 hides the consumer from get and getAll while keeping its row.
     */
    public void update(OslcConsumer consumer) throws WTException {
        try {
            UpdateBatchSpec updateSpec = new UpdateBatchSpec();
            updateSpec.setTarget(new ClassTableExpression(OslcConsumer.class));
            CompositeWhereExpression where = new CompositeWhereExpression();
            where.append(new SearchCondition(OslcConsumer.class, "consumerKey", "=", consumer.getConsumerKey()));
            updateSpec.appendWhere(where, LogicalOperator.AND);
            UpdateColumnExpression[] updateColumns = new UpdateColumnExpression[7];
            updateColumns[0] = createColumnExpression("name", consumer.getName());
            updateColumns[1] = createColumnExpression("secret", consumer.getSecret());
            updateColumns[2] = createColumnExpression("provisional", consumer.getProvisional());
            updateColumns[3] = createColumnExpression("trusted", consumer.getTrusted());
            updateColumns[4] = createColumnExpression("archived", consumer.getArchived());
            updateColumns[5] = createColumnExpression("functionalRoleId", consumer.getFunctionalRoleId());
            updateColumns[6] = createColumnExpression("functionalUser", consumer.getFunctionalUser());
            updateSpec.setUpdateColumns(updateColumns);
            executeBatchSpec(updateSpec);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }

    /**
     * Maps a null value to the SQL NULL keyword so optional columns such as functionalUser can be
     * cleared; any other value becomes a ConstantExpression.
     */
    private UpdateColumnExpression createColumnExpression(String columnName, Object value) throws WTPropertyVetoException, WTException {
        if (value == null) {
            return new UpdateColumnExpression(new ClassAttribute(OslcConsumer.class,columnName),
                    KeywordExpression.Keyword.NULL.newKeywordExpression(ColumnExpression.class));
        }
        return new UpdateColumnExpression(new ClassAttribute(OslcConsumer.class,columnName),
                new ConstantExpression(value));
    }

    /**
     * Physically removes every row with this key, whether archived or not, unlike the read methods
     * which skip archived rows.
     */
    public void delete(String consumerKey)throws WTException{
        try {
            DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
            deleteBatchSpec.setTarget(new ClassTableExpression(OslcConsumer.class));
            CompositeWhereExpression where = new CompositeWhereExpression();
            where.append(new SearchCondition(OslcConsumer.class, "consumerKey", "=", consumerKey));
            deleteBatchSpec.appendWhere(where, LogicalOperator.AND);
            executeBatchSpec(deleteBatchSpec);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }
}
