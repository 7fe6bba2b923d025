// Stand-in for the Windchill host class wt.vc.wip.WorkInProgressState.
package wt.vc.wip;

import wt.util.WTInvalidParameterException;

/** Check-out state of an iteration: checked in, checked out, or the working copy. */
public class WorkInProgressState extends _WorkInProgressState {

    private static final long serialVersionUID = 1L;

    public static final WorkInProgressState CHECKED_IN = new WorkInProgressState("c/i", "Checked in");
    public static final WorkInProgressState CHECKED_OUT = new WorkInProgressState("c/o", "Checked out");
    public static final WorkInProgressState WORKING = new WorkInProgressState("wrk", "Working");

    private WorkInProgressState(String value, String display) {
        super(value, display);
    }

    public static WorkInProgressState toWorkInProgressState(String value) throws WTInvalidParameterException {
        return toEnumeratedType(WorkInProgressState.class, value);
    }
}
