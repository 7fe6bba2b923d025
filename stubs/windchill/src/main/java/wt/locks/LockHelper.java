// Stand-in for the Windchill host class wt.locks.LockHelper.
package wt.locks;

import java.sql.Timestamp;

import wt.org.WTPrincipalReference;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/** Locks and unlocks objects in memory; the caller saves them (a stale save tells that someone else won). */
public final class LockHelper {

    private LockHelper() {
    }

    public static boolean isLocked(Lockable object) {
        return object.getLock() != null && object.getLock().isSeized();
    }

    /** Locks the object for the principal; an object locked already cannot be locked again. */
    public static Lockable assignLock(Lockable object, WTPrincipalReference locker, String note)
            throws WTException, WTPropertyVetoException {
        if (isLocked(object)) {
            throw new WTException("Already locked: " + object);
        }
        Lock lock = new Lock();
        lock.locker = locker;
        lock.date = new Timestamp(System.currentTimeMillis());
        lock.note = note;
        lock.seized = true;
        object.setLock(lock);
        return object;
    }

    public static Lockable releaseLock(Lockable object) throws WTException, WTPropertyVetoException {
        object.setLock(new Lock());
        return object;
    }
}
