package com.dorlenex.oslc.core.util;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides various Function and Operators to sanitize input or output, such as HTTP requests,
 * documents, strings, and so on.
 */
public class Sanitizers {

    /**
     * Removes every match of the pattern from a string and, when TRACE logging is on, logs each
     * removed character.
     */
    private static class Eraser implements UnaryOperator<String> {

        private final Pattern pattern;

        private Eraser(Pattern pattern) {
            this.pattern = pattern;
        }

        @Override
        public String apply(String value) {
            // Without a context supplier, the log line names no source.
            return applyWithContext(value, null);
        }

        private String applyWithContext(String value, Supplier<String> traceContextProvider) {
            // Null passes through unchanged.
            if (value == null) {
                return null;
            }
            Matcher matcher = pattern.matcher(value);
            // When nothing matches, the same string instance is returned without copying.
            if (matcher.find()) {
                // non printable character found
                return erase(matcher, value, traceContextProvider);
            } else {
                // no non printable character found
                return value;
            }
        }

        private String erase(Matcher matcher, String value, Supplier<String> traceContextProvider) {
            StringBuilder valueBuffer = new StringBuilder();
            StringBuilder logBuffer = new StringBuilder();
            // Checked once, so the log text, which holds the full input value, is only built when
            // TRACE is enabled.
            boolean logEnabled = LOGGER.isTraceEnabled();
            if (logEnabled) {
                logBuffer.append("Non XML writable characters found in");
                if (traceContextProvider != null) {
                    logBuffer.append(' ');
                    logBuffer.append(traceContextProvider.get());
                }
                logBuffer.append(": ").append(value);
            }
            int lastStart = 0;
            do {
                valueBuffer.append(value.substring(lastStart, matcher.start()));
                if (logEnabled) {
                    for (int i = matcher.start(); i < matcher.end(); i++) {
                        char c = value.charAt(i);
                        logBuffer.append("\n  Character ").append(c).append(" (").append((int) c).append(')')
                                 .append(" at index ").append(i);
                    }
                }
                lastStart = matcher.end();
            } while (matcher.find(lastStart));
            valueBuffer.append(value.substring(lastStart));
            if (logEnabled) {
                String logMessage = logBuffer.toString();
                LOGGER.trace(logMessage);
            }
            return valueBuffer.toString();
        }

    }

    private static final Logger LOGGER = LoggerFactory.getLogger(Sanitizers.class);

    /**
     * Function that erases characters which are not allowed to be part of an XML or UTF-8 document.
     * <br>
     * Some <a href=
     * "https://www.w3.org/TR/xml/#charsets">Unicode</a> and <a href=
     * "https://en.wikipedia.org/wiki/Specials_(Unicode_block)">Wikipedia</a> characters are not supported by XML
     */
    public static final Function<String, String> NON_PRINTABLE_CHARACTERS;

    static {
        // \p{C} covers control, format, private-use, surrogate and unassigned code points. Tab, CR
        // and LF are excluded from it and so are kept.
        String regex = "[\\p{C}&&[^\r\n\t]]|\\uFFFF|\\uFFFE"; // invalid xml chars
        Pattern pattern = Pattern.compile(regex);
        NON_PRINTABLE_CHARACTERS = new Eraser(pattern);
    }

    /**
     * Function that replaces non-breaking spaces (U+00A0, U+2007, U+202F) with plain spaces, so that a label wraps and compares
     * like the text it shows. Null passes through unchanged.
     */
    public static final UnaryOperator<String> NON_BREAKING_SPACES;

    static {
        Pattern pattern = Pattern.compile("[\\u00A0\\u2007\\u202F]");
        NON_BREAKING_SPACES = value -> (value == null) ? null : pattern.matcher(value).replaceAll(" ");
    }

    /**
     * Converts a sanitizing function into a BiFunction that let you set the String used in the logs for the function.
     * <br>
     * This function must have been provided by the {@code Sanitizers} class.
     * 
     * @param sanitizer a function provided by the {@code Sanitizers} class.
     * @return BiFunction created from the function given in parameter
     * @throws IllegalArgumentException if the function was not provided by the {@code Sanitizers} class.
     */
    public static BiFunction<String, Supplier<String>, String> withContext(Function<String, String> sanitizer) {
        Objects.requireNonNull(sanitizer, "Function must not be null");
        // Only Eraser instances carry a context-aware variant, so any other function is rejected.
        if (sanitizer instanceof Eraser) {
            Eraser eraser = (Eraser) sanitizer;
            return (value, traceContextProvider) -> eraser.applyWithContext(value, traceContextProvider);
        }
        throw new IllegalArgumentException("Only functions provided by the Sanitizers class can be converted to a BiFunction");
    }

    private Sanitizers() {
        // prevent instantiation
    }

}
