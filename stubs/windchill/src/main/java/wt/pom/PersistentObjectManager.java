// Stand-in for the Windchill host class wt.pom.PersistentObjectManager.
package wt.pom;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import wt.fc.Persistable;
import wt.fc.batch.BatchSpec;
import wt.fc.batch.DeleteBatchSpec;
import wt.fc.batch.UpdateBatchSpec;
import wt.fc.batch.UpdateColumnExpression;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTSet;
import wt.query.AttributePath;
import wt.query.QueryEngine;
import wt.query.WhereExpression;
import wt.util.WTException;

/** Low-level access to the store: inserts, updates, deletes and batch statements, with no events. */
public class PersistentObjectManager {

    private static final PersistentObjectManager POM = new PersistentObjectManager();
    private static final TransactionManager TRANSACTIONS = new TransactionManager();

    /**
     * Rows live in an in-memory store in this stub, unlike Windchill, whose persistent object
     * manager reads and writes a relational database.
     */
    private final InMemoryDatastore store = InMemoryDatastore.getInstance();

    public static PersistentObjectManager getPom() {
        return POM;
    }

    public static TransactionManager getTransactionManager() {
        return TRANSACTIONS;
    }

    public void insert(Persistable object, Timestamp createStamp, Timestamp modifyStamp) throws WTException {
        store.insert(object, createStamp, modifyStamp);
    }

    public void insert(WTCollection objects, Timestamp createStamp, Timestamp modifyStamp) throws WTException {
        for (Object each : objects.persistableCollection()) {
            store.insert((Persistable) each, createStamp, modifyStamp);
        }
    }

    public void update(Persistable object, boolean checkStale) throws WTException {
        store.update(object, checkStale);
    }

    public void delete(Persistable object) throws WTException {
        store.delete(object);
    }

    /**
     * Runs a batch statement on the rows of its target table that satisfy its where clause and returns the number
     * of rows changed. The objects touched are added to {@code touched} when given.
     */
    public int execute(BatchSpec batch, WTSet touched, boolean unused) throws WTException {
        if (batch.getTarget() == null) {
            throw new PersistenceException("The batch statement has no target table");
        }
        Class<?> table = batch.getTarget().getTableClass();
        WhereExpression where = batch.getWhere();
        List<Persistable> matching = new ArrayList<>();
        // This stub checks each stored row of the target class against the where clause in Java,
        // whereas Windchill turns the batch spec into one SQL statement run by the database.
        for (Persistable row : store.extent(table, batch.getTarget().isDescendantsIncluded())) {
            if (QueryEngine.matches(where, table, row)) {
                matching.add(row);
            }
        }
        for (Persistable row : matching) {
            if (batch instanceof DeleteBatchSpec) {
                store.delete(row);
            } else if (batch instanceof UpdateBatchSpec update) {
                Object[] values = new Object[update.getUpdateColumns().length];
                for (int i = 0; i < values.length; i++) {
                    values[i] = QueryEngine.evaluate(update.getUpdateColumns()[i].getValue(), table, row);
                }
                for (int i = 0; i < values.length; i++) {
                    UpdateColumnExpression column = update.getUpdateColumns()[i];
                    AttributePath.set(row, column.getColumn().getAttribute(), values[i]);
                }
                store.rewrite(row);
            }
            if (touched != null) {
                touched.add(row);
            }
        }
        return matching.size();
    }
}
