// Stand-in for the Windchill host class wt.query.ArrayExpression.
package wt.query;

import java.util.Arrays;

/** A list of constant values, the right side of IN. */
public class ArrayExpression implements RelationalExpression {

    private static final long serialVersionUID = 1L;

    private final Object[] values;

    public ArrayExpression(Object[] values) {
        this.values = values == null ? new Object[0] : values.clone();
    }

    public Object[] getValues() {
        return values.clone();
    }

    @Override
    public String toString() {
        return Arrays.toString(values).replace('[', '(').replace(']', ')');
    }
}
