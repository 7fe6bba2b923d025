// Stand-in for the Windchill host class wt.query.RelationalExpression.
package wt.query;

import java.io.Serializable;

/** Something that can stand on either side of a search condition. */
public interface RelationalExpression extends Serializable {

    /** Ties the expression to the table with alias {@code aliases[index]}; no effect on constants. */
    default void setFromAlias(String[] aliases, int index) {
    }
}
