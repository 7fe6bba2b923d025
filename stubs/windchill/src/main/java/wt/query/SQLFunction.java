// Stand-in for the Windchill host class wt.query.SQLFunction.
package wt.query;

import java.util.Arrays;
import java.util.stream.Collectors;

/** An SQL function of column expressions: CONCAT, SUBSTR, LENGTH, UPPER, LOWER and the aggregates COUNT, MIN, MAX, SUM. */
public class SQLFunction implements ColumnExpression {

    private static final long serialVersionUID = 1L;

    public static final String CONCAT = "CONCAT";
    public static final String SUB_STRING = "SUBSTR";
    public static final String LENGTH = "LENGTH";
    public static final String UPPER = "UPPER";
    public static final String LOWER = "LOWER";
    public static final String COUNT = "COUNT";
    public static final String MINIMUM = "MIN";
    public static final String MAXIMUM = "MAX";
    public static final String SUM = "SUM";

    private final String name;
    private final ColumnExpression[] arguments;

    protected SQLFunction(String name, ColumnExpression[] arguments) {
        this.name = name.toUpperCase();
        this.arguments = arguments.clone();
    }

    public static SQLFunction newSQLFunction(String name, ColumnExpression argument) {
        return new SQLFunction(name, new ColumnExpression[] { argument });
    }

    public static SQLFunction newSQLFunction(String name, ColumnExpression[] arguments) {
        return new SQLFunction(name, arguments);
    }

    public static SQLFunction newSQLFunction(String name) {
        return new SQLFunction(name, new ColumnExpression[0]);
    }

    public String getName() {
        return name;
    }

    ColumnExpression[] arguments() {
        return arguments;
    }

    boolean isAggregate() {
        return COUNT.equals(name) || MINIMUM.equals(name) || MAXIMUM.equals(name) || SUM.equals(name);
    }

    @Override
    public void setFromAlias(String[] aliases, int index) {
        for (ColumnExpression argument : arguments) {
            argument.setFromAlias(aliases, index);
        }
    }

    @Override
    public String toString() {
        return name + Arrays.stream(arguments).map(String::valueOf).collect(Collectors.joining(",", "(", ")"));
    }
}
