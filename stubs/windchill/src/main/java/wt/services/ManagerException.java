// Stand-in for the Windchill host class wt.services.ManagerException.
package wt.services;

import wt.util.WTException;

/** A failure while starting or stopping a service. */
public class ManagerException extends WTException {

    private static final long serialVersionUID = 1L;

    public ManagerException(String message) {
        super(message);
    }

    public ManagerException(Throwable cause, String message) {
        super(cause, message);
    }
}
