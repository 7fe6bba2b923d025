// Stand-in for the Windchill host class wt.vc.config.ConfigSpec.
package wt.vc.config;

import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.util.WTException;

/** A rule choosing iterations: it adds conditions to a query on iterations, then keeps one iteration per master. */
public interface ConfigSpec {

    /** Adds the rule's conditions on the first class of the query and returns the query. */
    QuerySpec appendSearchCriteria(QuerySpec query) throws WTException;

    /** Keeps, of the iterations found, the one the rule chooses for each master. */
    QueryResult process(QueryResult result) throws WTException;
}
