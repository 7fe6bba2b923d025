// Stand-in for the Windchill host class wt.pom.DatastoreException.
package wt.pom;

/** A failure of the datastore itself. */
public class DatastoreException extends PersistenceException {

    private static final long serialVersionUID = 1L;

    public DatastoreException(String message) {
        super(message);
    }

    public DatastoreException(Throwable cause, String message) {
        super(cause, message);
    }
}
