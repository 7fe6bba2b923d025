/*
 * Reads, writes and prunes OSLC TRS change events stored as rows of the persistable class given to
 * the constructor. Each row carries an integer eventOrder, and most queries take only orders above
 * a lower bound that is at least UNORDERED_EVENT, so rows with order 0 are left out.
 * storeChangeEvents numbers new events from a counter the caller owns. Paging (pollChangeEvents),
 * counting, streaming and date lookup query that order. Subclasses convert between the stored type
 * and ChangeEventSeed or ResourceEvent, and removeChangeEventsBefore or removeAll prune the table.
 */
package com.dorlenex.oslc.app.wc.server.trs.db.operation;

import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.common.util.function.CheckedConsumer;
import com.dorlenex.oslc.app.wc.server.core.db.PrivilegedDbOperations;
import com.dorlenex.oslc.app.wc.server.trs.WindchillTrsUtils;
import com.dorlenex.oslc.app.wc.server.wt.db.StreamResultProcessor;
import com.dorlenex.oslc.app.wc.server.wt.db.UnlimitedStreamResultProcessor;
import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;
import com.dorlenex.oslc.server.trs.model.ChangeEventSeed;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.services.TrsServiceControl;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.batch.DeleteBatchSpec;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.pds.PartialResultException;
import wt.query.ClassAttribute;
import wt.query.ClassTableExpression;
import wt.query.CompositeWhereExpression;
import wt.query.LogicalOperator;
import wt.query.OrderBy;
import wt.query.QuerySpec;
import wt.query.SQLFunction;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Subclasses must implement the OSLC TRS change events access.
 *
 * @param <T> The Windchill persistable type to handle
 */
public abstract class AbstractOslcTrsChangeEventDbOperation<T extends WTObject> extends WindchillDbOperation<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractOslcTrsChangeEventDbOperation.class);

    /**
     * Order value of a row without an order; used as the default lower bound so that only positive
     * orders are counted, paged or deleted.
     */
    public static final int UNORDERED_EVENT = 0;

    /**
     * Class whose table every query, insert and delete in this type targets.
     */
    private final Class<T> typeClass;

    protected AbstractOslcTrsChangeEventDbOperation(Class<T> typeClass) {
        super();
        this.typeClass = typeClass;
    }

    /**
     * Counts events whose order is above the given event's order, or above 0 when none is given,
     * and returns 0 when the query yields no row.
     */
    public long countChangeEvents(Optional<ChangeEventSeed> since) throws WTException {
        final ClassAttribute classAttrOrder = new ClassAttribute(this.typeClass, "eventOrder");
        final SQLFunction countFunction = SQLFunction.newSQLFunction("COUNT", classAttrOrder);
        final QuerySpec querySpec = new QuerySpec();
        querySpec.setAdvancedQueryEnabled(true);
        querySpec.appendClassList(this.typeClass, false);
        querySpec.appendSelect(countFunction, false);

        // For example, a since-event with order 57 makes the count cover orders 58 and up.
        int eventOrder = since.isPresent() ? since.get().getOrder() : UNORDERED_EVENT;
        querySpec.appendWhere(new SearchCondition(this.typeClass, "eventOrder", ">", eventOrder), new int[1]);

        final QueryResult queryResult = PrivilegedDbOperations.executePersistenceServerHelper(querySpec);
        if (queryResult != null && queryResult.hasMoreElements()) {
            final Object[] obj = (Object[]) queryResult.nextElement();
            // The single row holds the COUNT value in its first column and is read as a
            // BigDecimal.
            return ((BigDecimal)obj[0]).longValue();
        }

        return 0;
    }

    /**
     * Walks backwards: the true flag sorts by descending order, from startingOrder down to 1. Up
     * to count events go to the consumer, and the order of the next older event is returned. With
     * contiguous orders, startingOrder 50 and count 10 pass 50 to 41 and return 40, which the next
     * call's "<=" bound includes.
     */
    public Optional<Integer> pollChangeEvents(int startingOrder, int count, Consumer<ChangeEventSeed> changeEventsConsumer) throws WTException {
        final ClassAttribute classAttr = new ClassAttribute(this.typeClass, "eventOrder");
        final QuerySpec querySpec = new QuerySpec(this.typeClass);
        querySpec.appendOrderBy(new OrderBy(classAttr, true), new int[1]);
        querySpec.appendWhere(new SearchCondition(this.typeClass, "eventOrder", "<=", startingOrder), new int[1]);
        querySpec.appendAnd();
        querySpec.appendWhere(new SearchCondition(this.typeClass, "eventOrder", ">", UNORDERED_EVENT), new int[1]);
        // Whole objects are fetched here, so each is turned into a seed by the subclass's
        // convertChangeEvent.
        final CheckedConsumer<T, WTException> consumeChangeEvent = changeEvent -> changeEventsConsumer.accept(convertChangeEvent(changeEvent));
        final StreamResultProcessor<T> resultProcessor = new StreamResultProcessor<>(consumeChangeEvent, count);
        consumeQuery(querySpec, resultProcessor);
        final Optional<T> nextElement = resultProcessor.getNextElement();
        if (nextElement.isPresent()) {
            return Optional.of(getEventOrder(nextElement.get()));
        }
        return Optional.empty();
    }

    /**
     * Selected row layout: 0 eventOrder, 1 eventType, 2 creation stamp, 3 resourceSeed, 4
     * resourceType, 5 container id, 6 container class name. No ORDER BY is set, so rows arrive in
     * whatever order the database returns, and all of them are consumed.
     */
    public void collectChangeEvents(Optional<ChangeEventSeed> changeEventSeed, Optional<ResourceEvent.Type> eventType, Consumer<ChangeEventSeed> changeEventsConsumer)
            throws WTException {
        final QuerySpec querySpec = new QuerySpec();
        querySpec.setAdvancedQueryEnabled(true);
        querySpec.appendClassList(this.typeClass, false);
        querySpec.appendSelect(new ClassAttribute(this.typeClass, "eventOrder"), false);
        querySpec.appendSelect(new ClassAttribute(this.typeClass, "eventType"), false);
        querySpec.appendSelect(new ClassAttribute(this.typeClass, "thePersistInfo.createStamp"), false);
        querySpec.appendSelect(new ClassAttribute(this.typeClass, "resourceSeed"), false);
        querySpec.appendSelect(new ClassAttribute(this.typeClass, "resourceType"), false);
        querySpec.appendSelect(new ClassAttribute(this.typeClass, WindchillTrsUtils.CONTAINER_ID), false);
        querySpec.appendSelect(new ClassAttribute(this.typeClass, "containerReference.key.classname"), false);
        int eventOrder = changeEventSeed.isPresent() ? changeEventSeed.get().getOrder() : UNORDERED_EVENT;
        // Only events after the given event are streamed; without one, every positive order
        // qualifies.
        querySpec.appendWhere(new SearchCondition(this.typeClass, "eventOrder", ">", eventOrder), new int[1]);
        if (eventType.isPresent()) {
            querySpec.appendAnd();
            querySpec.appendWhere(new SearchCondition(this.typeClass, "eventType", "=", eventType.get().getId()), new int[1]);
        }
        final CheckedConsumer<Object[], WTException> consumeChangeEvent = changeEvent -> {
            final int order = ((Number) changeEvent[0]).intValue();
            final int evType = ((Number) changeEvent[1]).intValue();
            final Date eventDate = (Date) changeEvent[2];
            final String seed = changeEvent[3].toString();
            final int resourceType = ((Number) changeEvent[4]).intValue();
            String containerReference = null;
            // The container reference is built only when the class-name column is non-null;
            // otherwise the resource seed has no project area.
            if (changeEvent[6] != null) {
                containerReference = WindchillTrsUtils.buildContainerReference(changeEvent[6].toString(), ((Number)changeEvent[5]).longValue());
            }
            // The stored type id is mapped back to its event type, and the event is rebuilt from
            // the seed and the row's creation stamp; the order travels on the ChangeEventSeed.
            final ResourceEvent.Type resourceEventType = ResourceEvent.Type.valueOfId(evType);
            final ResourceSeed resourceSeed = ResourceSeed.of(seed, resourceType, Optional.ofNullable(containerReference));
            final ResourceEvent resourceEvent = resourceEventType.of(resourceSeed, eventDate);
            final ChangeEventSeed eventSeed = ChangeEventSeed.of(resourceEvent, order);
            changeEventsConsumer.accept(eventSeed);
        };
        final UnlimitedStreamResultProcessor<Object[]> resultProcessor = new UnlimitedStreamResultProcessor<>(consumeChangeEvent);
        consumeQuery(querySpec, resultProcessor);
    }

    /**
     * Counts events of one type for one resource seed that come after the base cutoff event. The
     * seed is matched by id only, not by resource type, and the container is added only when the
     * seed names a project area. Each condition is followed by an AND, except the last.
     */
    public int countChangeEvents(ResourceSeed seed, ResourceEvent.Type eventType, TrsServiceControl trsControl) throws WTException {
        final QuerySpec querySpec = new QuerySpec(this.typeClass);
        querySpec.setAdvancedQueryEnabled(true);
        int eventOrder;
        // A null cutoff makes every positive order count, as in the other count.
        final ChangeEventSeed changeEventSeed = trsControl.getBaseCutoffEvent();
        if (changeEventSeed != null) {
            eventOrder = changeEventSeed.getOrder();
        } else {
            eventOrder = UNORDERED_EVENT;
        }
        querySpec.appendWhere(new SearchCondition(this.typeClass, "eventOrder", ">", eventOrder), new int[1]);
        querySpec.appendAnd();

        Optional<String> projectArea = seed.getProjectAreaId();
        if (projectArea.isPresent()) {
            querySpec.appendWhere(WTContainerHelper.getWhereContainerIs(WindchillObjectUtils.getContainer(projectArea.get())), new int[1]);
            querySpec.appendAnd();
        }

        querySpec.appendWhere(new SearchCondition(this.typeClass, "eventType", "=", eventType.getId()), new int[1]);
        querySpec.appendAnd();
        querySpec.appendWhere(new SearchCondition(this.typeClass, "resourceSeed", "=", seed.getId()), new int[1]);

        // size() counts the whole matching objects that were loaded, rather than using a COUNT
        // query.
        final QueryResult queryResult = PrivilegedDbOperations.executePersistenceServerHelper(querySpec);
        if (queryResult != null) {
            return queryResult.size();
        }
        return 0;
    }

    /**
     * Returns the first row with exactly this order, or null when none exists.
     */
    public T collectChangeEvent(int order) throws WTException {
        final QuerySpec querySpec = new QuerySpec(this.typeClass);
        querySpec.setAdvancedQueryEnabled(true);
        querySpec.appendWhere(new SearchCondition(this.typeClass, "eventOrder", "=", order), new int[1]);
        final QueryResult queryResult = PrivilegedDbOperations.executePersistenceServerHelper(querySpec);
        if (queryResult != null && queryResult.hasMoreElements()) {
            return (T) queryResult.nextElement();
        }
        return null;
    }

    /**
     * Returns the event with the lowest positive order created at or after the given timestamp, or
     * empty. A PartialResultException still yields whatever rows it carries. The result is
     * computed in the finally block, but any other exception still propagates after it.
     */
    public Optional<ChangeEventSeed> getFirstChangeEventSince(Timestamp date) throws WTException {
        QueryResult queryResult = null;
        Optional<ChangeEventSeed> result;
        final QuerySpec querySpec = new QuerySpec(this.typeClass);
        querySpec.setAdvancedQueryEnabled(true);
        final ClassAttribute eventOrder = new ClassAttribute(this.typeClass, "eventOrder");
        querySpec.appendOrderBy(new OrderBy(eventOrder, false), new int[1]);
        querySpec.appendWhere(new SearchCondition(this.typeClass, "thePersistInfo.createStamp", ">=", date), new int[1]);
        querySpec.appendAnd();
        querySpec.appendWhere(new SearchCondition(this.typeClass, "eventOrder", ">", UNORDERED_EVENT), new int[1]);
        // Together with the ascending order, the limit of 1 keeps only the earliest matching
        // event.
        querySpec.setQueryLimit(1);
        try {
            queryResult = PrivilegedDbOperations.executePersistenceServerHelper(querySpec);
        } catch (final PartialResultException ex) {
            queryResult = ex.getQueryResult();
        } finally {
            if (queryResult != null && queryResult.hasMoreElements()) {
                result = Optional.of(convertChangeEvent((T) queryResult.nextElement()));
            } else {
                result = Optional.empty();
            }
        }
        return result;
    }

    /**
     * Deletes orders 1 to order, with the bound included: order 100 removes 1 through 100 but no
     * row with order 0. Returns the number of deleted rows.
     */
    public int removeChangeEventsBefore(final int order) throws WTException, WTPropertyVetoException {
        final DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
        deleteBatchSpec.setTarget(new ClassTableExpression(this.typeClass));
        final CompositeWhereExpression where = new CompositeWhereExpression(LogicalOperator.AND);
        where.append(new SearchCondition(this.typeClass, "eventOrder", "<=", order));
        where.append(new SearchCondition(this.typeClass, "eventOrder", ">", UNORDERED_EVENT));
        deleteBatchSpec.appendWhere(where, LogicalOperator.AND);
        return executeBatchSpec(deleteBatchSpec);
    }

    /**
     * Used by pollChangeEvents and getFirstChangeEventSince to turn a stored object into a seed
     * carrying its order.
     */
    public abstract ChangeEventSeed convertChangeEvent(T changeEvent);


    public abstract ResourceEvent toResourceEvent(final T changeEvent);

    /**
     * Used by storeChangeEvents to build the unsaved object for one event under an order it has
     * already assigned.
     */
    public abstract T convertResourceEvent(int order, final ResourceEvent resourceEvent);

    /**
     * Supplies the order of the element after a page in pollChangeEvents, which becomes the next
     * starting order.
     */
    protected abstract int getEventOrder(final T changeEvent);

    /**
     * Deletes every row, including those with order 0, unlike removeChangeEventsBefore.
     */
    public void removeAll() throws WTException, WTPropertyVetoException {
        final DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
        deleteBatchSpec.setTarget(new ClassTableExpression(this.typeClass));
        executeBatchSpec(deleteBatchSpec);
    }

    /**
     * Orders come from the shared counter: with the counter at 20 and three events, they get 21,
     * 22 and 23 and the counter stays at 23, even if the insert that follows fails.
     */
    public void storeChangeEvents(final AtomicInteger eventOrder, List<ResourceEvent> events) throws WTException {
        final WTCollection wtObjects = new WTArrayList();

        for (final ResourceEvent changeEvent : events) {
            int order = eventOrder.addAndGet(1);
            wtObjects.add(convertResourceEvent(order, changeEvent));
        }
        insertWithoutEvents(wtObjects);
    }

    /**
     * Inserts objects that are already built, as they are, without assigning orders or raising
     * events.
     */
    public void writeResourceEvents(WTCollection resourceEvents) throws WTException {
        insertWithoutEvents(resourceEvents);
    }

    /**
     * Does nothing when no project area is given. A failure to set the container is only logged,
     * so the resource stays without a container and no exception reaches the caller.
     */
    protected void setContainer(Optional<String> projectAreaId, WTContained resource) {
        if (projectAreaId.isPresent()) {
            // Assign the project container
            WTContainer container = WindchillObjectUtils.getContainer(projectAreaId.get());
            try {
                resource.setContainer(container);
            } catch (WTException | WTPropertyVetoException e) {
                LOGGER.error("Unable to get product for id {}", projectAreaId.get(), e);
            }
        }
    }
}
