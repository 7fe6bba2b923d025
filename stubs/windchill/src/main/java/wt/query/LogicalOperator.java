// Stand-in for the Windchill host class wt.query.LogicalOperator.
package wt.query;

import java.io.Serializable;

/** AND or OR, joining conditions. */
public final class LogicalOperator implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final LogicalOperator AND = new LogicalOperator("AND");
    public static final LogicalOperator OR = new LogicalOperator("OR");

    private final String name;

    private LogicalOperator(String name) {
        this.name = name;
    }

    private Object readResolve() {
        return "OR".equals(name) ? OR : AND;
    }

    @Override
    public String toString() {
        return name;
    }
}
