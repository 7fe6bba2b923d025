// Stand-in for the Windchill host class com.ptc.core.components.rendering.guicomponents.GUIComponentArray.
package com.ptc.core.components.rendering.guicomponents;

import java.util.ArrayList;
import java.util.List;

/** The components of a table cell. */
public class GUIComponentArray implements GUIComponent {

    private static final long serialVersionUID = 1L;

    private final ArrayList<GUIComponent> components = new ArrayList<>();

    public void addGUIComponent(GUIComponent component) {
        components.add(component);
    }

    public GUIComponent get(int index) {
        return components.get(index);
    }

    public int size() {
        return components.size();
    }

    public List<GUIComponent> getComponents() {
        return new ArrayList<>(components);
    }
}
