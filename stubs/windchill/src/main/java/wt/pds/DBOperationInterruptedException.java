// Stand-in for the Windchill host class wt.pds.DBOperationInterruptedException.
package wt.pds;

import wt.pom.PersistenceException;

/** Thrown by a result processor to stop a running query. */
public class DBOperationInterruptedException extends PersistenceException {

    private static final long serialVersionUID = 1L;

    public DBOperationInterruptedException(String message) {
        super(message);
    }
}
