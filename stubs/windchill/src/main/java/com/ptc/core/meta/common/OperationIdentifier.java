// Stand-in for the Windchill host class com.ptc.core.meta.common.OperationIdentifier.
package com.ptc.core.meta.common;

import java.io.Serializable;

/** What an attribute access is for (create, display, update). */
public abstract class OperationIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
