/*
 * Carries what the preview renderer needs for one link cell: the hyperlink's label and target, the
 * artifact id and the link type URI. The getters are package-private, so they are readable only
 * within this package, and printing gives the target followed by the label in parentheses.
 */
package com.dorlenex.oslc.app.wc.server.wt.ui;

import com.ptc.core.components.rendering.guicomponents.AttributeGuiComponent;
import com.ptc.core.components.rendering.guicomponents.PrintableComponent;
import com.ptc.core.meta.common.Hyperlink;

import java.net.URI;

public class PreviewUrlDisplayComponent extends AttributeGuiComponent implements PrintableComponent {

    private static final long serialVersionUID = 1L;

    private final String link;
    private final String artifactId;
    /**
     * Link type URI, used both to build the compact endpoint and to resolve the GC indicator.
     */
    private final URI linkType;

    public PreviewUrlDisplayComponent(Hyperlink hyperlink,
            PreviewUrlDisplayComponentRenderer previewUrlDisplayComponentRenderer, String artifactId, URI linkType) {
        setRenderer(previewUrlDisplayComponentRenderer);
        setLabel(hyperlink.getLabel());
        this.link = hyperlink.getLink();
        this.artifactId = artifactId;
        this.linkType = linkType;
    }

    // Getters

    String getLink() {
        return this.link;
    }

    String getArtifactId() {
        return artifactId;
    }

    URI getLinkType() {
        return linkType;
    }

    @Override
    public String getPrintableValue() {
        return String.format("%s (%s)", getLink(), getLabel());
    }

}
