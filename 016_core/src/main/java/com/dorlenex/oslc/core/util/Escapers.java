package com.dorlenex.oslc.core.util;

import java.util.function.UnaryOperator;

/**
 * Deprecated, use {@code com.dorlenex.solstice.core.util.Escapers} in Solstice JDK Core instead.
 *
 */
@Deprecated(since = "3.12.0", forRemoval = true)
public class Escapers {

    /**
     * Escaper meant for XML node content or attribute values. For HTML escaping, prefer {@link #HTML}.
     * <p>
     * Delegates to {@code com.dorlenex.solstice.core.util.Escapers.XML_CONTENT}.
     */
    public static final UnaryOperator<String> XML_CONTENT = com.dorlenex.solstice.core.util.Escapers.XML_CONTENT;

    /**
     * Escaper meant for HTML content.
     * <p>
     * Delegates to {@code com.dorlenex.solstice.core.util.Escapers.HTML}.
     */
    public static final UnaryOperator<String> HTML = com.dorlenex.solstice.core.util.Escapers.HTML;

    /**
     * Static holder only. Both constants reference the operator instances held by the solstice
     * Escapers class, so any behaviour change there applies here too.
     */
    private Escapers() {
        // prevent instantiation
    }

}
