// Stand-in for the Windchill host class com.ptc.core.components.descriptor.ModelContext.
package com.ptc.core.components.descriptor;

/** The context of a table cell being rendered. */
public interface ModelContext {
}
