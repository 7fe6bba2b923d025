package com.dorlenex.oslc.app.jira_cloud.client.jql;

import com.dorlenex.solstice.core.util.Strings;

import java.util.Collection;
import java.util.Objects;

/**
 * JQL field.
 */
public class JqlField extends JqlFragment {

    /**
     * These JQL names replace the API field names "versions" and "fixVersions"; see
     * mapFieldLabelForJql.
     */
    private static final String AFFECTS_VERSIONS_JQL_LABEL = "affectedVersion";
    private static final String FIX_VERSIONS_JQL_LABEL = "fixVersion";

    /**
     * This check is shared by the single-value operators; in() and notIn() rely on
     * JqlValueCollection instead.
     */
    private static void requireNonNullValue(final JqlValue value) {
        Objects.requireNonNull(value, "value must not be null");
    }

    private final String name;

    JqlField(final String name) {
        Strings.requireNonEmpty(name, "name must not be empty");
        // Only letters are accepted, so a name like `customfield_10000` or `due date` throws
        // IllegalArgumentException. This is what lets appendTo write the name unquoted.
        for (final char c : name.toCharArray()) {
            if (!Character.isLetter(c)) {
                throw new IllegalArgumentException("Illegal field for JQL usage: " + name);
            }
        }
        // Mapping runs after validation; both mapped input names are all letters, so they pass the
        // check first.
        this.name = mapFieldLabelForJql(name);
    }

    /**
     * The name is written without quotes or escaping; the letters-only check in the constructor is
     * relied on here.
     */
    @Override
    void appendTo(final StringBuilder builder) {
        builder.append(this.name);
    }

    /**
     * Returns a new JQL clause built with current field as left operand, <code>CONTAINS (~)</code> as operator and the
     * value as right operand.
     *
     * @param value the right operand of the clause.
     * @return a new JQL clause built with current field as left operand, <code>CONTAINS (~)</code> as operator and the
     * value as right operand.
     * @throws NullPointerException if the value is {@code null}.
     */
    public JqlExpression contains(final JqlValue value) {
        requireNonNullValue(value);
        return new JqlClause(this, JqlOperator.CONTAINS, value);
    }

    /**
     * Returns a new JQL clause built with current field as left operand, <code>EQUALS_TO (=)</code> as operator and the
     * value as right operand.
     *
     * @param value the right operand of the clause.
     * @return a new JQL clause built with current field as left operand, <code>EQUALS_TO (=)</code> as operator
     * and the value as right operand.
     * @throws NullPointerException if the value is {@code null}.
     */
    public JqlExpression equalsTo(final JqlValue value) {
        requireNonNullValue(value);
        return new JqlClause(this, JqlOperator.EQUALS_TO, value);
    }

    /**
     * Returns a new JQL clause built with current field as left operand, <code>IN</code> as operator and a collection
     * of values as right operand, separated by <code>,</code>.
     *
     * @param values the collection of values used as right operand.
     * @return a new JQL clause built with current field as left operand, <code>IN</code> as operator and a collection
     * of values as right operand, separated by <code>,</code>.
     */
    public JqlExpression in(final Collection<JqlValue> values) {
        // A null collection throws NullPointerException and an empty one IllegalArgumentException,
        // both from JqlValueCollection. The output looks like `status IN ("Done","Closed")`.
        return new JqlClause(this, JqlOperator.IN, new JqlValueCollection(values));
    }

    /**
     * Returns a new JQL clause built with current field as left operand, <code>GREATER_THAN (>)</code> as operator
     * and the value as right operand.
     *
     * @param value the right operand of the clause.
     * @return a new JQL clause built with current field as left operand, <code>GREATER_THAN (>)</code> as operator
     * and the value as right operand.
     * @throws NullPointerException if the value is {@code null}.
     */
    public JqlExpression greaterThan(final JqlValue value) {
        requireNonNullValue(value);
        return new JqlClause(this, JqlOperator.GREATER_THAN, value);
    }

    /**
     * Returns a new JQL clause built with current field as left operand, <code>GREATER_THAN_OR_EQUAL (>=)</code> as
     * operator and the value as right operand.
     *
     * @param value the right operand of the clause.
     * @return a new JQL clause built with current field as left operand, <code>GREATER_THAN_OR_EQUAL (>=)</code> as
     * operator and the value as right operand.
     * @throws NullPointerException if the value is {@code null}.
     */
    public JqlExpression greaterThanOrEqual(final JqlValue value) {
        requireNonNullValue(value);
        return new JqlClause(this, JqlOperator.GREATER_THAN_OR_EQUAL, value);
    }

    /**
     * Returns a new JQL clause built with current field as left operand, <code>LOWER_THAN (&lt;)</code> as operator
     * and the value as right operand.
     *
     * @param value the right operand of the clause.
     * @return a new JQL clause built with current field as left operand, <code>LOWER_THAN (&lt;)</code> as operator
     * and the value as right operand.
     * @throws NullPointerException if the value is {@code null}.
     */
    public JqlExpression lowerThan(final JqlValue value) {
        requireNonNullValue(value);
        return new JqlClause(this, JqlOperator.LOWER_THAN, value);
    }

    /**
     * Returns a new JQL clause built with current field as left operand, <code>LOWER_THAN_OR_EQUAL (&lt;=)</code> as
     * operator and the value as right operand.
     *
     * @param value the right operand of the clause.
     * @return a new JQL clause built with current field as left operand, <code>LOWER_THAN_OR_EQUAL (&lt;=)</code> as
     * operator and the value as right operand.
     * @throws NullPointerException if the value is {@code null}.
     */
    public JqlExpression lowerThanOrEqual(final JqlValue value) {
        requireNonNullValue(value);
        return new JqlClause(this, JqlOperator.LOWER_THAN_OR_EQUAL, value);
    }

    /**
     * Returns a new JQL clause built with current field as left operand, <code>NOT_IN</code> as operator and a collection
     * of values as right operand, separated by <code>,</code>.
     *
     * @param values the collection of values used as right operand.
     * @return a new JQL clause built with current field as left operand, <code>NOT_IN</code> as operator and a collection
     * of values as right operand, separated by <code>,</code>.
     */
    public JqlExpression notIn(final Collection<JqlValue> values) {
        // Same rules as in(); the output looks like `status NOT IN ("Done")`.
        return new JqlClause(this, JqlOperator.NOT_IN, new JqlValueCollection(values));
    }

    /**
     * Returns a JQL expression based on the current field and evaluating if is empty.
     *
     * @return a new JQL expression based on the current field and evaluating if is empty
     */
    public JqlExpression isEmpty() {
        // No value is needed; the output looks like `fixVersion IS EMPTY`.
        return new JqlIsEmpty(this);
    }

    /**
     * The match is exact and case-sensitive: "fixVersions" becomes "fixVersion", "versions"
     * becomes "affectedVersion", and any other name is kept.
     */
    private String mapFieldLabelForJql(final String jqlField) {
        return switch (jqlField) {
            case "fixVersions" -> FIX_VERSIONS_JQL_LABEL;
            case "versions" -> AFFECTS_VERSIONS_JQL_LABEL;
            default -> jqlField;
        };
    }
}
