// Stand-in for the Windchill host class wt.util.WTInvalidParameterException.
package wt.util;

/** A parameter value that is not allowed. */
public class WTInvalidParameterException extends WTException {

    private static final long serialVersionUID = 1L;

    public WTInvalidParameterException(String message) {
        super(message);
    }
}
