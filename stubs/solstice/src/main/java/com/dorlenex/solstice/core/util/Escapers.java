/*
 * Stand-in for the maker's Solstice core library (not served by any registry): text escapers for XML and HTML.
 */
package com.dorlenex.solstice.core.util;

import java.util.function.UnaryOperator;

public final class Escapers {

    /** Escapes {@code & < > " '} for XML element content or attribute values; {@code null} stays {@code null}. */
    public static final UnaryOperator<String> XML_CONTENT = text -> escape(text, "&apos;");

    /** Escapes {@code & < > " '} for HTML text or attribute values; {@code null} stays {@code null}. */
    public static final UnaryOperator<String> HTML = text -> escape(text, "&#39;");

    private Escapers() {
    }

    private static String escape(String text, String apostrophe) {
        if (text == null) {
            return null;
        }
        StringBuilder buffer = null;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String replacement = switch (c) {
                case '&' -> "&amp;";
                case '<' -> "&lt;";
                case '>' -> "&gt;";
                case '"' -> "&quot;";
                case '\'' -> apostrophe;
                default -> null;
            };
            if (replacement != null && buffer == null) {
                buffer = new StringBuilder(text.length() + 16).append(text, 0, i);
            }
            if (buffer != null) {
                if (replacement != null) {
                    buffer.append(replacement);
                } else {
                    buffer.append(c);
                }
            }
        }
        return buffer == null ? text : buffer.toString();
    }
}
