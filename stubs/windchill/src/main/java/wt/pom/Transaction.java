// Stand-in for the Windchill host class wt.pom.Transaction.
package wt.pom;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * A unit of work on the in-memory store. Changes made while a transaction is open are undone, newest first, by
 * {@link #rollback()}; a nested transaction that commits hands its changes to the enclosing one.
 */
public class Transaction {

    private static final ThreadLocal<Deque<Transaction>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    private final List<Runnable> undo = new ArrayList<>();
    private boolean started;

    public void start() throws PersistenceException {
        if (!started) {
            started = true;
            OPEN.get().push(this);
        }
    }

    public void commit() throws PersistenceException {
        if (!started) {
            return;
        }
        close();
        Transaction outer = OPEN.get().peek();
        if (outer != null) {
            outer.undo.addAll(undo);
        }
        undo.clear();
    }

    public void rollback() {
        if (!started) {
            return;
        }
        close();
        for (int i = undo.size() - 1; i >= 0; i--) {
            undo.get(i).run();
        }
        undo.clear();
    }

    private void close() {
        started = false;
        Deque<Transaction> open = OPEN.get();
        // a transaction closed out of order also closes the ones opened inside it
        while (!open.isEmpty()) {
            Transaction top = open.pop();
            if (top == this) {
                break;
            }
            undo.addAll(0, top.undo);
            top.undo.clear();
            top.started = false;
        }
    }

    /** Whether the current thread has an open transaction. */
    public static boolean isActive() {
        return !OPEN.get().isEmpty();
    }

    /** Records how to undo a change made now, if a transaction is open. */
    static void recordUndo(Runnable action) {
        Transaction current = OPEN.get().peek();
        if (current != null) {
            current.undo.add(action);
        }
    }
}
