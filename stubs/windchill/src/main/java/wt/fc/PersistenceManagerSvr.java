// Stand-in for the Windchill host class wt.fc.PersistenceManagerSvr.
package wt.fc;

import wt.query.QuerySpec;
import wt.util.WTException;

/** Server-side persistence calls that do not check access rights. */
public interface PersistenceManagerSvr {

    QueryResult query(QuerySpec query) throws WTException;
}
