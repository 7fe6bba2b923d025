/*
 * Maintains OslcPagingSession rows by expiring idle ones, recording the page last served and
 * reading the stored total count. Activity is tracked through the persist-info modify stamp, which
 * updatePage sets to the current time. cleanExpiredSessions deletes any session whose stamp is
 * older than TIME_TO_LEAVE seconds, removing its OslcPageResults rows first through
 * OslcPageResultsDbOperation. updatePage and getTotalCount report database failures as OSLC
 * server-error exceptions, while cleanup only logs them.
 */
package com.dorlenex.oslc.app.wc.server.common.db;

import com.dorlenex.oslc.app.wc.server.common.nls.Errors;
import com.dorlenex.oslc.app.wc.server.common.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.NLS;

import java.sql.Timestamp;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.Persistable;
import wt.fc.QueryResult;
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

public class OslcPagingSessionDbOperation extends WindchillDbOperation<OslcPagingSession> {

    /**
     * Idle timeout in seconds; a session touched by updatePage within the last 1200 seconds
     * survives cleanup.
     */
    private static final int TIME_TO_LEAVE = 1200; // 20 minutes, in seconds

    private static final Logger LOGGER = LoggerFactory.getLogger(OslcPagingSessionDbOperation.class);

    public void cleanExpiredSessions() {

        try {
            QuerySpec select = new QuerySpec(OslcPagingSession.class);

            ClassAttribute classAtt = new ClassAttribute(OslcPagingSession.class, "thePersistInfo" + "." + "modifyStamp");

            // The cutoff is now minus 1200 seconds: at 12:30:00 the cutoff is 12:10:00, so a
            // session last modified at 12:05:00 is removed and one modified at 12:15:00 is kept.
            select.appendWhere(new SearchCondition(classAtt, SearchCondition.LESS_THAN,
                                    new ConstantExpression(Timestamp.from(Instant.now().minusSeconds(TIME_TO_LEAVE)))), new int[1]);

            QueryResult queryResult = executePersistenceHelper(select);

            OslcPageResultsDbOperation pageResultsDbOperation = new OslcPageResultsDbOperation();

            while (queryResult != null && queryResult.hasMoreElements()) {
                OslcPagingSession pagingSession = (OslcPagingSession) queryResult.nextElement();

                // Page results are removed before their paging session
                pageResultsDbOperation.delete(ObIdUtils.getLongOid(pagingSession));

                delete(pagingSession);
            }

        } catch (WTException e) {
            // One failed delete ends the whole pass and leaves later expired sessions for the next
            // call; the failure is only logged at debug level.
            LOGGER.debug("Failed to clean up OSLC paging sessions", e);
        }
    }

    /**
     * Writes the page number and a fresh modify stamp in one batch update keyed by object id,
     * without loading the session; the new stamp restarts the 1200-second idle window.
     */
    public void updatePage(long oslcPagingId, int currentPage) {

        UpdateBatchSpec updateBS = new UpdateBatchSpec();
        CompositeWhereExpression where = new CompositeWhereExpression();

        try {
            updateBS.setTarget(new ClassTableExpression(OslcPagingSession.class));

            where.append(new SearchCondition(OslcPagingSession.class, "thePersistInfo" + "." + "theObjectIdentifier.id", SearchCondition.EQUAL, oslcPagingId));
            updateBS.appendWhere(where, LogicalOperator.AND);

            UpdateColumnExpression[] updateColumns = new UpdateColumnExpression[] { createColumnExpression("thePersistInfo" + "." + "modifyStamp", Timestamp.from(Instant.now())),
                    createColumnExpression("currentPage", currentPage) };

            updateBS.setUpdateColumns(updateColumns);

            executeBatchSpec(updateBS);

        } catch (WTException | WTPropertyVetoException e) {

            String message = NLS.bind(Messages.OslcPagingSessionDbOperation_UPDATE_PAGE_ERROR, new Object[] { oslcPagingId });
            OslcError error = OslcErrors.serverError(Errors.OslcPagingSessionDbOperation_UPDATE_PAGE_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }

    }

    public int getTotalCount(long oslcPagingId) {

        try {
            QuerySpec select = new QuerySpec(OslcPagingSession.class);
            // Looks up the session by its object id; a missing session yields 0, the same value a
            // new session starts with.
            select.appendWhere(new SearchCondition(OslcPagingSession.class, "thePersistInfo" + "." + "theObjectIdentifier.id", SearchCondition.EQUAL, oslcPagingId),
                    new int[1]);

            QueryResult queryResult = executePersistenceHelper(select);

            if (queryResult != null && queryResult.hasMoreElements()) {

                OslcPagingSession result = (OslcPagingSession) queryResult.nextElement();
                return result.getTotalCount();

            } else {
                // Not found
                return 0;
            }
        } catch (WTException e) {

            String message = NLS.bind(Messages.OslcPagingSessionDbOperation_TOTAL_COUNT_ERROR, new Object[] { oslcPagingId });
            OslcError error = OslcErrors.serverError(Errors.OslcPagingSessionDbOperation_TOTAL_COUNT_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Builds one SET clause for the batch update by pairing an OslcPagingSession attribute path
     * with a constant value.
     */
    private UpdateColumnExpression createColumnExpression(String columnName, Object value) throws WTPropertyVetoException, QueryException {
        return new UpdateColumnExpression(new ClassAttribute(OslcPagingSession.class, columnName), new ConstantExpression(value));
    }

    @Override
    public Persistable store(OslcPagingSession data) throws WTException {
        return super.store(data);
    }

    @Override
    public Persistable modify(OslcPagingSession data) throws WTException {
        return super.modify(data);
    }
}
