// Stand-in for the Windchill host class wt.vc.wip._WorkInProgressState.
package wt.vc.wip;

import wt.fc.EnumeratedType;

/** Generated base of {@link WorkInProgressState}: the set of check-out states. */
public abstract class _WorkInProgressState extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    protected _WorkInProgressState(String value, String display) {
        super(value, display);
    }

    public static WorkInProgressState[] getWorkInProgressStateSet() {
        return valueSet(WorkInProgressState.class).toArray(new WorkInProgressState[0]);
    }
}
