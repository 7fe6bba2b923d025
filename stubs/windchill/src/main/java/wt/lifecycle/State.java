// Stand-in for the Windchill host class wt.lifecycle.State.
package wt.lifecycle;

import java.util.List;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/** A life cycle state. The set is open: {@link #toState(String)} accepts any state name. */
public class State extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static final State INWORK = new State("INWORK", "In Work");
    public static final State UNDERREVIEW = new State("UNDERREVIEW", "Under Review");
    public static final State RELEASED = new State("RELEASED", "Released");
    public static final State CANCELLED = new State("CANCELLED", "Cancelled");
    public static final State OPEN = new State("OPEN", "Open");
    public static final State APPROVED = new State("APPROVED", "Approved");
    public static final State REVIEWED = new State("REVIEWED", "Reviewed");
    public static final State IMPLEMENTATION = new State("IMPLEMENTATION", "Implementation");
    public static final State RESOLVED = new State("RESOLVED", "Resolved");
    public static final State ACCEPTED = new State("ACCEPTED", "Accepted");
    public static final State CLOSED = new State("CLOSED", "Closed");

    private State(String value, String display) {
        super(value, display);
    }

    public static synchronized State toState(String value) throws WTInvalidParameterException {
        try {
            return toEnumeratedType(State.class, value);
        } catch (WTInvalidParameterException e) {
            if (value == null || value.isBlank()) {
                throw e;
            }
            // An unknown, non-blank name gives a new State here, whereas Windchill's toState
            // throws WTInvalidParameterException for a value outside its defined states.
            return new State(value, value);
        }
    }

    public static List<State> getStateSet() {
        return valueSet(State.class);
    }
}
