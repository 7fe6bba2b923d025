// Stand-in for the Windchill host class wt.lifecycle.LifeCycleServiceEvent.
package wt.lifecycle;

import wt.events.KeyedEvent;

/** An event of the life cycle service (STATE_CHANGE). */
public class LifeCycleServiceEvent extends KeyedEvent {

    private static final long serialVersionUID = 1L;

    public static final String STATE_CHANGE = "STATE_CHANGE";

    public LifeCycleServiceEvent(String eventType, Object target) {
        super(LifeCycleServiceEvent.class, eventType, target);
    }

    public static String generateEventKey(String eventType) {
        return KeyedEvent.generateEventKey(LifeCycleServiceEvent.class, eventType);
    }
}
