// Stand-in for the Windchill host class com.ptc.core.ui.resources.ComponentType.
package com.ptc.core.ui.resources;

/** Kinds of UI components. */
public enum ComponentType {
    TABLE, INFO_ATTRIBUTES_TABLE, WIZARD_ATTRIBUTES_TABLE
}
