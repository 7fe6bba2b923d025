// Stand-in for the Windchill host class wt.query.CompositeWhereExpression.
package wt.query;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Conditions joined by one logical operator (AND unless told otherwise). */
public class CompositeWhereExpression implements WhereExpression {

    private static final long serialVersionUID = 1L;

    private final LogicalOperator operator;
    private final List<WhereExpression> expressions = new ArrayList<>();

    public CompositeWhereExpression() {
        this(LogicalOperator.AND);
    }

    public CompositeWhereExpression(LogicalOperator operator) {
        this.operator = operator == null ? LogicalOperator.AND : operator;
    }

    public void append(WhereExpression expression) {
        expressions.add(expression);
    }

    /** Appends the expression, binding its attributes to the given from-clause indices in order. */
    public void append(WhereExpression expression, int[] fromIndices) {
        QuerySpec.bind(expression, fromIndices);
        expressions.add(expression);
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    public int getSize() {
        return expressions.size();
    }

    List<WhereExpression> expressions() {
        return expressions;
    }

    @Override
    public String toString() {
        return expressions.stream().map(String::valueOf).collect(Collectors.joining(" " + operator + " ", "(", ")"));
    }
}
