// Stand-in for the Windchill host class wt.pom.ObjectNoLongerExistsException.
package wt.pom;

/** A read of an object that is no longer stored. */
public class ObjectNoLongerExistsException extends PersistenceException {

    private static final long serialVersionUID = 1L;

    public ObjectNoLongerExistsException(String message) {
        super(message);
    }
}
