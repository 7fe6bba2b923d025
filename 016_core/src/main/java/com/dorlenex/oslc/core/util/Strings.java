package com.dorlenex.oslc.core.util;

/**
 * Deprecated, use {@code com.dorlenex.solstice.core.util.Strings} in Solstice JDK Core instead.
 *
 */
@Deprecated(since = "3.12.0", forRemoval = true)
public class Strings {

    /**
     * Returns {@code true} if the provided string is {@code null} or if its length is equal to zero.
     * 
     * @param string the string to check.
     * @return {@code true} if the provided string is {@code null} or if its length is equal to zero.
     */
    public static boolean isEmpty(String string) {
        // Whitespace is not treated as empty, so " " returns false.
        return (string == null) || string.isEmpty();
    }

    /**
     * Successfully returns the provided string only if it is not {@code null} and its value is not empty.
     *
     * @param string the object to check against {@code null} and emptiness.
     * @return the non-null and non-empty {@code string}.
     * @throws NullPointerException if {@code string} is {@code null} or empty.
     */
    public static String requireNonEmpty(String string) {
        if (isEmpty(string)) {
            // An empty string also raises NullPointerException, not IllegalArgumentException, so
            // callers catching one exception type must expect it for both cases.
            throw new NullPointerException();
        }
        return string;
    }

    /**
     * Successfully returns the provided string only if it is not {@code null} and its value is not empty.
     *
     * @param string the object to check against {@code null} and emptiness.
     * @param message the error message to attach to the {@link NullPointerException} in case {@code string} is empty or {@code null}.
     * @return the non-null non-empty {@code string}.
     * @throws NullPointerException if {@code string} is {@code null} or empty.
     */
    public static String requireNonEmpty(String string, String message) {
        if (isEmpty(string)) {
            // The message is attached unchanged and is used for both the null and the empty case.
            throw new NullPointerException(message);
        }
        return string;
    }

    /**
     * Returns {@code true} if provided string is not {@code null} and if its length is greater than zero.
     * 
     * @param string the string to check.
     * @return {@code true} if the provided string is non {@code null} and non empty.
     */
    public static boolean nonEmpty(String string) {
        // A single space counts as non-empty here.
        return !isEmpty(string);
    }

    /**
     * Static helpers only; no instances are created.
     */
    private Strings() {
        // prevent instantiation
    }

}
