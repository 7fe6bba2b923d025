// Stand-in for the Windchill host class wt.session.SessionThread.
package wt.session;

/** A thread that runs with a copy of a session: the starting thread's one, or the given one. */
public class SessionThread extends Thread {

    private final SessionContext session;

    public SessionThread(Runnable target) {
        this(target, SessionContext.getContext());
    }

    public SessionThread(Runnable target, SessionContext session) {
        super(target);
        this.session = session == null ? null : session.copy();
    }

    @Override
    public void run() {
        SessionContext.setContext(session);
        super.run();
    }
}
