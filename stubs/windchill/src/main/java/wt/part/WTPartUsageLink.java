// Stand-in for the Windchill host class wt.part.WTPartUsageLink.
package wt.part;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.WTObject;
import wt.fc.BinaryLink;
import wt.util.WTException;

/** "Part iteration uses part master": one line of a product structure. */
public class WTPartUsageLink extends WTObject implements BinaryLink {

    private static final long serialVersionUID = 1L;

    ObjectReference roleAObjectRef;
    ObjectReference roleBObjectRef;
    /**
     * The quantity is a plain number defaulting to 1, unlike Windchill, where a usage link's
     * quantity is a Quantity object with an amount and a unit.
     */
    double quantity = 1;

    public WTPartUsageLink() {
    }

    public static WTPartUsageLink newWTPartUsageLink(WTPart usedBy, WTPartMaster uses) throws WTException {
        WTPartUsageLink link = new WTPartUsageLink();
        link.initialize();
        link.roleAObjectRef = ObjectReference.newObjectReference(usedBy);
        link.roleBObjectRef = ObjectReference.newObjectReference(uses);
        return link;
    }

    public WTPart getUsedBy() {
        return (WTPart) getRoleAObject();
    }

    public WTPartMaster getUses() {
        return (WTPartMaster) getRoleBObject();
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    @Override
    public Persistable getRoleAObject() {
        return roleAObjectRef == null ? null : roleAObjectRef.getObject();
    }

    @Override
    public Persistable getRoleBObject() {
        return roleBObjectRef == null ? null : roleBObjectRef.getObject();
    }
}
