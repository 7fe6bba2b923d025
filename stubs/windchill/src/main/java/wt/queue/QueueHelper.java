// Stand-in for the Windchill host class wt.queue.QueueHelper.
package wt.queue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import wt.util.WTException;

/** Entry point of the queue service. */
public final class QueueHelper {

    public static final QueueService manager = new StandardService();

    private QueueHelper() {
    }

    private static final class StandardService implements QueueService {

        /**
         * Queues exist only in this map and last as long as the JVM, unlike Windchill, which
         * stores processing queues as persistent objects in its database.
         */
        private final Map<String, ProcessingQueue> queues = new ConcurrentHashMap<>();

        @Override
        public WtQueue getQueue(String name, Class<?> queueClass) {
            WtQueue queue = queues.get(name);
            return queue != null && (queueClass == null || queueClass.isInstance(queue)) ? queue : null;
        }

        @Override
        public ProcessingQueue createQueue(String name) throws WTException {
            ProcessingQueue queue = new ProcessingQueue(name);
            if (queues.putIfAbsent(name, queue) != null) {
                throw new WTException("Queue " + name + " exists already");
            }
            return queue;
        }

        @Override
        public void startQueue(ProcessingQueue queue) {
            queue.start();
        }

        @Override
        public void stopQueue(ProcessingQueue queue) {
            queue.stop();
        }
    }
}
