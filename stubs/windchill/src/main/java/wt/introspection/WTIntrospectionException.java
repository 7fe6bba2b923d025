// Stand-in for the Windchill host class wt.introspection.WTIntrospectionException.
package wt.introspection;

import wt.util.WTException;

/** Information about a class or property that cannot be found. */
public class WTIntrospectionException extends WTException {

    private static final long serialVersionUID = 1L;

    public WTIntrospectionException(String message) {
        super(message);
    }

    public WTIntrospectionException(Throwable cause, String message) {
        super(cause, message);
    }
}
