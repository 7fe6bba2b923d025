package com.dorlenex.oslc.app.jira_cloud.client.jql;

/**
 * Factory class for {@link JqlFragment}.
 */
public class Jql {

    /**
     * Returns a new JqlField for the given field name.
     * <p>
     * The field is used as a left-side operand of an expression.
     * <p>
     * <b>Example:</b>
     * <p>
     * <code>
     * <pre>jql.field(JiraFields.SUMMARY).equalsTo(jql.string("my summary"));</pre>
     * </code>
     *
     * @param name the name of the JQL field.
     * @return a new JqlField for the given field name.
     * @throws IllegalArgumentException if the name is illegal for JQL usage.
     */
    public static JqlField field(final String name) {
        // Validation happens in the JqlField constructor: the name must be non-empty and all
        // letters, and "fixVersions" and "versions" are renamed to their JQL labels.
        return new JqlField(name);
    }

    /**
     * Returns a new JqlValue for the given expression identifier.
     *
     * @param value the identifier.
     * @return a new JqlValue for the given expression identifier.
     */
    public static JqlValue identifier(final String value) {
        // Rendered without quotes, so only letters, digits, '_' and '-' are accepted, for example
        // "PROJ-12".
        return new JqlIdentifier(value);
    }

    /**
     * Returns a new JqlValue for the given expression string.
     *
     * @param value the string.
     * @return a new JqlValue for the given expression string.
     */
    public static JqlValue string(final String value) {
        // Rendered in double quotes with quotes and backslashes escaped; control characters are
        // rejected.
        return new JqlString(value);
    }

    /**
     * Only the static factories are meant to be used.
     */
    private Jql() {
    }

}
