// Stand-in for the Windchill host class wt.query.SearchCondition.
package wt.query;

/**
 * A comparison: left operand, operator, right operand (a constant, a list, another attribute or a sub-query).
 * Unary operators (IS NULL, IS NOT NULL, TRUE, FALSE) have no right operand.
 */
public class SearchCondition implements WhereExpression {

    private static final long serialVersionUID = 1L;

    public static final String EQUAL = "=";
    public static final String NOT_EQUAL = "<>";
    public static final String LESS_THAN = "<";
    public static final String LESS_THAN_OR_EQUAL = "<=";
    public static final String GREATER_THAN = ">";
    public static final String GREATER_THAN_OR_EQUAL = ">=";
    public static final String LIKE = "LIKE";
    public static final String NOT_LIKE = "NOT LIKE";
    public static final String IN = "IN";
    public static final String NOT_IN = "NOT IN";
    public static final String IS_NULL = "IS NULL";
    public static final String NOT_NULL = "IS NOT NULL";
    public static final String IS_TRUE = "TRUE";
    public static final String IS_FALSE = "FALSE";

    private final ColumnExpression left;
    private final String operator;
    private final RelationalExpression right;
    private final boolean caseSensitive;

    public SearchCondition(ColumnExpression left, String operator, RelationalExpression right) {
        this(left, operator, right, true);
    }

    public SearchCondition(ColumnExpression left, String operator) {
        this(left, operator, null, true);
    }

    public SearchCondition(Class<?> targetClass, String attribute, String operator, Object value) {
        this(targetClass, attribute, operator, value, true);
    }

    public SearchCondition(Class<?> targetClass, String attribute, String operator, Object value, boolean caseSensitive) {
        // This stub builds the attribute without checking that the class has an attribute of that
        // name and declares no exception; Windchill's constructor checks the name against the
        // class and throws QueryException when it is not one of its attributes.
        this(new ClassAttribute(targetClass, attribute), operator,
                value instanceof RelationalExpression r ? r : new ConstantExpression(value), caseSensitive);
    }

    public SearchCondition(Class<?> targetClass, String attribute, String operator) {
        this(new ClassAttribute(targetClass, attribute), operator, null, true);
    }

    /** Join condition: {@code leftClass.leftAttribute = rightClass.rightAttribute}. */
    public SearchCondition(Class<?> leftClass, String leftAttribute, Class<?> rightClass, String rightAttribute) {
        this(new ClassAttribute(leftClass, leftAttribute), EQUAL, new ClassAttribute(rightClass, rightAttribute), true);
    }

    private SearchCondition(ColumnExpression left, String operator, RelationalExpression right, boolean caseSensitive) {
        if (left == null || operator == null) {
            throw new IllegalArgumentException("A search condition needs an operand and an operator");
        }
        this.left = left;
        this.operator = operator.trim().toUpperCase();
        this.right = right;
        this.caseSensitive = caseSensitive;
    }

    public ColumnExpression getLeftHandSide() {
        return left;
    }

    public RelationalExpression getRightHandSide() {
        return right;
    }

    public String getOperator() {
        return operator;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /** Binds the left operand to {@code aliases[index]} and, for a join, the right one to {@code aliases[index + 1]}. */
    public void setAliases(String[] aliases, int index) {
        left.setFromAlias(aliases, index);
        if (right instanceof ClassAttribute || right instanceof TableColumn) {
            right.setFromAlias(aliases, index + 1);
        }
    }

    @Override
    public String toString() {
        return left + " " + operator + (right == null ? "" : " " + right);
    }
}
