package com.dorlenex.oslc.app.jira_cloud.client.jql;

/**
 * JQL basic clause.
 * <p>
 * A clause is composed of two operands joined by an operator (e.g. <em>field</em>
 * <code>=</code> <em>value</em>).
 */
class JqlClause extends JqlExpression {

    /**
     * Rendered as left, operator, right with single spaces, for example `summary ~ "x"`.
     */
    private final JqlFragment left;
    private final JqlOperator operator;
    private final JqlFragment right;

    JqlClause(final JqlFragment left, final JqlOperator operator, final JqlFragment right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    final JqlOperator getOperator() {
        return this.operator;
    }

    @Override
    final void appendTo(final StringBuilder builder) {
        appendTo(builder, this.left);
        builder.append(' ');
        this.operator.appendTo(builder);
        builder.append(' ');
        appendTo(builder, this.right);
    }

    /**
     * JqlCompoundClause overrides this to add parentheses; here the operand is written as is.
     */
    void appendTo(final StringBuilder builder, final JqlFragment operand) {
        operand.appendTo(builder);
    }

}
