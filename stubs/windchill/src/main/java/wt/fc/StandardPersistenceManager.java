// Stand-in for the Windchill host class wt.fc.StandardPersistenceManager.
package wt.fc;

import java.util.List;

import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTSet;
import wt.pds.PartialResultException;
import wt.pom.InMemoryDatastore;
import wt.pom.ObjectNoLongerExistsException;
import wt.pom.Transaction;
import wt.query.QueryEngine;
import wt.query.QuerySpec;
import wt.services.ManagerService;
import wt.util.WTException;

/**
 * The persistence manager of the stand-in: each call runs in a transaction on the in-memory store and sends the
 * persistence events to the registered listeners; a listener's exception rolls the whole call back.
 */
public class StandardPersistenceManager implements PersistenceManager, PersistenceManagerSvr {

    private final InMemoryDatastore store = InMemoryDatastore.getInstance();

    @Override
    public Persistable store(Persistable object) throws WTException {
        WTArrayList objects = new WTArrayList();
        objects.add(object);
        store(objects);
        return object;
    }

    @Override
    public WTCollection store(WTCollection objects) throws WTException {
        return inTransaction(() -> {
            dispatch(PersistenceManagerEvent.PRE_STORE, objects);
            for (Object each : objects.persistableCollection()) {
                Persistable object = (Persistable) each;
                VersionedObjects.beforeStore(object);
                store.insert(object, null, null);
                VersionedObjects.afterStore(object);
            }
            dispatch(PersistenceManagerEvent.POST_STORE, objects);
            return objects;
        });
    }

    @Override
    public Persistable modify(Persistable object) throws WTException {
        WTArrayList objects = new WTArrayList();
        objects.add(object);
        modify(objects);
        return object;
    }

    @Override
    public WTCollection modify(WTCollection objects) throws WTException {
        return inTransaction(() -> {
            dispatch(PersistenceManagerEvent.PRE_MODIFY, objects);
            for (Object each : objects.persistableCollection()) {
                Persistable object = (Persistable) each;
                VersionedObjects.beforeModify(object);
                store.update(object, true);
            }
            dispatch(PersistenceManagerEvent.POST_MODIFY, objects);
            return objects;
        });
    }

    @Override
    public Persistable save(Persistable object) throws WTException {
        return PersistenceHelper.isPersistent(object) ? modify(object) : store(object);
    }

    @Override
    public Persistable delete(Persistable object) throws WTException {
        WTArrayList objects = new WTArrayList();
        objects.add(object);
        deleteAll(objects);
        return object;
    }

    @Override
    public WTSet delete(WTSet objects) throws WTException {
        deleteAll(objects);
        return objects;
    }

    private void deleteAll(WTCollection objects) throws WTException {
        inTransaction(() -> {
            dispatch(PersistenceManagerEvent.PRE_DELETE, objects);
            for (Object each : objects.persistableCollection()) {
                store.delete((Persistable) each);
            }
            dispatch(PersistenceManagerEvent.POST_DELETE, objects);
            return objects;
        });
    }

    @Override
    public Persistable refresh(Persistable object) throws WTException {
        return refresh(PersistenceHelper.getObjectIdentifier(object));
    }

    @Override
    public Persistable refresh(ObjectIdentifier oid) throws WTException {
        Persistable fresh = store.read(oid);
        if (fresh == null) {
            throw new ObjectNoLongerExistsException("No stored object " + oid);
        }
        return fresh;
    }

    @Override
    public Persistable lockAndRefresh(Persistable object) throws WTException {
        // No lock is taken here: the object is only read again from the in-memory store. In
        // Windchill, lockAndRefresh also locks the object's database row until the transaction
        // ends, so other transactions cannot change it meanwhile.
        return refresh(object);
    }

    @Override
    public QueryResult find(QuerySpec query) throws WTException {
        return query(query);
    }

    @Override
    public QueryResult query(QuerySpec query) throws WTException {
        List<Object[]> rows = QueryEngine.execute(query);
        int limit = query.getQueryLimit();
        boolean partial = limit > 0 && rows.size() > limit;
        List<Object[]> kept = partial ? rows.subList(0, limit) : rows;
        QueryResult result = new QueryResult();
        // a query of objects only gives the object (or, for several, an array of them); a query selecting columns
        // gives its rows as arrays
        for (Object[] row : kept) {
            result.append(row.length == 1 && row instanceof Persistable[] ? row[0] : row);
        }
        if (partial) {
            throw new PartialResultException("The query matched more than " + limit + " rows", result);
        }
        return result;
    }

    @Override
    public void find(QuerySpec query, ResultProcessor processor) throws WTException {
        List<Object[]> rows = QueryEngine.execute(query);
        int limit = query.getQueryLimit();
        int count = 0;
        for (Object[] row : rows) {
            if (limit > 0 && count++ >= limit) {
                break;
            }
            processor.addElement(row);
        }
    }

    private void dispatch(String eventType, WTCollection objects) throws WTException {
        ManagerService.getDefault().dispatchVetoableMultiObjectEvent(new PersistenceManagerEvent(eventType, objects));
    }

    private interface Work<T> {
        T run() throws WTException;
    }

    private static <T> T inTransaction(Work<T> work) throws WTException {
        Transaction transaction = new Transaction();
        transaction.start();
        boolean done = false;
        try {
            T result = work.run();
            transaction.commit();
            done = true;
            return result;
        } finally {
            if (!done) {
                transaction.rollback();
            }
        }
    }
}
