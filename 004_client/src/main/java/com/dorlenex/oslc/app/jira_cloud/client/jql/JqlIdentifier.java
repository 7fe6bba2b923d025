/*
 * Holds a bare JQL value that is written out without quotes, so its constructor accepts only
 * characters that cannot alter the query's syntax.
 */
package com.dorlenex.oslc.app.jira_cloud.client.jql;

import com.dorlenex.solstice.core.util.Strings;

/**
 * JQL identifier, representing an expression in JQL (no need for quotes).
 */
class JqlIdentifier extends JqlValue {

    private final String value;

    JqlIdentifier(final String value) {
        Strings.requireNonEmpty(value, "value must not be empty");
        // Each char must be a letter, digit, '_' or '-': "PRJ-12" passes, while "a b" or "x\""
        // throws IllegalArgumentException.
        for (final char c : value.toCharArray()) {
            // expressions allow '-'
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '-') {
                throw new IllegalArgumentException("Illegal identifier for JQL usage: " + value);
            }
        }
        this.value = value;
    }

    @Override
    void appendTo(final StringBuilder builder) {
        // No quotes or escaping are added here; the constructor check is what keeps this output
        // well-formed.
        builder.append(this.value);
    }
}
