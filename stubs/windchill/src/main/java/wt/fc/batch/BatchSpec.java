// Stand-in for the Windchill host class wt.fc.batch.BatchSpec.
package wt.fc.batch;

import java.util.ArrayList;
import java.util.List;

import wt.query.ClassTableExpression;
import wt.query.CompositeWhereExpression;
import wt.query.LogicalOperator;
import wt.query.QueryException;
import wt.query.WhereExpression;
import wt.util.WTPropertyVetoException;

/** A statement run on all rows of one table that satisfy its where clause, without events. */
public abstract class BatchSpec {

    private ClassTableExpression target;
    private final List<WhereExpression> conditions = new ArrayList<>();
    private final List<LogicalOperator> operators = new ArrayList<>();

    public void setTarget(ClassTableExpression target) throws WTPropertyVetoException {
        this.target = target;
    }

    public ClassTableExpression getTarget() {
        return target;
    }

    /** Adds a condition, joined to the ones before by AND. */
    public void appendWhere(WhereExpression where, int[] fromIndices) throws QueryException {
        append(where, LogicalOperator.AND);
    }

    /** Adds a condition, joined to the ones before by the given {@link LogicalOperator} (AND when null). */
    public void appendWhere(WhereExpression where, Object logicalOperator) throws QueryException {
        append(where, logicalOperator instanceof LogicalOperator operator ? operator : LogicalOperator.AND);
    }

    private void append(WhereExpression where, LogicalOperator operator) throws QueryException {
        if (where == null) {
            throw new QueryException("No condition");
        }
        conditions.add(where);
        operators.add(operator);
    }

    /** The where clause (null when there is no condition: every row). */
    public WhereExpression getWhere() {
        if (conditions.isEmpty()) {
            return null;
        }
        WhereExpression result = conditions.get(0);
        for (int i = 1; i < conditions.size(); i++) {
            CompositeWhereExpression joined = new CompositeWhereExpression(operators.get(i));
            joined.append(result);
            joined.append(conditions.get(i));
            result = joined;
        }
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + target + (conditions.isEmpty() ? "" : " WHERE " + getWhere());
    }
}
