package com.dorlenex.oslc.app.jira_cloud.client.jql;

/**
 * JQL empty clause.
 * <p>
 * A clause is composed of a field with the keyword <code>IS EMPTY</code> this field.
 */
class JqlIsEmpty extends JqlExpression {

    /**
     * The field has already been validated by JqlField; the output looks like `fixVersion IS
     * EMPTY`.
     */
    private final JqlField field;

    JqlIsEmpty(final JqlField field) {
        this.field = field;
    }

    @Override
    void appendTo(final StringBuilder builder) {
        this.field.appendTo(builder);
        builder.append(" IS EMPTY");
    }

}
