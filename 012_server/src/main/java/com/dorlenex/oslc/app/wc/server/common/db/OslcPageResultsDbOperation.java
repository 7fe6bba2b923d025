/*
 * Reads and deletes the OslcPageResults rows of one paging session. consume streams the stored
 * values of a single page to a callback in rowOrder order. delete removes every row of a session
 * in one batch statement, which OslcPagingSessionDbOperation runs before removing the session
 * itself. Sessions are identified by their numeric object id, matched against the
 * windchillinstance foreign key column.
 */
package com.dorlenex.oslc.app.wc.server.common.db;

import com.dorlenex.oslc.app.wc.server.common.nls.Errors;
import com.dorlenex.oslc.app.wc.server.common.nls.Messages;
import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.NLS;

import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.batch.DeleteBatchSpec;
import wt.fc.collections.WTCollection;
import wt.query.ClassAttribute;
import wt.query.ClassTableExpression;
import wt.query.ConstantExpression;
import wt.query.LogicalOperator;
import wt.query.OrderBy;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.TableColumn;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class OslcPageResultsDbOperation extends WindchillDbOperation<OslcPageResults> {

    private static final Logger LOGGER = LoggerFactory.getLogger(OslcPageResultsDbOperation.class);

    /**
     * Database errors are turned into an OSLC server-error exception that carries the page and
     * session id, so callers get an unchecked OSLC response exception instead of WTException.
     */
    public void consume(long idOslcPageSession, int pageNumber, Consumer<String> consumer) {
        try {
            QuerySpec select = new QuerySpec(OslcPageResults.class);
            select.setAdvancedQueryEnabled(true);
            // Adds the value column after the class target that the QuerySpec constructor already
            // selects, which is why each row reads the value at index 1.
            select.appendSelect(new ClassAttribute(OslcPageResults.class, "value"), new int[0], false);

            select.appendWhere(new SearchCondition(OslcPageResults.class, "page", SearchCondition.EQUAL, pageNumber), new int[0]);
            select.appendAnd();

            ClassAttribute windchillInstanceId = new ClassAttribute(OslcPageResults.class, "windchillinstanceReference.key.id");
            select.appendWhere(new SearchCondition(windchillInstanceId, SearchCondition.EQUAL, new ConstantExpression(idOslcPageSession)), new int[0]);

            // Sorts ascending by rowOrder on the first from-clause alias, so values reach the
            // consumer in the order they were numbered when stored.
            select.appendOrderBy(new OrderBy(new TableColumn(select.getFromClause().getAliasAt(0), "rowOrder"), false), new int[0]);

            QueryResult queryResult = executePersistenceHelper(select);
            // A null result or an empty page simply calls the consumer zero times.
            while (queryResult != null && queryResult.hasMoreElements()) {
                Object[] nextElement = (Object[]) queryResult.nextElement();
                String queryResultArray = (String) nextElement[1];
                consumer.accept(queryResultArray);
            }
        } catch (WTException e) {
            String message = NLS.bind(Messages.OslcPageResultsDbOperation_CONSUME_ERROR, new Object[] { pageNumber, idOslcPageSession });
            OslcError error = OslcErrors.serverError(Errors.OslcPageResultsDbOperation_CONSUME_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Removes all pages of the session at once; a session id with no rows deletes nothing.
     * Property vetoes raised while building the spec are rethrown as WTException.
     */
    public void delete(long idOslcPageSession) throws WTException {
        DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();

        try {
            deleteBatchSpec.setTarget(new ClassTableExpression(OslcPageResults.class));

            ClassAttribute windchillInstanceId = new ClassAttribute(OslcPageResults.class, "windchillinstanceReference.key.id");
            deleteBatchSpec.appendWhere(new SearchCondition(windchillInstanceId, SearchCondition.EQUAL, new ConstantExpression(idOslcPageSession)),
                    LogicalOperator.AND);

            executeBatchSpec(deleteBatchSpec);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }

    @Override
    public Persistable store(OslcPageResults data) throws WTException {
        return super.store(data);
    }

    @Override
    public WTCollection store(WTCollection data) throws WTException {
        return super.store(data);
    }
}
