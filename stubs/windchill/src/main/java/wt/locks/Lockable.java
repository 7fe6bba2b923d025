// Stand-in for the Windchill host class wt.locks.Lockable.
package wt.locks;

import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

/** An object that can be locked by a principal. */
public interface Lockable extends Persistable {

    Lock getLock();

    void setLock(Lock lock) throws WTPropertyVetoException;
}
