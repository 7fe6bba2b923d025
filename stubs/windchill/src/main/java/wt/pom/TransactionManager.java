// Stand-in for the Windchill host class wt.pom.TransactionManager.
package wt.pom;

/** Tells whether the current thread works inside a transaction. */
public class TransactionManager {

    public boolean isTransactionActive() {
        return Transaction.isActive();
    }
}
