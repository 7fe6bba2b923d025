package com.dorlenex.oslc.app.jira_cloud.client.jql;

import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

/**
 * Collection of JQL values.
 * <p>
 * It is mainly used to render value collection, with values separated by `,' if there are more than one.
 * <p>
 * Note that a {@code JqlValueCollection} cannot exist without being contained in a {@link JqlClause}.
 */
class JqlValueCollection extends JqlFragment {

    private final Collection<JqlValue> values;

    /**
     * The collection is kept by reference rather than copied, so later changes appear in the
     * output. The non-empty check lets appendTo call next() once without hasNext().
     */
    JqlValueCollection(final Collection<JqlValue> values) {
        this.values = Objects.requireNonNull(values, "values must not be null");
        if (values.isEmpty()) {
            throw new IllegalArgumentException("values must not be empty");
        }
    }

    @Override
    void appendTo(final StringBuilder builder) {
        final Iterator<JqlValue> iterator = this.values.iterator();

        // Values are separated by commas with no spaces, for example `("a","b")`.
        builder.append('(');
        iterator.next().appendTo(builder);
        while (iterator.hasNext()) {
            builder.append(',');
            iterator.next().appendTo(builder);
        }
        builder.append(')');
    }
}
