// Stand-in for the Windchill host class wt.part.WTPartMaster.
package wt.part;

import wt.enterprise.Master;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/** The master of a part: number, name, whether it is an end item. */
public class WTPartMaster extends Master {

    private static final long serialVersionUID = 1L;

    boolean endItem;

    public WTPartMaster() {
    }

    public static WTPartMaster newWTPartMaster(String number, String name) throws WTException {
        WTPartMaster master = new WTPartMaster();
        master.initialize();
        try {
            master.setNumber(number);
            master.setName(name);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e, e.getMessage());
        }
        return master;
    }

    public boolean isEndItem() {
        return endItem;
    }

    public void setEndItem(boolean endItem) {
        this.endItem = endItem;
    }
}
