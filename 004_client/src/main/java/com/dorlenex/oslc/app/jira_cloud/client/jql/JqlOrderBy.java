package com.dorlenex.oslc.app.jira_cloud.client.jql;

import com.dorlenex.oslc.core.process.query.OrderByType;

/**
 * JQL <code>ORDER BY</code> clause.
 * <p>
 * Clause is composed of the <em>expression</em> on which apply the <code>ORDER BY</code> on the provided field and type.
 */
class JqlOrderBy extends JqlExpression {

    private final JqlFragment expression;
    private final OrderByType orderByType;
    private final JqlField field;

    JqlOrderBy(final JqlFragment expression, final OrderByType orderByType, final JqlField field) {
        this.expression = expression;
        this.orderByType = orderByType;
        this.field = field;
    }

    @Override
    void appendTo(final StringBuilder builder) {
        this.expression.appendTo(builder);
        builder.append(" ORDER BY ");
        this.field.appendTo(builder);
        // Any type other than DESCENDING renders ASC. For example, `project = X ORDER BY created
        // ASC`.
        builder.append(this.orderByType == OrderByType.DESCENDING ? " DESC" : " ASC");
    }

}
