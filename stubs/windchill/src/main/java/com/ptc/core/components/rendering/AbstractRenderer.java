// Stand-in for the Windchill host class com.ptc.core.components.rendering.AbstractRenderer.
package com.ptc.core.components.rendering;

import java.io.PrintWriter;
import java.io.Serializable;

/** Writes the HTML of a component. */
public abstract class AbstractRenderer implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Renders the object when this renderer handles it. */
    public void render(Object object, PrintWriter writer, RenderingContext context) throws RenderingException {
        if (!isValidForObject(object)) {
            throw new RenderingException(getClass().getName() + " cannot render " + object);
        }
        renderObject(object, writer, context);
    }

    protected boolean isValidForObject(Object object) {
        return object != null;
    }

    protected abstract void renderObject(Object object, PrintWriter writer, RenderingContext context) throws RenderingException;

    protected void write(PrintWriter writer, String text) {
        writer.write(text);
    }
}
