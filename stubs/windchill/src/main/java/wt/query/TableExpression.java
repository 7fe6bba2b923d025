// Stand-in for the Windchill host class wt.query.TableExpression.
package wt.query;

import java.io.Serializable;

/** A table of a from clause. */
public interface TableExpression extends Serializable {
}
