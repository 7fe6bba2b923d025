// Stand-in for the Windchill host class wt.vc.wip.WorkInProgressServiceEvent.
package wt.vc.wip;

import wt.events.KeyedEvent;

/** An event of the work-in-progress service (PRE_CHECKOUT, POST_CHECKOUT, PRE_CHECKIN, POST_CHECKIN). */
public class WorkInProgressServiceEvent extends KeyedEvent {

    private static final long serialVersionUID = 1L;

    public static final String POST_CHECKOUT = "POST_CHECKOUT";
    public static final String POST_CHECKIN = "POST_CHECKIN";

    public WorkInProgressServiceEvent(String eventType, Object target) {
        super(WorkInProgressServiceEvent.class, eventType, target);
    }

    public static String generateEventKey(String eventType) {
        return KeyedEvent.generateEventKey(WorkInProgressServiceEvent.class, eventType);
    }
}
