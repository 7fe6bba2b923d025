// Stand-in for the Windchill host class wt.change2.WTChangeIssue.
package wt.change2;

import wt.enterprise.Master;
import wt.lifecycle.LifeCycleState;
import wt.lifecycle.State;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/** A problem report; number and name are those of its {@link WTChangeIssueMaster}. New ones start in state OPEN. */
public class WTChangeIssue extends ChangeIssue {

    private static final long serialVersionUID = 1L;

    public static final String infoPage = "infoPage";

    public WTChangeIssue() {
    }

    public static WTChangeIssue newWTChangeIssue(String name) throws WTException {
        WTChangeIssue object = new WTChangeIssue();
        object.initialize();
        try {
            object.setName(name);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e, e.getMessage());
        }
        return object;
    }

    @Override
    protected void initialize() throws WTException {
        super.initialize();
        setState(new LifeCycleState(State.OPEN));
    }

    @Override
    protected Master newMaster() throws WTException {
        return new WTChangeIssueMaster();
    }

    @Override
    public WTChangeIssueMaster getMaster() {
        return (WTChangeIssueMaster) super.getMaster();
    }
}
