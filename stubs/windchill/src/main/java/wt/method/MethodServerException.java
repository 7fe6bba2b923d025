// Stand-in for the Windchill host class wt.method.MethodServerException.
package wt.method;

import wt.util.WTRuntimeException;

/** A failure of the method server (e.g. no method context on this thread). */
public class MethodServerException extends WTRuntimeException {

    private static final long serialVersionUID = 1L;

    public MethodServerException(String message) {
        super(message);
    }
}
