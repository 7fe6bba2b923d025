// Stand-in for the Windchill host class wt.queue.ProcessingQueue.
package wt.queue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicLong;

import wt.org.WTPrincipal;
import wt.session.SessionContext;
import wt.util.WTException;

/**
 * A queue whose entries are calls of static methods, run one after the other, in the order they were added, by the
 * queue's own thread while the queue is started. Each call runs as the principal given with its entry, on copies of
 * its arguments (taken when the entry is added). A call that fails leaves its entry in state SEVERE and the queue
 * goes on.
 */
public class ProcessingQueue extends WtQueue {

    private static final System.Logger LOGGER = System.getLogger(ProcessingQueue.class.getName());
    private static final AtomicLong NUMBERS = new AtomicLong();

    /**
     * In this stub, entries live only in this in-memory deque and are lost when the JVM ends;
     * Windchill stores queue entries in its database, so they outlast a restart of the method
     * server.
     */
    private final LinkedBlockingDeque<Runnable> pending = new LinkedBlockingDeque<>();
    private final List<QueueEntry> failed = new ArrayList<>();
    private volatile String state = "READY";
    private volatile Thread worker;
    private volatile int running;

    ProcessingQueue(String name) {
        super(name);
    }

    @Override
    public String getQueueState() {
        return state;
    }

    /** Adds a call of the static method {@code className.methodName(argTypes)} with the arguments. */
    public QueueEntry addEntry(WTPrincipal principal, String methodName, String className, Class<?>[] argTypes, Object[] args)
            throws WTException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Object[] copies = copy(args);
        QueueEntry entry = new QueueEntry(NUMBERS.incrementAndGet(), className, methodName);
        pending.add(() -> run(entry, loader, principal, methodName, className, argTypes, copies));
        return entry;
    }

    private void run(QueueEntry entry, ClassLoader loader, WTPrincipal principal, String methodName, String className,
            Class<?>[] argTypes, Object[] args) {
        entry.setStatusInfo("EXECUTING");
        SessionContext previous = SessionContext.newContext();
        SessionContext.setEffectivePrincipal(principal);
        Thread thread = Thread.currentThread();
        ClassLoader previousLoader = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            Class<?> target = Class.forName(className, true, loader != null ? loader : ProcessingQueue.class.getClassLoader());
            Method method = target.getMethod(methodName, argTypes);
            if (!Modifier.isStatic(method.getModifiers())) {
                throw new NoSuchMethodException(className + "." + methodName + " is not static");
            }
            method.invoke(null, args);
            entry.setStatusInfo("COMPLETED");
        } catch (InvocationTargetException e) {
            fail(entry, e.getCause());
        } catch (ReflectiveOperationException | RuntimeException e) {
            fail(entry, e);
        } finally {
            thread.setContextClassLoader(previousLoader);
            SessionContext.setContext(previous);
        }
    }

    private void fail(QueueEntry entry, Throwable cause) {
        entry.setStatusInfo("SEVERE");
        synchronized (failed) {
            failed.add(entry);
        }
        LOGGER.log(System.Logger.Level.ERROR, "Queue " + getName() + " entry " + entry.getNumber() + " failed: "
                + entry.getTargetClass() + "." + entry.getTargetMethod(), cause);
    }

    synchronized void start() {
        state = "STARTED";
        if (worker == null) {
            worker = new Thread(this::work, "queue-" + getName());
            worker.setDaemon(true);
            worker.start();
        }
    }

    synchronized void stop() {
        state = "STOPPED";
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    private void work() {
        while (!Thread.currentThread().isInterrupted()) {
            Runnable next;
            try {
                next = pending.take();
            } catch (InterruptedException e) {
                return;
            }
            running++;
            try {
                next.run();
            } finally {
                running--;
            }
        }
    }

    /** Entries added and not yet run (or running). */
    public int countPendingEntries() {
        return pending.size() + running;
    }

    /** Entries whose call failed. */
    public List<QueueEntry> getFailedEntries() {
        synchronized (failed) {
            return new ArrayList<>(failed);
        }
    }

    private static Object[] copy(Object[] args) throws WTException {
        if (args == null) {
            return new Object[0];
        }
        Object[] copies = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            copies[i] = args[i] instanceof Serializable s ? copyOf(s) : args[i];
        }
        return copies;
    }

    private static Object copyOf(Serializable value) throws WTException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(buffer)) {
                out.writeObject(value);
            }
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buffer.toByteArray())) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    try {
                        return Class.forName(desc.getName(), false, loader != null ? loader : ProcessingQueue.class.getClassLoader());
                    } catch (ClassNotFoundException e) {
                        return super.resolveClass(desc);
                    }
                }
            }) {
                return in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new WTException(e, "A queue entry argument cannot be serialized");
        }
    }
}
