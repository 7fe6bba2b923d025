// Stand-in for the Windchill host class wt.inf.library.WTLibrary.
package wt.inf.library;

import wt.inf.container.WTContainer;
import wt.util.WTException;

/** A library container. */
public class WTLibrary extends WTContainer {

    private static final long serialVersionUID = 1L;

    public WTLibrary() {
    }

    public static WTLibrary newWTLibrary(String name) throws WTException {
        return newContainer(new WTLibrary(), name);
    }
}
