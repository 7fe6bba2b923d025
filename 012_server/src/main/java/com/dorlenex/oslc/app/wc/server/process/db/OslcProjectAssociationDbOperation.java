/*
 * Database queries and deletions for OslcProjectAssociation records, built on
 * WindchillDbOperation's query, store and delete helpers. Associations are listed for one
 * container or across all containers. The all-container list has duplicates and unresolvable
 * containers removed. It is then narrowed to containers with global configuration enabled and
 * finally turned into UFID strings. Deletion finds records by their numeric object id.
 */
package com.dorlenex.oslc.app.wc.server.process.db;

import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.process.nls.Errors;
import com.dorlenex.oslc.app.wc.server.process.nls.Messages;
import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.NLS;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.query.CompositeWhereExpression;
import wt.query.LogicalOperator;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

public class OslcProjectAssociationDbOperation extends WindchillDbOperation<OslcProjectAssociation> {

    private static final Logger LOGGER = LoggerFactory.getLogger(OslcProjectAssociationDbOperation.class);

    /**
     * Copies the query rows into a list. A null or empty result gives an empty list, never null.
     */
    public List<OslcProjectAssociation> getAssociationsFromContainer(WTContainer container) {
        List<OslcProjectAssociation> result = new ArrayList<>();
        QueryResult queryResult = getQueryAssociationsFromContainer(container);
        if (queryResult == null || queryResult.size() == 0) {
            return result;
        } else {
            while (queryResult.hasMoreElements()) {
                result.add((OslcProjectAssociation)queryResult.nextElement());
            }
        }
        return result;
    }

    /**
     * Any WTException is wrapped as a server error naming the container and rethrown, so this
     * method declares no checked exception.
     */
    public QueryResult getQueryAssociationsFromContainer(WTContainer container) {
        try {
            QuerySpec oslcServiceProviderAssociationQuerySpec = new QuerySpec(OslcProjectAssociation.class);
            CompositeWhereExpression whereExpression = new CompositeWhereExpression(LogicalOperator.AND);
            // Restricts the query to rows whose container reference matches. The AND composite
            // holds just this one condition.
            whereExpression.append(WTContainerHelper.getWhereContainerIs(container));
            oslcServiceProviderAssociationQuerySpec.appendWhere(whereExpression, new int[0]);
            return executePersistenceHelper(oslcServiceProviderAssociationQuerySpec);
        } catch (WTException e) {
            String message = NLS.bind(Messages.OslcProjectAssociationDbOperation_GET_PRODUCT_ASSOCIATIONS_ERROR, new Object [] {container.toString()});
            OslcError error = OslcErrors.serverError(Errors.OslcProjectAssociationDbOperation_GET_PRODUCT_ASSOCIATIONS_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Scans every association in the table, not those of one container.
     */
    public List<WTContainer> getAllAssociatedContainers() throws WTException {
        List<WTContainer> result = new ArrayList<>();
        QuerySpec select = new QuerySpec(OslcProjectAssociation.class);
        QueryResult queryResult = executePersistenceHelper(select);
        if (queryResult == null || queryResult.size() == 0) {
            return result;
        } else {
            while (queryResult.hasMoreElements()) {
                OslcProjectAssociation nextElement = (OslcProjectAssociation)queryResult.nextElement();
                // Skips a container already listed and one that no longer resolves from its short
                // object id, so each live container appears once, in first-seen order. Example:
                // associations on containers A, A and a deleted B give [A].
                if (!result.contains(nextElement.getContainer()) && WindchillObjectUtils.getContainer(ObIdUtils.getShortObid(nextElement.getContainer())) != null) {
                    result.add(nextElement.getContainer());
                }
            }
        }
        return result;
    }

    /**
     * Keeps only containers that WindchillObjectUtils.isGcEnabled accepts, in the order
     * getAllAssociatedContainers returns them.
     */
    public List<WTContainer> getAllAssociatedGcEnabledProducts() throws WTException {
        return getAllAssociatedContainers().stream().filter(WindchillObjectUtils::isGcEnabled).collect(Collectors.toList());
    }

    public List<String> getAllAssociatedGcEnabledProductIdentifiers() throws WTException {
        List<String> result = new ArrayList<>();
        List<WTContainer> containers = getAllAssociatedGcEnabledProducts();
        for (WTContainer container : containers) {
            // Each container is reported by its UFID string as built by ObIdUtils.
            result.add(ObIdUtils.getUfid(container));
        }
        return result;
    }

    /**
     * Delegates to the inherited store unchanged.
     */
    @Override
    public WTCollection store(WTCollection projectAssociations) throws WTException {
        return super.store(projectAssociations);
    }

    /**
     * associationId is a string object id reduced to its numeric part. The query matches that
     * number against the persisted object identifier.
     */
    public void delete(String associationId) throws WTException {
        Long idAssociation = ObIdUtils.getLongOidFromStringOid(associationId);
        QuerySpec querySpec = new QuerySpec(OslcProjectAssociation.class);
        CompositeWhereExpression where = new CompositeWhereExpression(LogicalOperator.AND);
        where.append(new SearchCondition(OslcProjectAssociation.class, "thePersistInfo.theObjectIdentifier.id" ,"=", idAssociation));
        querySpec.appendWhere(where, new int[0]);
        QueryResult queryResult = executePersistenceHelper(querySpec);
        // Nothing is deleted when no row has that id. Matches are deleted together as one
        // collection.
        if (queryResult != null && queryResult.size() != 0) {
            delete(new WTHashSet(queryResult));
        }
    }

}
