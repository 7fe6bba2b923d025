// Stand-in for the Windchill host class wt.fc.PersistenceManagerEvent.
package wt.fc;

import wt.events.KeyedEvent;

/** An event of the persistence manager (PRE_STORE, POST_STORE, PRE_MODIFY, POST_MODIFY, PRE_DELETE, POST_DELETE). */
public class PersistenceManagerEvent extends KeyedEvent {

    private static final long serialVersionUID = 1L;

    public static final String PRE_STORE = "PRE_STORE";
    public static final String POST_STORE = "POST_STORE";
    public static final String PRE_MODIFY = "PRE_MODIFY";
    public static final String POST_MODIFY = "POST_MODIFY";
    public static final String PRE_DELETE = "PRE_DELETE";
    public static final String POST_DELETE = "POST_DELETE";

    public PersistenceManagerEvent(String eventType, Object target) {
        super(PersistenceManagerEvent.class, eventType, target);
    }

    public static String generateEventKey(String eventType) {
        return KeyedEvent.generateEventKey(PersistenceManagerEvent.class, eventType);
    }
}
