// Stand-in for the Windchill host class wt.pom.ObjectNotPersistentException.
package wt.pom;

/** An update or delete of an object that is not stored. */
public class ObjectNotPersistentException extends PersistenceException {

    private static final long serialVersionUID = 1L;

    public ObjectNotPersistentException(String message) {
        super(message);
    }

    public ObjectNotPersistentException(Throwable cause, String message) {
        super(cause, message);
    }
}
