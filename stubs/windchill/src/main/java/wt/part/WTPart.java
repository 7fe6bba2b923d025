// Stand-in for the Windchill host class wt.part.WTPart.
package wt.part;

import wt.enterprise.Master;
import wt.enterprise.RevisionControlled;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;
import wt.vc.views.View;
import wt.vc.views.ViewReference;

/** A part iteration; number and name are those of its {@link WTPartMaster}. */
public class WTPart extends RevisionControlled {

    private static final long serialVersionUID = 1L;

    public static final String infoPage = "infoPage";

    ViewReference view;

    public WTPart() {
    }

    /** A new part (version A, iteration 1) with a new master. */
    public static WTPart newWTPart(String number, String name) throws WTException {
        WTPart part = new WTPart();
        part.initialize();
        try {
            part.setMaster(WTPartMaster.newWTPartMaster(number, name));
        } catch (WTPropertyVetoException e) {
            throw new WTException(e, e.getMessage());
        }
        return part;
    }

    /** A new part of an existing master. */
    public static WTPart newWTPart(WTPartMaster master) throws WTException {
        WTPart part = new WTPart();
        part.initialize();
        try {
            part.setMaster(master);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e, e.getMessage());
        }
        return part;
    }

    @Override
    protected Master newMaster() throws WTException {
        return WTPartMaster.newWTPartMaster(null, null);
    }

    @Override
    public WTPartMaster getMaster() {
        return (WTPartMaster) super.getMaster();
    }

    public ViewReference getView() {
        return view;
    }

    public void setView(View view) throws WTPropertyVetoException {
        try {
            this.view = view == null ? null : ViewReference.newViewReference(view);
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }
    }

    public void setView(ViewReference view) throws WTPropertyVetoException {
        this.view = view;
    }

    public String getViewName() {
        return view == null ? null : view.getName();
    }

    public boolean isEndItem() {
        return getMaster().isEndItem();
    }
}
