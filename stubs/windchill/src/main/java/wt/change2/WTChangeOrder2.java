// Stand-in for the Windchill host class wt.change2.WTChangeOrder2.
package wt.change2;

import wt.enterprise.Master;
import wt.lifecycle.LifeCycleState;
import wt.lifecycle.State;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/** A change notice; number and name are those of its {@link WTChangeOrder2Master}. New ones start in state OPEN. */
public class WTChangeOrder2 extends ChangeOrder2 {

    private static final long serialVersionUID = 1L;

    public static final String infoPage = "infoPage";

    public WTChangeOrder2() {
    }

    public static WTChangeOrder2 newWTChangeOrder2(String name) throws WTException {
        WTChangeOrder2 object = new WTChangeOrder2();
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
        return new WTChangeOrder2Master();
    }

    @Override
    public WTChangeOrder2Master getMaster() {
        return (WTChangeOrder2Master) super.getMaster();
    }
}
