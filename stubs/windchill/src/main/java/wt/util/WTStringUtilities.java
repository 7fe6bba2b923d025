// Stand-in for the Windchill host class wt.util.WTStringUtilities.
package wt.util;

/** String helpers of the host. */
public final class WTStringUtilities {

    private WTStringUtilities() {
    }

    /** The text after the last separator, or the whole text when there is none. */
    public static String tail(String text, char separator) {
        if (text == null) {
            return null;
        }
        return text.substring(text.lastIndexOf(separator) + 1);
    }
}
