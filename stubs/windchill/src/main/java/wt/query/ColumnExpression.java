// Stand-in for the Windchill host class wt.query.ColumnExpression.
package wt.query;

/** A value computed for a row: an attribute, a column, a constant or a function of those. */
public interface ColumnExpression extends RelationalExpression {
}
