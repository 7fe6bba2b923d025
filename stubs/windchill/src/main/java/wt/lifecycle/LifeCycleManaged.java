// Stand-in for the Windchill host class wt.lifecycle.LifeCycleManaged.
package wt.lifecycle;

import wt.fc.Persistable;

/** An object that goes through life cycle states. */
public interface LifeCycleManaged extends Persistable {

    LifeCycleState getState();

    default State getLifeCycleState() {
        LifeCycleState state = getState();
        return state == null ? null : state.getState();
    }

    void setState(LifeCycleState state);
}
