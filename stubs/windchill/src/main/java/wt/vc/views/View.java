// Stand-in for the Windchill host class wt.vc.views.View.
package wt.vc.views;

import wt.fc.WTObject;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/** A view of parts (Design, Manufacturing, ...). */
public class View extends WTObject {

    private static final long serialVersionUID = 1L;

    String name;
    String aliases;

    public View() {
    }

    public static View newView(String name) throws WTException {
        View view = new View();
        view.initialize();
        view.name = name;
        return view;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) throws WTPropertyVetoException {
        this.name = name;
    }

    public String getAliases() {
        return aliases;
    }

    public void setAliases(String aliases) {
        this.aliases = aliases;
    }
}
