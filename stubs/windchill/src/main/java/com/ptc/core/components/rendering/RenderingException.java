// Stand-in for the Windchill host class com.ptc.core.components.rendering.RenderingException.
package com.ptc.core.components.rendering;

import wt.util.WTException;

/** A component that cannot be rendered. */
public class RenderingException extends WTException {

    private static final long serialVersionUID = 1L;

    public RenderingException(String message) {
        super(message);
    }

    public RenderingException(Throwable cause, String message) {
        super(cause, message);
    }
}
