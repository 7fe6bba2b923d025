// Stand-in for the Windchill host class wt.fc.PersistenceManager.
package wt.fc;

import wt.fc.collections.WTCollection;
import wt.fc.collections.WTSet;
import wt.query.QuerySpec;
import wt.util.WTException;

/** Stores, changes, deletes and finds persistable objects, sending the persistence events. */
public interface PersistenceManager {

    Persistable store(Persistable object) throws WTException;

    WTCollection store(WTCollection objects) throws WTException;

    Persistable modify(Persistable object) throws WTException;

    WTCollection modify(WTCollection objects) throws WTException;

    Persistable save(Persistable object) throws WTException;

    Persistable delete(Persistable object) throws WTException;

    WTSet delete(WTSet objects) throws WTException;

    Persistable refresh(Persistable object) throws WTException;

    Persistable refresh(ObjectIdentifier oid) throws WTException;

    Persistable lockAndRefresh(Persistable object) throws WTException;

    QueryResult find(QuerySpec query) throws WTException;

    void find(QuerySpec query, ResultProcessor processor) throws WTException;
}
