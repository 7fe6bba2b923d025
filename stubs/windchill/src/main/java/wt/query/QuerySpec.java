// Stand-in for the Windchill host class wt.query.QuerySpec.
package wt.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * A query over the stored objects: from-clause classes, selected items, a where clause built from conditions joined
 * with AND/OR and parentheses, ORDER BY, GROUP BY, DISTINCT and a row limit. It is run by the persistence manager.
 */
public class QuerySpec implements Serializable {

    private static final long serialVersionUID = 1L;

    static final String AND = "AND";
    static final String OR = "OR";
    static final String OPEN = "(";
    static final String CLOSE = ")";

    /** One selected item: a from-clause object, a column expression, or the object identifier at a path. */
    static final class Select implements Serializable {
        private static final long serialVersionUID = 1L;
        final int classIndex;
        final ColumnExpression expression;
        final String referencePath;

        Select(int classIndex, ColumnExpression expression, String referencePath) {
            this.classIndex = classIndex;
            this.expression = expression;
            this.referencePath = referencePath;
        }

        @Override
        public String toString() {
            return expression != null ? String.valueOf(expression) : referencePath != null ? "A" + classIndex + "." + referencePath : "A" + classIndex + ".*";
        }
    }

    private final FromClause fromClause = new FromClause();
    final List<Select> selects = new ArrayList<>();
    final List<Object> whereTokens = new ArrayList<>();
    final List<OrderBy> orderBys = new ArrayList<>();
    final List<ColumnExpression> groupBys = new ArrayList<>();
    private boolean distinct;
    private int queryLimit = -1;
    private boolean advancedQueryEnabled;

    public QuerySpec() {
    }

    /** A query whose rows are the objects of the class (and its subclasses). */
    public QuerySpec(Class<?> targetClass) throws QueryException {
        appendClassList(targetClass, true);
    }

    public FromClause getFromClause() {
        return fromClause;
    }

    /** Adds a class to the from clause and returns its index; its objects are part of each row when selected. */
    public int appendClassList(Class<?> targetClass, boolean selectable) throws QueryException {
        if (targetClass == null) {
            throw new QueryException("No class to query");
        }
        int index = fromClause.add(new ClassTableExpression(targetClass));
        if (selectable) {
            selects.add(new Select(index, null, null));
        }
        return index;
    }

    public Class<?> getClassAt(int index) {
        return fromClause.tables().get(index).getTableClass();
    }

    public void setDescendantsIncluded(boolean included, int fromIndex) throws WTPropertyVetoException {
        fromClause.tables().get(fromIndex).setDescendantsIncluded(included);
    }

    public void appendSelect(ColumnExpression expression, boolean selectOnly) {
        addSelect(expression, null);
    }

    public void appendSelect(ColumnExpression expression, int[] fromIndices, boolean selectOnly) {
        addSelect(expression, fromIndices);
    }

    private void addSelect(ColumnExpression expression, int[] fromIndices) {
        bind(expression, fromIndices);
        claim(expression);
        selects.add(new Select(-1, expression, null));
    }

    /** Selects the object identifier found at the path of the from-clause object (rows hold a {@code RawOidHolder}). */
    public void appendSelectReference(String path, int fromIndex, boolean selectOnly) {
        selects.add(new Select(fromIndex, null, path));
    }

    public void appendWhere(WhereExpression expression) throws QueryException {
        appendWhere(expression, (int[]) null);
    }

    public void appendWhere(WhereExpression expression, int[] fromIndices) throws QueryException {
        if (expression == null) {
            throw new QueryException("No condition");
        }
        bind(expression, fromIndices);
        claim(expression);
        whereTokens.add(expression);
    }

    /** Appends the condition with its attributes bound, in order, to the tables of the given aliases. */
    public void appendWhere(WhereExpression expression, TableExpression[] tables, String[] aliases) throws QueryException {
        if (expression == null) {
            throw new QueryException("No condition");
        }
        if (aliases != null) {
            List<RelationalExpression> operands = new ArrayList<>();
            collectOperands(expression, operands);
            for (int i = 0; i < operands.size() && i < aliases.length; i++) {
                operands.get(i).setFromAlias(aliases, i);
            }
        }
        claim(expression);
        whereTokens.add(expression);
    }

    public void appendAnd() {
        whereTokens.add(AND);
    }

    public void appendOr() {
        whereTokens.add(OR);
    }

    public void appendOpenParen() {
        whereTokens.add(OPEN);
    }

    public void appendCloseParen() {
        whereTokens.add(CLOSE);
    }

    public void appendOrderBy(OrderBy orderBy) {
        appendOrderBy(orderBy, null);
    }

    public void appendOrderBy(OrderBy orderBy, int[] fromIndices) {
        bind(orderBy.getColumn(), fromIndices);
        claim(orderBy.getColumn());
        orderBys.add(orderBy);
    }

    public void appendGroupBy(ColumnExpression expression, int[] fromIndices, boolean selectOnly) {
        bind(expression, fromIndices);
        claim(expression);
        groupBys.add(expression);
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) throws WTPropertyVetoException {
        this.distinct = distinct;
    }

    public int getQueryLimit() {
        return queryLimit;
    }

    /** The most rows to return; 0 or less means no limit. */
    public void setQueryLimit(int queryLimit) {
        this.queryLimit = queryLimit;
    }

    public boolean isAdvancedQueryEnabled() {
        return advancedQueryEnabled;
    }

    public void setAdvancedQueryEnabled(boolean advancedQueryEnabled) {
        this.advancedQueryEnabled = advancedQueryEnabled;
    }

    /** Whether the where clause has any condition. */
    public boolean isWhereEmpty() {
        return whereTokens.stream().noneMatch(WhereExpression.class::isInstance);
    }

    // ---- binding of attributes to from-clause tables

    /** Binds the class attributes of the expression, in order of appearance, to the given from indices. */
    static void bind(Object expression, int[] fromIndices) {
        if (fromIndices == null || fromIndices.length == 0) {
            return;
        }
        List<ClassAttribute> attributes = new ArrayList<>();
        collectAttributes(expression, attributes);
        for (int i = 0; i < attributes.size() && i < fromIndices.length; i++) {
            ClassAttribute attribute = attributes.get(i);
            if (attribute.fromAlias == null && attribute.fromIndex < 0) {
                attribute.fromIndex = fromIndices[i];
            }
        }
    }

    private void claim(Object expression) {
        List<ClassAttribute> attributes = new ArrayList<>();
        collectAttributes(expression, attributes);
        for (ClassAttribute attribute : attributes) {
            if (attribute.fromIndex >= 0 && attribute.boundSpec == null) {
                attribute.boundSpec = this;
            }
        }
    }

    private static void collectAttributes(Object expression, List<ClassAttribute> attributes) {
        if (expression instanceof ClassAttribute attribute) {
            attributes.add(attribute);
        } else if (expression instanceof SQLFunction function) {
            for (ColumnExpression argument : function.arguments()) {
                collectAttributes(argument, attributes);
            }
        } else if (expression instanceof SearchCondition condition) {
            collectAttributes(condition.getLeftHandSide(), attributes);
            collectAttributes(condition.getRightHandSide(), attributes);
        } else if (expression instanceof CompositeWhereExpression composite) {
            for (WhereExpression child : composite.expressions()) {
                collectAttributes(child, attributes);
            }
        }
    }

    private static void collectOperands(Object expression, List<RelationalExpression> operands) {
        if (expression instanceof SearchCondition condition) {
            operands.add(condition.getLeftHandSide());
            if (condition.getRightHandSide() instanceof ClassAttribute || condition.getRightHandSide() instanceof TableColumn) {
                operands.add(condition.getRightHandSide());
            }
        } else if (expression instanceof CompositeWhereExpression composite) {
            for (WhereExpression child : composite.expressions()) {
                collectOperands(child, operands);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (distinct) {
            sql.append("DISTINCT ");
        }
        sql.append(selects.stream().map(String::valueOf).collect(Collectors.joining(", ")));
        sql.append(" FROM ");
        List<String> tables = new ArrayList<>();
        for (int i = 0; i < fromClause.getCount(); i++) {
            tables.add(fromClause.getTableExpressionAt(i) + " " + fromClause.getAliasAt(i));
        }
        sql.append(String.join(", ", tables));
        if (!whereTokens.isEmpty()) {
            sql.append(" WHERE ").append(whereTokens.stream().map(String::valueOf).collect(Collectors.joining(" ")));
        }
        if (!groupBys.isEmpty()) {
            sql.append(" GROUP BY ").append(groupBys.stream().map(String::valueOf).collect(Collectors.joining(", ")));
        }
        if (!orderBys.isEmpty()) {
            sql.append(" ORDER BY ").append(orderBys.stream().map(String::valueOf).collect(Collectors.joining(", ")));
        }
        if (queryLimit > 0) {
            sql.append(" LIMIT ").append(queryLimit);
        }
        return sql.toString();
    }

    /** Thrown for a query that cannot be evaluated. */
    static QueryException invalid(String message) {
        return new QueryException(message);
    }

    static WTException wrap(Exception e) {
        return e instanceof WTException w ? w : new QueryException(e, e.getMessage());
    }
}
