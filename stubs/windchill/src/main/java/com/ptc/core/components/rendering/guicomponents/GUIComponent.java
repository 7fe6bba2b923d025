// Stand-in for the Windchill host class com.ptc.core.components.rendering.guicomponents.GUIComponent.
package com.ptc.core.components.rendering.guicomponents;

import java.io.Serializable;

/** A component of a table cell. */
public interface GUIComponent extends Serializable {
}
