// Not a host class: evaluates a QuerySpec over the objects of the stand-in's in-memory store.
package wt.query;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;

import wt.fc.EnumeratedType;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.WTReference;
import wt.pds.RawOidHolder;
import wt.pom.InMemoryDatastore;
import wt.util.WTException;

/**
 * Runs queries as a database would: the rows of the from-clause tables are joined (nested loops, dropping a
 * partial row as soon as a condition on its bound tables fails), filtered by the where clause, grouped, ordered,
 * projected on the selected items and made distinct. Attribute columns are read from the objects; numbers come out
 * as {@link BigDecimal} and enumerated values as their internal text, as database columns would.
 */
public final class QueryEngine {

    /** The tables bound while evaluating one query, with the enclosing query's tables for correlated sub-queries. */
    private static final class Scope {
        final QuerySpec spec;
        final Persistable[] bound;
        final Scope outer;

        Scope(QuerySpec spec, Scope outer) {
            this.spec = spec;
            this.bound = new Persistable[spec.getFromClause().getCount()];
            this.outer = outer;
        }
    }

    /** A table of the current query not yet bound: the condition cannot be decided yet. */
    private static final class Unbound extends RuntimeException {
        private static final long serialVersionUID = 1L;
        static final Unbound INSTANCE = new Unbound();

        private Unbound() {
            super(null, null, false, false);
        }
    }

    private QueryEngine() {
    }

    /** All rows of the query (no limit applied); each row holds the selected items in order. */
    public static List<Object[]> execute(QuerySpec spec) throws WTException {
        return execute(spec, null);
    }

    /** Whether the object, standing for the only table of a query on its class, satisfies the condition. */
    public static boolean matches(WhereExpression where, Class<?> table, Persistable object) throws WTException {
        QuerySpec spec = new QuerySpec();
        spec.appendClassList(table, true);
        Scope scope = new Scope(spec, null);
        scope.bound[0] = object;
        return where == null || Boolean.TRUE.equals(test(where, scope, true));
    }

    /** The value of the expression for the object, standing for the only table of a query on its class. */
    public static Object evaluate(ColumnExpression expression, Class<?> table, Persistable object) throws WTException {
        QuerySpec spec = new QuerySpec();
        spec.appendClassList(table, true);
        Scope scope = new Scope(spec, null);
        scope.bound[0] = object;
        return value(expression, scope, true);
    }

    private static List<Object[]> execute(QuerySpec spec, Scope outer) throws WTException {
        List<ClassTableExpression> tables = spec.getFromClause().tables();
        if (tables.isEmpty()) {
            throw QuerySpec.invalid("The query has no class: " + spec);
        }
        List<List<Persistable>> candidates = new ArrayList<>();
        for (ClassTableExpression table : tables) {
            candidates.add(InMemoryDatastore.getInstance().extent(table.getTableClass(), table.isDescendantsIncluded()));
        }
        Node where = parse(spec.whereTokens);
        Scope scope = new Scope(spec, outer);
        List<Persistable[]> matches = new ArrayList<>();
        join(0, candidates, where, scope, matches);

        List<Object[]> bindings = new ArrayList<>();
        boolean grouped = !spec.groupBys.isEmpty() || spec.selects.stream().anyMatch(s -> isAggregate(s.expression));
        List<Object[]> rows = new ArrayList<>();
        List<List<Persistable[]>> groups = new ArrayList<>();
        if (grouped) {
            Map<List<Object>, List<Persistable[]>> byKey = new LinkedHashMap<>();
            for (Persistable[] match : matches) {
                List<Object> key = new ArrayList<>();
                for (ColumnExpression groupBy : spec.groupBys) {
                    key.add(columnValue(value(groupBy, bind(scope, match), true)));
                }
                byKey.computeIfAbsent(key, k -> new ArrayList<>()).add(match);
            }
            if (byKey.isEmpty() && spec.groupBys.isEmpty()) {
                byKey.put(List.of(), new ArrayList<>());
            }
            groups.addAll(byKey.values());
            for (List<Persistable[]> group : groups) {
                rows.add(project(spec, scope, group));
                bindings.add(group.isEmpty() ? new Persistable[tables.size()] : group.get(0));
            }
        } else {
            for (Persistable[] match : matches) {
                rows.add(project(spec, scope, List.<Persistable[]>of(match)));
                bindings.add(match);
            }
        }

        if (!spec.orderBys.isEmpty()) {
            List<Integer> order = new ArrayList<>();
            List<Object[]> keys = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                order.add(i);
                Scope rowScope = bind(scope, (Persistable[]) bindings.get(i));
                Object[] key = new Object[spec.orderBys.size()];
                for (int k = 0; k < key.length; k++) {
                    ColumnExpression column = spec.orderBys.get(k).getColumn();
                    key[k] = grouped && isAggregate(column) ? aggregate((SQLFunction) column, scope, groups.get(i))
                            : value(column, rowScope, true);
                }
                keys.add(key);
            }
            order.sort(orderComparator(spec.orderBys, keys));
            List<Object[]> sorted = new ArrayList<>();
            for (int index : order) {
                sorted.add(rows.get(index));
            }
            rows = sorted;
        }

        if (spec.isDistinct()) {
            Set<List<Object>> seen = new LinkedHashSet<>();
            List<Object[]> distinct = new ArrayList<>();
            for (Object[] row : rows) {
                if (seen.add(Arrays.asList(row))) {
                    distinct.add(row);
                }
            }
            rows = distinct;
        }
        return rows;
    }

    private static Comparator<Integer> orderComparator(List<OrderBy> orderBys, List<Object[]> keys) {
        return (a, b) -> {
            for (int k = 0; k < orderBys.size(); k++) {
                Object x = keys.get(a)[k];
                Object y = keys.get(b)[k];
                boolean descending = orderBys.get(k).isDescending();
                int result;
                if (x == null || y == null) {
                    // nulls are the largest values: last ascending, first descending
                    result = x == null ? (y == null ? 0 : 1) : -1;
                } else {
                    result = compare(x, y, true);
                }
                if (result != 0) {
                    return descending ? -result : result;
                }
            }
            return 0;
        };
    }

    private static Scope bind(Scope template, Persistable[] match) {
        Scope scope = new Scope(template.spec, template.outer);
        System.arraycopy(match, 0, scope.bound, 0, match.length);
        return scope;
    }

    private static void join(int index, List<List<Persistable>> candidates, Node where, Scope scope, List<Persistable[]> matches)
            throws WTException {
        if (index == candidates.size()) {
            if (where == null || Boolean.TRUE.equals(where.test(scope, true))) {
                matches.add(scope.bound.clone());
            }
            return;
        }
        for (Persistable candidate : candidates.get(index)) {
            scope.bound[index] = candidate;
            boolean last = index == candidates.size() - 1;
            if (!last && where != null && Boolean.FALSE.equals(where.test(scope, false))) {
                continue;
            }
            join(index + 1, candidates, where, scope, matches);
        }
        scope.bound[index] = null;
    }

    private static Object[] project(QuerySpec spec, Scope scope, List<Persistable[]> group) throws WTException {
        boolean allObjects = spec.selects.stream().allMatch(s -> s.expression == null && s.referencePath == null);
        Object[] row = allObjects ? new Persistable[spec.selects.size()] : new Object[spec.selects.size()];
        Persistable[] first = group.isEmpty() ? null : group.get(0);
        Scope rowScope = first == null ? null : bind(scope, first);
        for (int i = 0; i < row.length; i++) {
            QuerySpec.Select select = spec.selects.get(i);
            if (isAggregate(select.expression)) {
                row[i] = columnValue(aggregate((SQLFunction) select.expression, scope, group));
            } else if (rowScope == null) {
                row[i] = null;
            } else if (select.expression != null) {
                row[i] = columnValue(value(select.expression, rowScope, true));
            } else if (select.referencePath != null) {
                Object key = AttributePath.get(rowScope.bound[select.classIndex], select.referencePath);
                if (key instanceof WTReference reference) {
                    key = reference.getKey();
                }
                row[i] = key instanceof ObjectIdentifier oid ? new RawOidHolder(oid.getClassname(), BigDecimal.valueOf(oid.getId())) : key;
            } else {
                row[i] = rowScope.bound[select.classIndex];
            }
        }
        return row;
    }

    private static boolean isAggregate(ColumnExpression expression) {
        return expression instanceof SQLFunction function && function.isAggregate();
    }

    private static Object aggregate(SQLFunction function, Scope scope, List<Persistable[]> group) throws WTException {
        List<Object> values = new ArrayList<>();
        for (Persistable[] member : group) {
            Object value = function.arguments().length == 0 ? Boolean.TRUE
                    : value(function.arguments()[0], bind(scope, member), true);
            if (value != null) {
                values.add(value);
            }
        }
        switch (function.getName()) {
            case SQLFunction.COUNT:
                return BigDecimal.valueOf(values.size());
            case SQLFunction.SUM:
                BigDecimal sum = BigDecimal.ZERO;
                for (Object value : values) {
                    sum = sum.add(number(value));
                }
                return values.isEmpty() ? null : sum;
            case SQLFunction.MINIMUM:
                return values.stream().min((a, b) -> compare(a, b, true)).orElse(null);
            default:
                return values.stream().max((a, b) -> compare(a, b, true)).orElse(null);
        }
    }

    // ---- values

    /** A selected value as a database column gives it. */
    public static Object columnValue(Object value) {
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte
                || value instanceof java.math.BigInteger) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Double || value instanceof Float) {
            return BigDecimal.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof EnumeratedType || value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Date date && !(value instanceof Timestamp)) {
            return new Timestamp(date.getTime());
        }
        return value;
    }

    private static Object value(RelationalExpression expression, Scope scope, boolean complete) throws WTException {
        if (expression == null) {
            return null;
        }
        if (expression instanceof ConstantExpression constant) {
            return constant.getValue();
        }
        if (expression instanceof KeywordExpression keyword) {
            return keyword.value();
        }
        if (expression instanceof ClassAttribute attribute) {
            return attribute(attribute, scope);
        }
        if (expression instanceof TableColumn column) {
            return AttributePath.column(alias(column.getTableAlias(), scope), column.getColumnName());
        }
        if (expression instanceof SQLFunction function) {
            return function(function, scope, complete);
        }
        if (expression instanceof ArrayExpression array) {
            return Arrays.asList(array.getValues());
        }
        if (expression instanceof SubSelectExpression sub) {
            List<Object> values = new ArrayList<>();
            for (Object[] row : execute(sub.getSubSelect(), scope)) {
                values.add(row.length == 0 ? null : row[0]);
            }
            return values;
        }
        throw QuerySpec.invalid("Unsupported expression " + expression.getClass().getName());
    }

    private static Object function(SQLFunction function, Scope scope, boolean complete) throws WTException {
        ColumnExpression[] arguments = function.arguments();
        Object[] values = new Object[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            values[i] = value(arguments[i], scope, complete);
        }
        switch (function.getName()) {
            case SQLFunction.LENGTH:
                return values[0] == null ? null : BigDecimal.valueOf(text(values[0]).length());
            case SQLFunction.UPPER:
                return values[0] == null ? null : text(values[0]).toUpperCase(Locale.ROOT);
            case SQLFunction.LOWER:
                return values[0] == null ? null : text(values[0]).toLowerCase(Locale.ROOT);
            case SQLFunction.CONCAT: {
                StringBuilder result = new StringBuilder();
                for (Object value : values) {
                    result.append(value == null ? "" : text(value));
                }
                return result.toString();
            }
            case SQLFunction.SUB_STRING: {
                if (values[0] == null || values.length < 2 || values[1] == null) {
                    return null;
                }
                String source = text(values[0]);
                int start = number(values[1]).intValue();
                int begin = start > 0 ? start - 1 : start < 0 ? Math.max(0, source.length() + start) : 0;
                if (begin >= source.length()) {
                    return null;
                }
                int end = source.length();
                if (values.length > 2 && values[2] != null) {
                    end = (int) Math.min((long) source.length(), (long) begin + number(values[2]).longValue());
                }
                return end <= begin ? null : source.substring(begin, end);
            }
            default:
                throw QuerySpec.invalid("Unsupported function " + function.getName());
        }
    }

    private static Object attribute(ClassAttribute attribute, Scope scope) throws WTException {
        Persistable target;
        if (attribute.fromAlias != null) {
            target = alias(attribute.fromAlias, scope);
        } else if (attribute.fromIndex >= 0) {
            Scope owner = scope;
            if (attribute.boundSpec != null) {
                for (Scope s = scope; s != null; s = s.outer) {
                    if (s.spec == attribute.boundSpec) {
                        owner = s;
                        break;
                    }
                }
            }
            target = slot(owner, attribute.fromIndex);
        } else {
            target = null;
            boolean found = false;
            for (Scope s = scope; s != null && !found; s = s.outer) {
                int index = tableOf(s.spec, attribute.getTargetClass());
                if (index >= 0) {
                    target = slot(s, index);
                    found = true;
                }
            }
            if (!found) {
                throw QuerySpec.invalid("No table of the query holds " + attribute);
            }
        }
        return AttributePath.get(target, pathOn(attribute));
    }

    private static Persistable slot(Scope scope, int index) throws QueryException {
        if (index >= scope.bound.length) {
            throw QuerySpec.invalid("No table at index " + index + " in " + scope.spec);
        }
        Persistable object = scope.bound[index];
        if (object == null) {
            throw Unbound.INSTANCE;
        }
        return object;
    }

    private static Persistable alias(String alias, Scope scope) throws QueryException {
        for (Scope s = scope; s != null; s = s.outer) {
            int index = s.spec.getFromClause().indexOfAlias(alias);
            if (index >= 0) {
                return slot(s, index);
            }
        }
        throw QuerySpec.invalid("Unknown table alias " + alias);
    }

    /** The first table of the query holding the class's objects (or, for a link class, the table the link is kept in). */
    private static int tableOf(QuerySpec spec, Class<?> type) {
        List<ClassTableExpression> tables = spec.getFromClause().tables();
        for (int i = 0; i < tables.size(); i++) {
            Class<?> table = tables.get(i).getTableClass();
            if (type.isAssignableFrom(table) || table.isAssignableFrom(type)) {
                return i;
            }
        }
        GenAsBinaryLink link = type.getAnnotation(GenAsBinaryLink.class);
        if (link != null) {
            String tableName = link.tableProperties().tableName();
            for (int i = 0; i < tables.size(); i++) {
                Class<?> table = tables.get(i).getTableClass();
                if (table.getSimpleName().equals(tableName) || table.getName().equals(tableName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The attribute path on the stored object. A link class kept in its role-A table names its roles
     * "roleAObjectRef" (the row itself) and "roleBObjectRef" (the reference column of role B).
     */
    private static String pathOn(ClassAttribute attribute) {
        String path = attribute.getAttribute();
        GenAsBinaryLink link = attribute.getTargetClass().getAnnotation(GenAsBinaryLink.class);
        if (link == null || !(path.startsWith("roleAObjectRef") || path.startsWith("roleBObjectRef"))) {
            return path;
        }
        boolean roleA = path.startsWith("roleAObjectRef");
        String rest = path.substring("roleAObjectRef".length());
        boolean ownRole = roleA == link.myRoleIsRoleA();
        if (ownRole) {
            return "thePersistInfo.theObjectIdentifier" + (rest.startsWith(".key") ? rest.substring(4) : rest);
        }
        String otherRole = roleA ? link.roleA().name() : link.roleB().name();
        return otherRole + "Reference" + rest;
    }

    // ---- conditions

    /** TRUE, FALSE, or null when not decidable yet (a table is not bound, or a sub-query waits for all tables). */
    private static Boolean test(WhereExpression expression, Scope scope, boolean complete) throws WTException {
        if (expression instanceof SearchCondition condition) {
            try {
                return condition(condition, scope, complete);
            } catch (Unbound e) {
                return null;
            }
        }
        if (expression instanceof CompositeWhereExpression composite) {
            boolean or = composite.getOperator() == LogicalOperator.OR;
            List<Boolean> results = new ArrayList<>();
            for (WhereExpression child : composite.expressions()) {
                results.add(test(child, scope, complete));
            }
            return or ? or(results) : and(results);
        }
        if (expression instanceof ExistsExpression exists) {
            if (!complete) {
                return null;
            }
            try {
                return !execute(exists.getSubSelect(), scope).isEmpty();
            } catch (Unbound e) {
                return null;
            }
        }
        throw QuerySpec.invalid("Unsupported condition " + expression.getClass().getName());
    }

    private static Boolean and(List<Boolean> results) {
        boolean unknown = false;
        for (Boolean result : results) {
            if (Boolean.FALSE.equals(result)) {
                return false;
            }
            unknown |= result == null;
        }
        return unknown ? null : Boolean.TRUE;
    }

    private static Boolean or(List<Boolean> results) {
        boolean unknown = false;
        for (Boolean result : results) {
            if (Boolean.TRUE.equals(result)) {
                return true;
            }
            unknown |= result == null;
        }
        return unknown ? null : Boolean.FALSE;
    }

    private static Boolean condition(SearchCondition condition, Scope scope, boolean complete) throws WTException {
        String operator = condition.getOperator();
        RelationalExpression right = condition.getRightHandSide();
        if (!complete && (right instanceof SubSelectExpression || condition.getLeftHandSide() instanceof SubSelectExpression)) {
            return null;
        }
        Object left = value(condition.getLeftHandSide(), scope, complete);
        switch (operator) {
            case SearchCondition.IS_NULL:
                return left == null;
            case SearchCondition.NOT_NULL:
                return left != null;
            case SearchCondition.IS_TRUE:
                return left != null && truth(left);
            case SearchCondition.IS_FALSE:
                return left != null && !truth(left);
            default:
                break;
        }
        Object other = value(right, scope, complete);
        boolean caseSensitive = condition.isCaseSensitive();
        switch (operator) {
            case SearchCondition.IN:
            case SearchCondition.NOT_IN: {
                if (left == null) {
                    return false;
                }
                List<?> values = other instanceof List<?> list ? list : Arrays.asList(other);
                boolean found = false;
                boolean sawNull = false;
                for (Object value : values) {
                    if (value == null) {
                        sawNull = true;
                    } else if (compare(left, value, caseSensitive) == 0) {
                        found = true;
                        break;
                    }
                }
                return SearchCondition.IN.equals(operator) ? found : !found && !sawNull;
            }
            case SearchCondition.LIKE:
            case SearchCondition.NOT_LIKE: {
                if (left == null || other == null) {
                    return false;
                }
                boolean like = like(text(left), text(other), caseSensitive);
                return SearchCondition.LIKE.equals(operator) ? like : !like;
            }
            default:
                break;
        }
        if (left == null || other == null) {
            return false;
        }
        int result = compare(left, other, caseSensitive);
        switch (operator) {
            case SearchCondition.EQUAL:
                return result == 0;
            case SearchCondition.NOT_EQUAL:
            case "!=":
                return result != 0;
            case SearchCondition.LESS_THAN:
                return result < 0;
            case SearchCondition.LESS_THAN_OR_EQUAL:
                return result <= 0;
            case SearchCondition.GREATER_THAN:
                return result > 0;
            case SearchCondition.GREATER_THAN_OR_EQUAL:
                return result >= 0;
            default:
                throw QuerySpec.invalid("Unsupported operator " + operator);
        }
    }

    /**
     * Only % and _ act as wildcards, and no escape character is supported, so a literal % or _ in
     * the pattern cannot be matched, unlike SQL LIKE with an ESCAPE clause. Every other character,
     * backslash included, matches only itself, and DOTALL lets a wildcard span line breaks.
     */
    private static boolean like(String text, String pattern, boolean caseSensitive) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        int flags = Pattern.DOTALL | (caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        return Pattern.compile(regex.toString(), flags).matcher(text).matches();
    }

    private static boolean truth(Object value) {
        if (value instanceof Boolean b) {
            return b;
        }
        if (value instanceof Number n) {
            return n.doubleValue() != 0;
        }
        String text = text(value).trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text) || "Y".equalsIgnoreCase(text);
    }

    private static Object normalize(Object value) {
        if (value instanceof WTReference reference) {
            ObjectIdentifier key = (ObjectIdentifier) reference.getKey();
            return key == null ? null : key.getId();
        }
        if (value instanceof ObjectIdentifier oid) {
            return oid.getId();
        }
        if (value instanceof EnumeratedType || value instanceof Character || value instanceof Enum<?>) {
            return value.toString();
        }
        return value;
    }

    /** Compares two non-null values as a database compares column values. */
    static int compare(Object a, Object b, boolean caseSensitive) {
        Object x = normalize(a);
        Object y = normalize(b);
        if (x == null || y == null) {
            return x == null ? (y == null ? 0 : 1) : -1;
        }
        if (x instanceof Boolean || y instanceof Boolean) {
            return Boolean.compare(truth(x), truth(y));
        }
        if (x instanceof Number || y instanceof Number) {
            BigDecimal m = decimal(x);
            BigDecimal n = decimal(y);
            if (m != null && n != null) {
                return m.compareTo(n);
            }
        }
        if (x instanceof Date d1 && y instanceof Date d2) {
            if (d1 instanceof Timestamp t1 && d2 instanceof Timestamp t2) {
                return t1.compareTo(t2);
            }
            return Long.compare(d1.getTime(), d2.getTime());
        }
        // Text is compared in Java's UTF-16 order, or in its case-folding order when the
        // comparison is case-insensitive, not by a database collation. Sorts and range tests on
        // mixed-case or accented text can therefore come out differently from a database's.
        String s = text(x);
        String t = text(y);
        return caseSensitive ? s.compareTo(t) : s.compareToIgnoreCase(t);
    }

    private static BigDecimal decimal(Object value) {
        if (value instanceof BigDecimal d) {
            return d;
        }
        if (value instanceof Number n) {
            return new BigDecimal(n.toString());
        }
        try {
            return new BigDecimal(text(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static BigDecimal number(Object value) throws QueryException {
        BigDecimal decimal = decimal(normalize(value));
        if (decimal == null) {
            throw QuerySpec.invalid("Not a number: " + value);
        }
        return decimal;
    }

    private static String text(Object value) {
        return String.valueOf(normalize(value));
    }

    // ---- the where clause of a QuerySpec: conditions, AND, OR and parentheses

    private interface Node {
        Boolean test(Scope scope, boolean complete) throws WTException;
    }

    private static Node parse(List<Object> tokens) throws QueryException {
        if (tokens.stream().noneMatch(WhereExpression.class::isInstance)) {
            return null;
        }
        int[] position = { 0 };
        Node node = parseOr(tokens, position);
        return node;
    }

    private static Node parseOr(List<Object> tokens, int[] position) throws QueryException {
        List<Node> terms = new ArrayList<>();
        Node first = parseAnd(tokens, position);
        if (first != null) {
            terms.add(first);
        }
        while (position[0] < tokens.size() && QuerySpec.OR.equals(tokens.get(position[0]))) {
            position[0]++;
            Node next = parseAnd(tokens, position);
            if (next != null) {
                terms.add(next);
            }
        }
        if (terms.isEmpty()) {
            return null;
        }
        return terms.size() == 1 ? terms.get(0) : (scope, complete) -> {
            List<Boolean> results = new ArrayList<>();
            for (Node term : terms) {
                results.add(term.test(scope, complete));
            }
            return or(results);
        };
    }

    private static Node parseAnd(List<Object> tokens, int[] position) throws QueryException {
        List<Node> factors = new ArrayList<>();
        while (position[0] < tokens.size()) {
            Object token = tokens.get(position[0]);
            if (QuerySpec.OR.equals(token) || QuerySpec.CLOSE.equals(token)) {
                break;
            }
            position[0]++;
            if (QuerySpec.AND.equals(token)) {
                continue;
            }
            if (QuerySpec.OPEN.equals(token)) {
                Node inner = parseOr(tokens, position);
                if (position[0] < tokens.size() && QuerySpec.CLOSE.equals(tokens.get(position[0]))) {
                    position[0]++;
                } else {
                    throw QuerySpec.invalid("Unbalanced parentheses in the where clause");
                }
                if (inner != null) {
                    factors.add(inner);
                }
            } else {
                WhereExpression expression = (WhereExpression) token;
                factors.add((scope, complete) -> test(expression, scope, complete));
            }
        }
        if (factors.isEmpty()) {
            return null;
        }
        return factors.size() == 1 ? factors.get(0) : (scope, complete) -> {
            List<Boolean> results = new ArrayList<>();
            for (Node factor : factors) {
                results.add(factor.test(scope, complete));
            }
            return and(results);
        };
    }
}
