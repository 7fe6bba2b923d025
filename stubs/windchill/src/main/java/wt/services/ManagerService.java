// Stand-in for the Windchill host class wt.services.ManagerService.
package wt.services;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import wt.events.KeyedEvent;
import wt.events.KeyedEventListener;
import wt.util.WTException;

/** The event hub of the method server: listeners registered by event key receive the events dispatched with that key. */
public class ManagerService {

    private static final ManagerService DEFAULT = new ManagerService();

    private final Map<String, List<KeyedEventListener>> listeners = new ConcurrentHashMap<>();

    public static ManagerService getDefault() {
        return DEFAULT;
    }

    public void addEventListener(KeyedEventListener listener, String eventKey) {
        listeners.computeIfAbsent(eventKey, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void removeEventListener(KeyedEventListener listener, String eventKey) {
        List<KeyedEventListener> registered = listeners.get(eventKey);
        if (registered != null) {
            registered.remove(listener);
        }
    }

    /** Removes every listener (a fresh method server). */
    public void removeAllEventListeners() {
        listeners.clear();
    }

    private List<KeyedEventListener> listenersOf(KeyedEvent event) {
        return new ArrayList<>(listeners.getOrDefault(event.getEventKey(), List.of()));
    }

    /** Sends an event about one object; the first listener that throws stops it. */
    public void dispatchVetoableEvent(KeyedEvent event) throws WTException {
        for (KeyedEventListener listener : listenersOf(event)) {
            listener.notifyVetoableEvent(event);
        }
    }

    /** Sends an event about a collection of objects; the first listener that throws stops it. */
    public void dispatchVetoableMultiObjectEvent(KeyedEvent event) throws WTException {
        for (KeyedEventListener listener : listenersOf(event)) {
            listener.notifyVetoableMultiObjectEvent(event);
        }
    }

    public void dispatchEvent(KeyedEvent event) {
        for (KeyedEventListener listener : listenersOf(event)) {
            listener.notifyEvent(event);
        }
    }
}
