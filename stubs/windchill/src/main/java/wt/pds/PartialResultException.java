// Stand-in for the Windchill host class wt.pds.PartialResultException.
package wt.pds;

import wt.fc.QueryResult;
import wt.pom.PersistenceException;

/** A query stopped at its row limit while more rows matched; it carries the rows up to the limit. */
public class PartialResultException extends PersistenceException {

    private static final long serialVersionUID = 1L;

    private final transient QueryResult queryResult;

    public PartialResultException(String message, QueryResult queryResult) {
        super(message);
        this.queryResult = queryResult;
    }

    public QueryResult getQueryResult() {
        return queryResult;
    }
}
