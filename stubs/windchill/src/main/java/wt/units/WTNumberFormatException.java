// Stand-in for the Windchill host class wt.units.WTNumberFormatException.
package wt.units;

import wt.util.WTException;

/** A number that cannot be read. */
public class WTNumberFormatException extends WTException {

    private static final long serialVersionUID = 1L;

    public WTNumberFormatException(String message) {
        super(message);
    }
}
