package com.dorlenex.oslc.app.jira_cloud.client.jql;

import java.util.regex.Pattern;

/**
 * JQL string.
 * <p>
 * It represents the value on one side of the JQL strict comparison (e.g. "<code>Foo</code>"), and is surrounded by quotes.
 * <p>
 * Quotes and backslashes inside the value are escaped (e.g. "<code>Foo\"Foo</code>").
 */
class JqlString extends JqlValue {

    /**
     * A value containing any Unicode "other" category character, newline, carriage return or tab
     * throws IllegalArgumentException. A null value makes matcher() throw NullPointerException.
     */
    private static final Pattern ILLEGAL_CHARACTERS = Pattern.compile("[\\p{C}\\n\\r\\t\\uFFFF\\uFFFE]");

    private final String value;

    JqlString(final String value) {
        if (ILLEGAL_CHARACTERS.matcher(value).find()) {
            throw new IllegalArgumentException("Illegal characters for JQL usage: " + value);
        }
        this.value = value;
    }

    @Override
    void appendTo(final StringBuilder builder) {
        builder.append('"');
        for (final char c : this.value.toCharArray()) {
            // Each quote and backslash gets a backslash prefix, so a"b\c renders as "a\"b\\c".
            if (c == '"' || c == '\\') {
                builder.append("\\");
            }
            builder.append(c);
        }
        builder.append('"');
    }

}
