package com.dorlenex.oslc.app.jira_cloud.client.jql;

/**
 * Base of every piece of JQL: fields, values, clauses and whole expressions.
 * <p>
 * A fragment renders itself with {@link #appendTo(StringBuilder)}; {@link #toString()} gives the JQL text, and two
 * fragments of the same class are equal when they render the same text.
 */
public abstract class JqlFragment {

    /**
     * The package-private constructor limits subclasses to this package.
     */
    JqlFragment() {
        // nothing to do
    }

    /**
     * Appends the JQL text of this fragment to the builder.
     *
     * @param builder the builder receiving the JQL text.
     */
    abstract void appendTo(StringBuilder builder);

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        appendTo(builder);
        return builder.toString();
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // The rendered text holds every value of the fragment, so it is what is compared.
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        return toString().equals(obj.toString());
    }

}
