// Stand-in for the Windchill host class wt.units.UnitFormatException.
package wt.units;

import wt.util.WTException;

/** A unit that cannot be read. */
public class UnitFormatException extends WTException {

    private static final long serialVersionUID = 1L;

    public UnitFormatException(String message) {
        super(message);
    }
}
