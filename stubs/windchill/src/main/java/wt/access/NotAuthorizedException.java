// Stand-in for the Windchill host class wt.access.NotAuthorizedException.
package wt.access;

import wt.util.WTException;

/** The current principal may not do what was asked. */
public class NotAuthorizedException extends WTException {

    private static final long serialVersionUID = 1L;

    public NotAuthorizedException(String message) {
        super(message);
    }
}
