// Stand-in for the Windchill host class wt.session.SessionServerHelper.
package wt.session;

import wt.method.MethodContext;

/** Server-side session calls: switching access checks of the current method call on and off. */
public final class SessionServerHelper {

    public static final SessionManagerSvr manager = new SessionManagerSvr();

    private SessionServerHelper() {
    }

    /** Server-side session manager. */
    public static final class SessionManagerSvr {

        private SessionManagerSvr() {
        }

        /** Sets whether access rights are checked and returns the former setting. */
        public boolean setAccessEnforced(boolean enforced) {
            return MethodContext.getContext().setAccessEnforced(enforced);
        }

        public boolean isAccessEnforced() {
            return MethodContext.getContext().isAccessEnforced();
        }
    }
}
