/*
 * Table cell component that keeps a hyperlink's label and target apart, so the paired renderer can
 * show only the label while printing still reports both.
 */
package com.dorlenex.oslc.app.wc.server.wt.ui;

import com.ptc.core.components.rendering.guicomponents.AttributeGuiComponent;
import com.ptc.core.components.rendering.guicomponents.PrintableComponent;
import com.ptc.core.meta.common.Hyperlink;

public class DisabledHyperlinkDisplayComponent extends AttributeGuiComponent implements PrintableComponent {

    private static final long serialVersionUID = 1L;

    private final String link;

    public DisabledHyperlinkDisplayComponent(Hyperlink hyperlink,
            DisabledHyperlinkDisplayComponentRenderer disabledHyperlinkDisplayComponentRenderer) {
        setRenderer(disabledHyperlinkDisplayComponentRenderer);
        setLabel(hyperlink.getLabel());
        this.link = hyperlink.getLink();
    }

    // Getters

    String getLink() {
        return this.link;
    }

    @Override
    public String getPrintableValue() {
        // Printing puts the link first and the label in parentheses: link L with label Req 1 gives
        // "L (Req 1)".
        return String.format("%s (%s)", getLink(), getLabel());
    }

}
