// Stand-in for the Windchill host class wt.util.WTRuntimeException.
package wt.util;

/** Unchecked exception of the host services. */
public class WTRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WTRuntimeException(String message) {
        super(message);
    }

    public WTRuntimeException(Throwable cause) {
        super(cause);
    }

    public WTRuntimeException(Throwable cause, String message) {
        super(message, cause);
    }

    public Throwable getNestedThrowable() {
        return getCause();
    }
}
