// Stand-in for the Windchill host class wt.query.WhereExpression.
package wt.query;

import java.io.Serializable;

/** A condition of a where clause. */
public interface WhereExpression extends Serializable {
}
