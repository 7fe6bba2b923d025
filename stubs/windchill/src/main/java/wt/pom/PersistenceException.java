// Stand-in for the Windchill host class wt.pom.PersistenceException.
package wt.pom;

/** A failure of the persistence layer. */
public class PersistenceException extends wt.util.WTException {

    private static final long serialVersionUID = 1L;

    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(Throwable cause, String message) {
        super(cause, message);
    }
}
