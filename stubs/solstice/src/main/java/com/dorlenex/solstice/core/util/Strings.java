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

    /** Returns the string with its first character in upper case; {@code null} and empty strings are returned as is. */
    public static String capitalize(String string) {
        if (isEmpty(string)) {
            return string;
        }
        int first = string.codePointAt(0);
        int upper = Character.toUpperCase(first);
        if (first == upper) {
            return string;
        }
        return new StringBuilder(string.length()).appendCodePoint(upper).append(string, Character.charCount(first), string.length()).toString();
    }
}
