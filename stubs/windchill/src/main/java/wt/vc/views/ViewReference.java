// Stand-in for the Windchill host class wt.vc.views.ViewReference.
package wt.vc.views;

import wt.fc.ObjectReference;
import wt.util.WTException;

/** A reference to a view. */
public class ViewReference extends ObjectReference {

    private static final long serialVersionUID = 1L;

    public ViewReference() {
    }

    public static ViewReference newViewReference(View view) throws WTException {
        ViewReference reference = new ViewReference();
        reference.setObject(view);
        return reference;
    }

    public View getView() {
        return (View) getObject();
    }

    public String getName() {
        View view = getView();
        return view == null ? null : view.getName();
    }
}
