// Stand-in for the Windchill host class wt.change2.WTChangeRequest2.
package wt.change2;

import wt.enterprise.Master;
import wt.lifecycle.LifeCycleState;
import wt.lifecycle.State;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/** A change request; number and name are those of its {@link WTChangeRequest2Master}. New ones start in state OPEN. */
public class WTChangeRequest2 extends ChangeRequest2 {

    private static final long serialVersionUID = 1L;

    public static final String infoPage = "infoPage";

    public WTChangeRequest2() {
    }

    public static WTChangeRequest2 newWTChangeRequest2(String name) throws WTException {
        WTChangeRequest2 object = new WTChangeRequest2();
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
        return new WTChangeRequest2Master();
    }

    @Override
    public WTChangeRequest2Master getMaster() {
        return (WTChangeRequest2Master) super.getMaster();
    }
}
