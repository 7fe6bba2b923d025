// Stand-in for the Windchill host class wt.lifecycle.LifeCycleService.
package wt.lifecycle;

import wt.util.WTException;

/** Life cycle operations. */
public interface LifeCycleService {

    /** Moves the stored object to the state, saves it and sends STATE_CHANGE; returns the saved object. */
    LifeCycleManaged setLifeCycleState(LifeCycleManaged object, State state) throws WTException;
}
