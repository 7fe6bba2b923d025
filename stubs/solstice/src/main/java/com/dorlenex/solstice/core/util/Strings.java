/*
 * Stand-in for the maker's Solstice core library (not served by any registry): string helpers the parts call.
 */
package com.dorlenex.solstice.core.util;

public final class Strings {

    private Strings() {
    }

    /** {@code true} if the string is {@code null} or has length zero; whitespace is not empty. */
    public static boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /** {@code true} if the string is neither {@code null} nor empty. */
    public static boolean nonEmpty(String string) {
        return !isEmpty(string);
    }

    /** Returns the string, or throws a {@link NullPointerException} with the message if it is null or empty. */
    public static String requireNonEmpty(String string, String message) {
        if (isEmpty(string)) {
            throw new NullPointerException(message);
        }
        return string;
    }
}
