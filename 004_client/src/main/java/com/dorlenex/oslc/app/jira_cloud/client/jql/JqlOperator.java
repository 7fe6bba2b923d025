package com.dorlenex.oslc.app.jira_cloud.client.jql;

/**
 * JQL operators.
 */
enum JqlOperator {
    /**
     * <code>AND</code> conditional operator.
     */
    AND("AND"),
    /**
     * <code>CONTAINS</code> (~) comparison operator.
     */
    CONTAINS("~"),
    /**
     * <code>EQUALS_TO</code> (=) comparison operator.
     */
    EQUALS_TO("="),
    /**
     * <code>GREATER_THAN</code> (>) comparison operator.
     */
    GREATER_THAN(">"),
    /**
     * <code>GREATER_THAN_OR_EQUAL</code> (>=) comparison operator.
     */
    GREATER_THAN_OR_EQUAL(">="),
    /**
     * <code>IN</code> membership operator.
     */
    IN("IN"),
    /**
     * <code>LOWER_THAN</code> (<) comparison operator.
     */
    LOWER_THAN("<"),
    /**
     * <code>NOT_IN</code> membership operator.
     */
    NOT_IN("NOT IN"),
    /**
     * <code>LOWER_THAN_OR_EQUAL</code> (<=) comparison operator.
     */
    LOWER_THAN_OR_EQUAL("<="),
    /**
     * <code>OR</code> conditional operator.
     */
    OR("OR");

    /**
     * This is the literal JQL token written between operands; NOT_IN is written as the two words
     * "NOT IN". Only AND and OR are used by JqlCompoundClause.
     */
    private final String value;

    private JqlOperator(final String value) {
        this.value = value;
    }

    void appendTo(final StringBuilder builder) {
        builder.append(this.value);
    }
}
