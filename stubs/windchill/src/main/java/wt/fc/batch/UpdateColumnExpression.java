// Stand-in for the Windchill host class wt.fc.batch.UpdateColumnExpression.
package wt.fc.batch;

import java.io.Serializable;

import wt.query.ClassAttribute;
import wt.query.ColumnExpression;

/** {@code column = value} in an update; the value may use the row's own columns. */
public class UpdateColumnExpression implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ClassAttribute column;
    private final ColumnExpression value;

    public UpdateColumnExpression(ClassAttribute column, ColumnExpression value) {
        this.column = column;
        this.value = value;
    }

    public ClassAttribute getColumn() {
        return column;
    }

    public ColumnExpression getValue() {
        return value;
    }

    @Override
    public String toString() {
        return column + " = " + value;
    }
}
