package com.dorlenex.oslc.app.wc.server.config.ui.admin;

import com.ptc.core.components.rendering.AbstractRenderer;
import com.ptc.core.components.rendering.RenderingContext;
import com.ptc.core.components.rendering.RenderingException;

import java.io.PrintWriter;

class GlobalConfigurationDisplayComponentRenderer extends AbstractRenderer {

    private static final long serialVersionUID = -6610654899777663007L;
    /**
     * Anchors
     **/
    private static final String GC_ANCHOR = "<a target=\"_blank\" href=\"%1$s\" oid=\"%3$s\">%2$s</a>";

    public GlobalConfigurationDisplayComponentRenderer() {
    }

    @Override
    protected void renderObject(Object obj, PrintWriter writer, RenderingContext context)
            throws RenderingException {
        GlobalConfigurationDisplayComponent component = (GlobalConfigurationDisplayComponent) obj;
        String resourceUrl = component.getLink();
        String label = component.getLabel();
        String oid = component.getOid();

        // A null label becomes empty anchor text. The link and oid get no default.
        label = (label == null) ? "" : label;
        // Every value is escaped because each one lands in a quoted attribute or in element text.
        String anchor = String.format(GC_ANCHOR, escapeHtml(resourceUrl), escapeHtml(label), escapeHtml(oid));
        write(writer, anchor);
    }

    @Override
    protected boolean isValidForObject(Object obj) {
        return obj instanceof GlobalConfigurationDisplayComponent;
    }

    // Escapes a value for use in HTML text and quoted attributes
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        // & must be replaced first. Otherwise the entities made by the later replacements would be
        // escaped again, so "<" would end up as "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }
}
