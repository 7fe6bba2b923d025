// Stand-in for the Windchill host class wt.vc.wip.WorkInProgressService.
package wt.vc.wip;

import wt.util.WTException;

/** Check-out and check-in. */
public interface WorkInProgressService {

    /**
     * Checks the latest iteration out: it is marked checked out and an unsaved working copy (its next iteration) is
     * returned.
     */
    Workable checkout(Workable original, String note) throws WTException;

    /**
     * Checks the working copy in: it is stored as the new latest iteration (POST_STORE), the original is marked
     * checked in, and POST_CHECKIN is sent with the new iteration, which is returned.
     */
    Workable checkin(Workable workingCopy, String note) throws WTException;
}
