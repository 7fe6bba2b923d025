// Stand-in for the Windchill host class wt.queue.WtQueue.
package wt.queue;

/** A named queue of the method server. */
public abstract class WtQueue {

    private final String name;

    protected WtQueue(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** READY (made, not started), STARTED or STOPPED. */
    public abstract String getQueueState();
}
