// Stand-in for the Windchill host class wt.session.SessionContext.
package wt.session;

import java.util.HashMap;

import wt.org.WTPrincipal;

/**
 * The session of the current thread: a map of session values, among them the session principal
 * ({@value #PRINCIPAL_KEY}), plus an effective principal that, when set, acts in place of it.
 */
public class SessionContext extends HashMap<Object, Object> {

    private static final long serialVersionUID = 1L;

    public static final String PRINCIPAL_KEY = "wt.session.principal";

    private static final ThreadLocal<SessionContext> CURRENT = new ThreadLocal<>();

    private transient WTPrincipal effectivePrincipal;

    /** The session of this thread, made empty if there is none. */
    public static SessionContext getContext() {
        SessionContext context = CURRENT.get();
        if (context == null) {
            context = new SessionContext();
            CURRENT.set(context);
        }
        return context;
    }

    /** Starts a new empty session on this thread and returns the former one. */
    public static SessionContext newContext() {
        SessionContext previous = CURRENT.get();
        CURRENT.set(new SessionContext());
        return previous;
    }

    /** Makes the given session (a new empty one when null) the session of this thread and returns the former one. */
    public static SessionContext setContext(SessionContext context) {
        SessionContext previous = CURRENT.get();
        CURRENT.set(context == null ? new SessionContext() : context);
        return previous;
    }

    /** Sets the principal acting in this session and returns the former one. */
    public static WTPrincipal setEffectivePrincipal(WTPrincipal principal) {
        SessionContext context = getContext();
        WTPrincipal previous = context.effectivePrincipal;
        context.effectivePrincipal = principal;
        return previous;
    }

    public static WTPrincipal getEffectivePrincipal() {
        return getContext().effectivePrincipal;
    }

    /** A copy of this session (for a thread started from it). */
    public SessionContext copy() {
        SessionContext copy = new SessionContext();
        copy.putAll(this);
        copy.effectivePrincipal = effectivePrincipal;
        return copy;
    }
}
