// Stand-in for the Windchill host class wt.queue.QueueService.
package wt.queue;

import wt.util.WTException;

/** The queues of the method server. */
public interface QueueService {

    /** The queue of this name and class, or null. */
    WtQueue getQueue(String name, Class<?> queueClass) throws WTException;

    /** Makes a processing queue (state READY). */
    ProcessingQueue createQueue(String name) throws WTException;

    /** Starts running the queue's entries (state STARTED). */
    void startQueue(ProcessingQueue queue) throws WTException;

    /** Stops running the queue's entries (state STOPPED); entries wait until it is started again. */
    void stopQueue(ProcessingQueue queue) throws WTException;
}
