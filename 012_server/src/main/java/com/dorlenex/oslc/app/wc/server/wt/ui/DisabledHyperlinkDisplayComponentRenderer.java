/*
 * Renders a DisabledHyperlinkDisplayComponent as escaped plain text, so the cell shows the label
 * with nothing clickable. isValidForObject limits the renderer to that component type, and
 * renderObject reads the label, turns null into empty text and escapes it before writing.
 */
package com.dorlenex.oslc.app.wc.server.wt.ui;

import com.ptc.core.components.rendering.AbstractRenderer;
import com.ptc.core.components.rendering.RenderingContext;
import com.ptc.core.components.rendering.RenderingException;

import java.io.PrintWriter;

class DisabledHyperlinkDisplayComponentRenderer extends AbstractRenderer {

    // Constants

    private static final long serialVersionUID = -6610654899777663007L;

    /**
     * Output template with a single slot, so the escaped label is written as is, with no
     * surrounding markup.
     */
    private static final String HTML = "%s";

    public DisabledHyperlinkDisplayComponentRenderer() {
    }

    // Implementation

    @Override
    protected void renderObject(Object obj, PrintWriter writer, RenderingContext context) throws RenderingException {

        // renders only the label, without any link

        DisabledHyperlinkDisplayComponent component = (DisabledHyperlinkDisplayComponent) obj;
        String text = component.getLabel();
        // A missing label renders as an empty cell instead of failing in escapeHtml, which reads
        // the string's length.
        if (text == null) {
            text = "";
        }
        // For the label "A<B" the written text is "A&lt;B".
        String html = String.format(HTML, escapeHtml(text));
        write(writer, html);

    }

    /**
     * Escapes the five HTML-special characters, ampersand included, so a label shows literally as
     * text. For example, "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
     */
    private static String escapeHtml(String value) {
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    builder.append("&amp;");
                    break;
                case '<':
                    builder.append("&lt;");
                    break;
                case '>':
                    builder.append("&gt;");
                    break;
                case '"':
                    builder.append("&quot;");
                    break;
                case '\'':
                    builder.append("&#39;");
                    break;
                default:
                    builder.append(c);
            }
        }
        return builder.toString();
    }

    @Override
    protected boolean isValidForObject(Object obj) {
        // Only DisabledHyperlinkDisplayComponent instances pass this check, and the cast in
        // renderObject relies on that.
        return obj instanceof DisabledHyperlinkDisplayComponent;
    }

}
