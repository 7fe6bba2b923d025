/*
 * Reads and writes OSLC TRS base members stored as rows of the persistable class given to the
 * constructor. collectBaseMembers selects only a few columns, ordered by ascending id with
 * optional filters, and turns each row into a ResourceSeed for the caller's consumer. In paged
 * mode it returns the id of the first row after the page, which the caller passes back as the next
 * lower bound. addBaseMembers numbers new rows from a counter the caller owns and inserts them in
 * one call without events. isBaseMember, removeBaseMembers and removeAll query or batch-delete the
 * same table, and subclasses build the concrete rows in buildBaseMember.
 */
package com.dorlenex.oslc.app.wc.server.trs.db.operation;

import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.common.util.function.CheckedConsumer;
import com.dorlenex.oslc.app.wc.server.core.db.PrivilegedDbOperations;
import com.dorlenex.oslc.app.wc.server.trs.WindchillTrsUtils;
import com.dorlenex.oslc.app.wc.server.wt.db.StreamResultProcessor;
import com.dorlenex.oslc.app.wc.server.wt.db.UnlimitedStreamResultProcessor;
import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.batch.DeleteBatchSpec;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.query.ClassAttribute;
import wt.query.ClassTableExpression;
import wt.query.CompositeWhereExpression;
import wt.query.LogicalOperator;
import wt.query.OrderBy;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Subclasses must implement the OSLC TRS base members access.
 *
 * @param <T> The Windchill persistable type to handle
 */
public abstract class AbstractOslcTrsBaseDbOperation<T extends WTObject> extends WindchillDbOperation<T> {

    /**
     * Id column name, used both to order and bound the paging and as the third selected column
     * (row index 2).
     */
    private static final String ID = "id";

    /**
     * Class whose table every query, insert and delete in this type targets.
     */
    private final Class<T> typeClass;

    protected AbstractOslcTrsBaseDbOperation(Class<T> typeClass) {
        super();
        this.typeClass = typeClass;
    }

    /**
     * Each result row is an Object[] laid out in select order: 0 resourceSeed, 1 resourceType, 2
     * id, 3 container id, 4 container class name. The return value is the next page's starting id,
     * or empty when no row follows the page or when size is absent.
     */
    public Optional<Long> collectBaseMembers(Optional<Long> startingMemberId, Optional<Integer> size, Optional<Integer> resourceType,
            Consumer<ResourceSeed> baseMembersConsumer, Optional<String> projectAreaId) throws WTException {
        final QuerySpec querySpec = new QuerySpec();
        querySpec.appendClassList(this.typeClass, false);
        querySpec.appendSelect(new ClassAttribute(this.typeClass, "resourceSeed"), false);
        querySpec.appendSelect(new ClassAttribute(this.typeClass, "resourceType"), false);
        querySpec.appendSelect(new ClassAttribute(this.typeClass, ID), false);
        querySpec.appendSelect(new ClassAttribute(this.typeClass, WindchillTrsUtils.CONTAINER_ID), false);
        querySpec.appendSelect(new ClassAttribute(this.typeClass, "containerReference.key.classname"), false);

        // Paging item: list is ordered ASC by id
        final ClassAttribute classAttr = new ClassAttribute(this.typeClass, ID);
        // The false flag means not descending, so ids ascend; paging relies on this order because
        // the next page starts at the id that follows the current page.
        querySpec.appendOrderBy(new OrderBy(classAttr, false), new int[1]);
        if (startingMemberId.isPresent()) {
            // Paging lower boundary: this is the first element of the current page (included)
            querySpec.appendWhere(new SearchCondition(this.typeClass, ID, ">=", startingMemberId.get()), new int[1]);
        }
        // An AND is appended only when an earlier condition exists, so the where clause never
        // starts with a dangling operator.
        if (resourceType.isPresent()) {
            if (startingMemberId.isPresent()) {
                querySpec.appendAnd();
            }
            querySpec.appendWhere(new SearchCondition(this.typeClass, "resourceType", "=", resourceType.get()), new int[1]);
        }

        if (projectAreaId.isPresent()) {
            // Either earlier filter may be present, so the AND is needed if any condition precedes
            // the container filter.
            if (startingMemberId.isPresent() || resourceType.isPresent()) {
                querySpec.appendAnd();
            }
            // Add project container filter
            WTContainer container = WindchillObjectUtils.getContainer(projectAreaId.get());
            querySpec.appendWhere(WTContainerHelper.getWhereContainerIs(container), new int[1]);
        }

        querySpec.setAdvancedQueryEnabled(true);

        // The container reference is built only when the class-name column is non-null, for
        // example class name C and id 42 give buildContainerReference(C, 42); otherwise the seed
        // carries an empty project area.
        CheckedConsumer<Object[], WTException> consumeBaseMember = baseMember -> {
            String projectId = null;
            if (baseMember[4] != null) {
                projectId = WindchillTrsUtils.buildContainerReference(baseMember[4].toString(), ((Number) baseMember[3]).longValue());
            }
            ResourceSeed resourceSeed = ResourceSeed.of(baseMember[0].toString(), ((Number) baseMember[1]).intValue(), Optional.ofNullable(projectId));
            baseMembersConsumer.accept(resourceSeed);
        };
        // With size 100 and ids 1 to 150 available, ids 1 to 100 go to the consumer and 101 is
        // returned; the next call's ">=" bound then includes 101 as its first element.
        if (size.isPresent()) {
            // Page processing mode
            // Consume stream while retrieving the id of the element after the end of the page
            final StreamResultProcessor<Object[]> resultProcessor = new StreamResultProcessor<>(consumeBaseMember, size.get());
            consumeQuery(querySpec, resultProcessor);
            // Get the base member id following the current page:
            // This will be used as the lower boundary of the next page
            final Optional<Object[]> nextElement = resultProcessor.getNextElement();
            if (nextElement.isPresent()) {
                final long nextElementId = ((Number) nextElement.get()[2]).longValue();
                return Optional.of(nextElementId);
            }
        } else {
            // Stream processing mode
            final UnlimitedStreamResultProcessor<Object[]> resultProcessor = new UnlimitedStreamResultProcessor<>(consumeBaseMember);
            consumeQuery(querySpec, resultProcessor);
        }
        // Reached when the page was the last one or in unlimited stream mode, where every matching
        // row is consumed and no next id exists.
        return Optional.empty();
    }

    /**
     * Matches on seed id and resource type, adding a container condition only when the seed names
     * a project area; returns true when at least one row matches.
     */
    public boolean isBaseMember(ResourceSeed seed) throws WTException {
        final WTHashSet result = new WTHashSet();
        final QuerySpec querySpec = new QuerySpec(this.typeClass);
        final CompositeWhereExpression andExpression = new CompositeWhereExpression(LogicalOperator.AND);
        andExpression.append(new SearchCondition(this.typeClass, "resourceSeed", "=", seed.getId()));
        andExpression.append(new SearchCondition(this.typeClass, "resourceType", "=", seed.getType()));
        Optional<String> projectArea = seed.getProjectAreaId();
        if (projectArea.isPresent()) {
            andExpression.append(WTContainerHelper.getWhereContainerIs(WindchillObjectUtils.getContainer(projectArea.get())), new int[] { 0 });
        }
        querySpec.appendWhere(andExpression, new int[0]);
        // Runs through the privileged helper, so the check covers rows regardless of the caller's
        // own access.
        final QueryResult queryResult = PrivilegedDbOperations.executePersistenceServerHelper(querySpec);
        // Collect result
        result.addAll(queryResult);
        return !result.isEmpty();
    }

    /**
     * Deletes every row of the table with no condition.
     */
    public void removeAll() throws WTException, WTPropertyVetoException {
        final DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
        deleteBatchSpec.setTarget(new ClassTableExpression(this.typeClass));
        executeBatchSpec(deleteBatchSpec);
    }

    /**
     * Subclasses create the persistable for one member with the given id; addBaseMembers calls it
     * once per seed before a single insert.
     */
    public abstract T buildBaseMember(long id, Integer resourceType, String resourceId, Optional<String> projectAreaId) throws WTException;


    /**
     * Ids come from the shared counter: with the counter at 10 and three seeds, the rows get ids
     * 11, 12 and 13 and the counter stays at 13. The counter is advanced before the insert, so it
     * stays advanced if the insert fails.
     */
    public void addBaseMembers(final AtomicLong newLastMemberId, final List<ResourceSeed> members) throws WTException {
        final WTCollection wcMembers = new WTArrayList();

        for (final ResourceSeed resourceSeeed : members) {
            wcMembers.add(buildBaseMember(newLastMemberId.addAndGet(1), resourceSeeed.getType(), resourceSeeed.getId(), resourceSeeed.getProjectAreaId()));
        }
        insertWithoutEvents(wcMembers);
    }

    /**
     * Runs one batch delete per seed, matching seed id and resource type but not the container. It
     * adds each delete's row count to removedMembersSize, and a veto stops the loop as a
     * WTException with earlier deletes already done.
     */
    public void removeBaseMembers(final AtomicInteger removedMembersSize, final List<ResourceSeed> memberSeeds) throws WTException {

        for (final ResourceSeed memberSeed : memberSeeds) {
            try {
                final DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
                deleteBatchSpec.setTarget(new ClassTableExpression(this.typeClass));
                final CompositeWhereExpression where = new CompositeWhereExpression(LogicalOperator.AND);
                where.append(new SearchCondition(this.typeClass, "resourceSeed", "=", memberSeed.getId()));
                where.append(new SearchCondition(this.typeClass, "resourceType", "=", memberSeed.getType()));
                deleteBatchSpec.appendWhere(where, LogicalOperator.AND);
                removedMembersSize.addAndGet(executeBatchSpec(deleteBatchSpec));
            } catch (WTPropertyVetoException e) {
                throw new WTException(e);
            }
        }
    }
}
