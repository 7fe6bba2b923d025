/*
 * Keeps the assignment of scheme identifiers to Windchill containers in OslcSchemeProject rows and
 * queries it in both directions. A container's row is written by create, re-pointed to another
 * scheme by update, and read back either as the scheme of one container or as the short object ids
 * of all containers using a scheme.
 */
package com.dorlenex.oslc.app.wc.server.process.db;

import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import wt.fc.QueryResult;
import wt.fc.batch.UpdateBatchSpec;
import wt.fc.batch.UpdateColumnExpression;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.query.ClassTableExpression;
import wt.query.CompositeWhereExpression;
import wt.query.LogicalOperator;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class OslcSchemeProjectDbOperation extends WindchillDbOperation<OslcSchemeProject> {

    public void create(OslcSchemeProject schemeProject) throws WTException {
        store(schemeProject);
    }

    /**
     * Rewrites the id column of rows whose container equals the given object's container in one
     * UPDATE statement, which the per-container unique key limits to one row. Without an existing
     * row nothing is written, so create must have run first.
     */
    public void update(OslcSchemeProject schemeProject) throws WTException, WTPropertyVetoException {
        UpdateBatchSpec updateSpec = new UpdateBatchSpec();
        updateSpec.setTarget(new ClassTableExpression(OslcSchemeProject.class));

        CompositeWhereExpression where = new CompositeWhereExpression();
        where.append(WTContainerHelper.getWhereContainerIs(schemeProject.getContainer()), new int[1]);
        updateSpec.appendWhere(where, LogicalOperator.AND);

        UpdateColumnExpression[] updateColumns = { createUpdateColumnExpression(OslcSchemeProject.class, "id", schemeProject.getId()) };
        updateSpec.setUpdateColumns(updateColumns);

        executeBatchSpec(updateSpec);
    }

    public Collection<String> getSchemeProjectAreas(String schemeIdentifier) throws WTException {
        List<String> projectAreaIdentifiers = new ArrayList<>();
        QuerySpec qs = new QuerySpec(OslcSchemeProject.class);
        qs.appendWhere(new SearchCondition(OslcSchemeProject.class, "id", "=", schemeIdentifier), new int[1]);
        QueryResult queryResult = executePersistenceHelper(qs);
        while (queryResult != null && queryResult.hasMoreElements()) {
            // Each row is reported as its container's short object id, not as the scheme row
            // itself.
            projectAreaIdentifiers.add(ObIdUtils.getShortObid(((OslcSchemeProject) queryResult.nextElement()).getContainer()));
        }
        return projectAreaIdentifiers;
    }

    public String getProjectAreaScheme(String projectAreaIdentifier) throws WTException {
        // Resolves the identifier to a container, then reuses the container-based lookup.
        return getProjectAreaScheme(WindchillObjectUtils.getContainer(projectAreaIdentifier));
    }

    public String getProjectAreaScheme(WTContainer projectArea) throws WTException {
        QuerySpec qs = new QuerySpec(OslcSchemeProject.class);
        CompositeWhereExpression whereExpression = new CompositeWhereExpression(LogicalOperator.AND);
        whereExpression.append(WTContainerHelper.getWhereContainerIs(projectArea));
        qs.appendWhere(whereExpression, null);

        QueryResult queryResult = executePersistenceHelper(qs);
        // Only the first row is read, as the unique key allows no more; an empty string, not null,
        // signals a container without a scheme.
        if (queryResult != null && queryResult.hasMoreElements()) {
            return ((OslcSchemeProject) queryResult.nextElement()).getId();
        }
        return "";
    }
}
