// Stand-in for the Windchill host class wt.lifecycle.LifeCycleState.
package wt.lifecycle;

import java.io.Serializable;

/** The life cycle state of an object; its text is the state's internal value. */
public class LifeCycleState implements Serializable {

    private static final long serialVersionUID = 1L;

    State state;

    public LifeCycleState() {
    }

    public LifeCycleState(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return state == null ? null : state.toString();
    }
}
