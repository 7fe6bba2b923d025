// Stand-in for the Windchill host class wt.locks.Lock.
package wt.locks;

import java.io.Serializable;
import java.sql.Timestamp;

import wt.org.WTPrincipalReference;

/** The lock state of a lockable object: who holds it, since when, and why. */
public class Lock implements Serializable {

    private static final long serialVersionUID = 1L;

    WTPrincipalReference locker;
    Timestamp date;
    String note;
    boolean seized;

    public WTPrincipalReference getLocker() {
        return locker;
    }

    public Timestamp getDate() {
        return date;
    }

    public String getNote() {
        return note;
    }

    public boolean isSeized() {
        return seized;
    }
}
