// Stand-in for the Windchill host class wt.query.OrderBy.
package wt.query;

import java.io.Serializable;

/** One key of an ORDER BY; nulls come last ascending and first descending. */
public class OrderBy implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ColumnExpression column;
    private final boolean descending;

    public OrderBy(ColumnExpression column, boolean descending) {
        this.column = column;
        this.descending = descending;
    }

    public ColumnExpression getColumn() {
        return column;
    }

    public boolean isDescending() {
        return descending;
    }

    @Override
    public String toString() {
        return column + (descending ? " DESC" : "");
    }
}
