// Stand-in for the Windchill host class wt.query.ExistsExpression.
package wt.query;

/** EXISTS (sub-query): true when the sub-query, which may refer to the outer tables by alias, has a row. */
public class ExistsExpression implements WhereExpression {

    private static final long serialVersionUID = 1L;

    private final QuerySpec subSelect;

    public ExistsExpression(QuerySpec subSelect) {
        this.subSelect = subSelect;
    }

    public QuerySpec getSubSelect() {
        return subSelect;
    }

    @Override
    public String toString() {
        return "EXISTS (" + subSelect + ")";
    }
}
