// Stand-in for the Windchill host class wt.vc.wip.CheckoutInfo.
package wt.vc.wip;

import java.io.Serializable;

/** The check-out state of an iteration. */
public class CheckoutInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    WorkInProgressState state = WorkInProgressState.CHECKED_IN;

    public CheckoutInfo() {
    }

    public CheckoutInfo(WorkInProgressState state) {
        this.state = state;
    }

    public WorkInProgressState getState() {
        return state;
    }

    public void setState(WorkInProgressState state) {
        this.state = state;
    }
}
