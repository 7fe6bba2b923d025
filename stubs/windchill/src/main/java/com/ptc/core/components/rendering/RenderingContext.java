// Stand-in for the Windchill host class com.ptc.core.components.rendering.RenderingContext.
package com.ptc.core.components.rendering;

/** The context of a rendering. */
public interface RenderingContext {
}
