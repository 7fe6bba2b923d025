// Stand-in for the Windchill host class wt.pom.ObjectIsStaleException.
package wt.pom;

/** An update or delete of an object older than the stored one. */
public class ObjectIsStaleException extends PersistenceException {

    private static final long serialVersionUID = 1L;

    public ObjectIsStaleException(String message) {
        super(message);
    }

    public ObjectIsStaleException(Throwable cause, String message) {
        super(cause, message);
    }
}
