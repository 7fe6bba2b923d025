// Stand-in for the Windchill host class com.ptc.core.components.rendering.guicomponents.PrintableComponent.
package com.ptc.core.components.rendering.guicomponents;

/** A component with a plain text form (for exports). */
public interface PrintableComponent {

    String getPrintableValue();
}
