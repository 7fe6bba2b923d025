// Stand-in for the Windchill host class wt.query.QueryException.
package wt.query;

import wt.util.WTException;

/** A query that cannot be built or run. */
public class QueryException extends WTException {

    private static final long serialVersionUID = 1L;

    public QueryException(String message) {
        super(message);
    }

    public QueryException(Throwable cause, String message) {
        super(cause, message);
    }
}
