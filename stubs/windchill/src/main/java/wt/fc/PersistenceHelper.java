// Stand-in for the Windchill host class wt.fc.PersistenceHelper.
package wt.fc;

/** Entry point of the persistence manager, with helpers about stored objects. */
public final class PersistenceHelper {

    public static final PersistenceManager manager = new StandardPersistenceManager();

    /** Longest string column, in bytes. */
    public static final int DB_MAX_SQL_STRING_SIZE = 4000;

    /** Bytes a character may take in a string column. */
    public static final int DB_MAX_BYTES_PER_CHAR = 3;

    private PersistenceHelper() {
    }

    /** Whether the value fits a column of the given upper limit, in characters. */
    public static boolean checkStoredLength(String value, int upperLimit, boolean unicode) {
        return value == null || value.length() <= upperLimit;
    }

    public static ObjectIdentifier getObjectIdentifier(Persistable object) {
        if (object == null || object.getPersistInfo() == null) {
            return null;
        }
        return object.getPersistInfo().getObjectIdentifier();
    }

    public static boolean isPersistent(Object object) {
        return object instanceof Persistable p && p.getPersistInfo() != null && p.getPersistInfo().isPersisted();
    }

    /** Whether two objects are the same stored object. */
    public static boolean isEquivalent(Persistable a, Persistable b) {
        ObjectIdentifier x = getObjectIdentifier(a);
        return x != null && x.equals(getObjectIdentifier(b));
    }
}
