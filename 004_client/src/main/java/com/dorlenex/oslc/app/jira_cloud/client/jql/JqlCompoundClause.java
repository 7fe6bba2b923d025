package com.dorlenex.oslc.app.jira_cloud.client.jql;

/**
 * Compound JQL clause.
 * <p>
 * It manages the operator precedence, inserting parenthesis around left and/or right operands when respectively
 * needed, in addition to a basic clause.
 */
class JqlCompoundClause extends JqlClause {

    JqlCompoundClause(final JqlFragment left, final JqlOperator operator, final JqlFragment right) {
        super(left, operator, right);
    }

    @Override
    void appendTo(final StringBuilder builder, final JqlFragment operand) {
        // Parentheses are left out only for a compound operand with the same operator, so `a AND b
        // AND c` stays flat. Other operands are wrapped: `(a = 1) OR ((b = 2) AND (c = 3))`.
        final boolean needsParenthesis = !(operand instanceof final JqlCompoundClause operandCompound)
                || !operandCompound.getOperator().equals(getOperator());
        if (needsParenthesis) {
            builder.append('(');
        }
        operand.appendTo(builder);
        if (needsParenthesis) {
            builder.append(')');
        }
    }

}
