// Stand-in for the Windchill host class com.ptc.core.components.rendering.guicomponents.AttributeGuiComponent.
package com.ptc.core.components.rendering.guicomponents;

import com.ptc.core.components.rendering.AbstractRenderer;

/** A component showing an attribute value, with its label and its renderer. */
public abstract class AttributeGuiComponent implements GUIComponent {

    private static final long serialVersionUID = 1L;

    private String label;
    private AbstractRenderer renderer;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public AbstractRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(AbstractRenderer renderer) {
        this.renderer = renderer;
    }
}
