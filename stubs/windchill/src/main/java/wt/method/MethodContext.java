// Stand-in for the Windchill host class wt.method.MethodContext.
package wt.method;

import wt.session.SessionContext;

/** The context of the method call running on this thread: whether access rights are checked, and its session. */
public class MethodContext {

    private static final ThreadLocal<MethodContext> CURRENT = ThreadLocal.withInitial(MethodContext::new);

    private boolean accessEnforced = true;

    public static MethodContext getContext() throws MethodServerException {
        return CURRENT.get();
    }

    /** Sets whether access rights are checked and returns the former setting. */
    public boolean setAccessEnforced(boolean enforced) {
        boolean previous = accessEnforced;
        accessEnforced = enforced;
        return previous;
    }

    public boolean isAccessEnforced() {
        return accessEnforced;
    }

    public SessionContext getSessionContext() {
        return SessionContext.getContext();
    }
}
