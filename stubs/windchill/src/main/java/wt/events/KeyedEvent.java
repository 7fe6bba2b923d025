// Stand-in for the Windchill host class wt.events.KeyedEvent.
package wt.events;

import java.util.EventObject;

/** An event of a host service, keyed by its class and type ("wt.fc.PersistenceManagerEvent/POST_STORE"). */
public class KeyedEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String eventType;
    private final String eventKey;
    private final transient Object eventTarget;

    protected KeyedEvent(Class<? extends KeyedEvent> eventClass, String eventType, Object eventTarget) {
        super(eventClass);
        this.eventType = eventType;
        this.eventKey = generateEventKey(eventClass, eventType);
        this.eventTarget = eventTarget;
    }

    public static String generateEventKey(Class<? extends KeyedEvent> eventClass, String eventType) {
        return eventClass.getName() + "/" + eventType;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventKey() {
        return eventKey;
    }

    /** The object or collection of objects the event is about. */
    public Object getEventTarget() {
        return eventTarget;
    }

    @Override
    public String toString() {
        return eventKey;
    }
}
