/*
 * Supplies the cell value for the global configuration column. It casts the row to
 * OslcGlobalConfiguration and wraps the DTO from getConfiguration in a display component with a
 * new anchor renderer. That component is returned inside a one-element array.
 */
package com.dorlenex.oslc.app.wc.server.config.ui.admin;

import com.ptc.core.components.descriptor.ModelContext;
import com.ptc.core.components.factory.dataUtilities.DefaultDataUtility;
import com.ptc.core.components.rendering.guicomponents.GUIComponentArray;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfiguration;

import wt.util.WTException;

public class GlobalConfigurationDataUtility extends DefaultDataUtility {

    @Override
    public Object getDataValue(String key, Object obj, ModelContext context) throws WTException {
        // The key is not read, so every column bound to this utility renders the same link.
        GUIComponentArray guiComponentArray = new GUIComponentArray();

        GlobalConfigurationDisplayComponent previewComponent = new GlobalConfigurationDisplayComponent(
                ((OslcGlobalConfiguration) obj).getConfiguration(), new GlobalConfigurationDisplayComponentRenderer());

        guiComponentArray.addGUIComponent(previewComponent);
        return guiComponentArray;
    }
}
