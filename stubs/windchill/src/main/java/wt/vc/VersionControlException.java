// Stand-in for the Windchill host class wt.vc.VersionControlException.
package wt.vc;

import wt.util.WTException;

/** A version control operation that cannot be done. */
public class VersionControlException extends WTException {

    private static final long serialVersionUID = 1L;

    public VersionControlException(String message) {
        super(message);
    }
}
