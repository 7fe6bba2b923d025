// Stand-in for the Windchill host class wt.query.SubSelectExpression.
package wt.query;

/** A sub-query whose first selected column gives the values of an IN list. */
public class SubSelectExpression implements ColumnExpression {

    private static final long serialVersionUID = 1L;

    private final QuerySpec subSelect;

    public SubSelectExpression(QuerySpec subSelect) {
        this.subSelect = subSelect;
    }

    public QuerySpec getSubSelect() {
        return subSelect;
    }

    @Override
    public String toString() {
        return "(" + subSelect + ")";
    }
}
