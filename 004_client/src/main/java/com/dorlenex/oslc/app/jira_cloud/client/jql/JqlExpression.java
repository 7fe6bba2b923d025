package com.dorlenex.oslc.app.jira_cloud.client.jql;

import com.dorlenex.oslc.core.process.query.OrderByType;

import java.util.Objects;

/**
 * Abstract JQL expression.
 */
public abstract class JqlExpression extends JqlFragment {

    /**
     * The package-private constructor limits subclasses to this package.
     */
    JqlExpression() {
        // nothing to do
    }

    /**
     * Returns a new JQL expression that is the result of associating the provided expression with <code>AND</code> operator
     * to this expression.
     *
     * @param jql the expression to be AND-ed with current one.
     * @return a new JQL expression that is the result of associating the provided expression with <code>AND</code> operator
     * to this expression.
     */
    public JqlExpression and(final JqlExpression jql) {
        // This expression becomes the left operand and jql the right one; a new object is returned
        // and this one is left unchanged.
        return compoundClause(JqlOperator.AND, jql);
    }

    /**
     * Returns a new JQL expression that is the result of associating the provided expression with <code>OR</code> operator
     * to this expression.
     *
     * @param jql the expression to be OR-ed with current one.
     * @return a new JQL expression that is the result of associating the provided expression with <code>OR</code> operator
     * to this expression.
     */
    public JqlExpression or(final JqlExpression jql) {
        // This is built the same way as and(); chaining or() calls keeps the parts flat, while
        // mixing with and() adds parentheses.
        return compoundClause(JqlOperator.OR, jql);
    }

    private JqlExpression compoundClause(final JqlOperator keyword, final JqlExpression jql) {
        // A null operand fails here at build time rather than later, during rendering.
        Objects.requireNonNull(jql, "jql must not be null");
        return new JqlCompoundClause(this, keyword, jql);
    }

    /**
     * Returns a new JQL expression that is the result of adding the <code>ORDER BY</code> clause the provided field
     * and with provided type to this expression.
     *
     * @param field       the left-side operand of the <code>ORDER BY</code> clause.
     * @param orderByType the type of ordering.
     * @return a new JQL expression that is the result of adding the <code>ORDER BY</code> clause the provided field
     * and with provided type to this expression.
     */
    public JqlExpression orderBy(final JqlField field, final OrderByType orderByType) {
        Objects.requireNonNull(field, "field must not be null");
        Objects.requireNonNull(orderByType, "orderByType must not be null");
        // The ordering is written after the whole expression text, for example `status = Done
        // ORDER BY updated DESC`.
        return new JqlOrderBy(this, orderByType, field);
    }

}
