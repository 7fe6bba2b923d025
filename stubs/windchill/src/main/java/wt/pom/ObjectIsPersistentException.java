// Stand-in for the Windchill host class wt.pom.ObjectIsPersistentException.
package wt.pom;

/** An insert of an object that is already stored. */
public class ObjectIsPersistentException extends PersistenceException {

    private static final long serialVersionUID = 1L;

    public ObjectIsPersistentException(String message) {
        super(message);
    }

    public ObjectIsPersistentException(Throwable cause, String message) {
        super(cause, message);
    }
}
