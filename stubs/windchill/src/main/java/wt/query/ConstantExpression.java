// Stand-in for the Windchill host class wt.query.ConstantExpression.
package wt.query;

/** A constant value. */
public class ConstantExpression implements ColumnExpression {

    private static final long serialVersionUID = 1L;

    private final Object value;

    public ConstantExpression(Object value) {
        this.value = value;
    }

    public static ConstantExpression newExpression(Object value) {
        return new ConstantExpression(value);
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value instanceof String ? "'" + value + "'" : String.valueOf(value);
    }
}
