// Stand-in for the Windchill host class wt.pom.UniquenessException.
package wt.pom;

/** A store or update would give two rows the same unique key. */
public class UniquenessException extends PersistenceException {

    private static final long serialVersionUID = 1L;

    public UniquenessException(String message) {
        super(message);
    }

    public UniquenessException(Throwable cause, String message) {
        super(cause, message);
    }
}
