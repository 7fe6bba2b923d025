// Stand-in for the Windchill host class wt.vc.views.ViewHelper.
package wt.vc.views;

import wt.fc.Persistable;
import wt.pom.InMemoryDatastore;

/** Entry point of the view service. */
public final class ViewHelper {

    public static final ViewService service = name -> {
        for (Persistable each : InMemoryDatastore.getInstance().extent(View.class, true)) {
            View view = (View) each;
            if (view.getName() != null && view.getName().equals(name)) {
                return view;
            }
        }
        return null;
    };

    private ViewHelper() {
    }
}
