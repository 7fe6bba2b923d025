// Stand-in for the Windchill host class wt.vc.views.ViewService.
package wt.vc.views;

import wt.util.WTException;

/** Views of parts. */
public interface ViewService {

    /** The stored view with this name, or null. */
    View getView(String name) throws WTException;
}
