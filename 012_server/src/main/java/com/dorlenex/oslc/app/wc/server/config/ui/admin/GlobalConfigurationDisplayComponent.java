/*
 * Keeps its own copy of one DTO's link, friend and object id, plus the label, for the bound
 * renderer to read through the package-private getters. getPrintableValue gives the plain-text
 * form that PrintableComponent requires.
 */
package com.dorlenex.oslc.app.wc.server.config.ui.admin;

import com.ptc.core.components.rendering.guicomponents.AttributeGuiComponent;
import com.ptc.core.components.rendering.guicomponents.PrintableComponent;

public class GlobalConfigurationDisplayComponent extends AttributeGuiComponent implements PrintableComponent {

    private static final long serialVersionUID = 1L;
    private final String link, friend, oid;

    public GlobalConfigurationDisplayComponent(GlobalConfigurationDTO globalConfigurationDTO,
            GlobalConfigurationDisplayComponentRenderer globalConfigurationUrlDisplayComponentRenderer) {
        // The renderer must be set before the component is handed to the table, or the values have
        // nothing to draw them.
        setRenderer(globalConfigurationUrlDisplayComponentRenderer);
        setLabel(globalConfigurationDTO.getLabel());
        this.link = globalConfigurationDTO.getLink();
        this.friend = globalConfigurationDTO.getFriend();
        this.oid = globalConfigurationDTO.getOid();
    }

    String getLink() {
        return link;
    }

    String getFriend() {
        return friend;
    }

    String getOid() {
        return oid;
    }

    public String getPrintableValue() {
        // Link L, label B and friend F give "L (B) (F)". A null field prints as the text null.
        return String.format("%s (%s) (%s)", getLink(), getLabel(), getFriend());
    }
}
