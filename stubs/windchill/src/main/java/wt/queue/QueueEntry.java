// Stand-in for the Windchill host class wt.queue.QueueEntry.
package wt.queue;

/** A call waiting in a queue: a static method of a class with its arguments, run as a principal. */
public class QueueEntry {

    private final long number;
    private final String targetClass;
    private final String targetMethod;
    private volatile String statusInfo = "READY";

    QueueEntry(long number, String targetClass, String targetMethod) {
        this.number = number;
        this.targetClass = targetClass;
        this.targetMethod = targetMethod;
    }

    public long getNumber() {
        return number;
    }

    public String getTargetClass() {
        return targetClass;
    }

    public String getTargetMethod() {
        return targetMethod;
    }

    /** READY, EXECUTING, COMPLETED or SEVERE (the call failed). */
    public String getStatusInfo() {
        return statusInfo;
    }

    void setStatusInfo(String statusInfo) {
        this.statusInfo = statusInfo;
    }
}
