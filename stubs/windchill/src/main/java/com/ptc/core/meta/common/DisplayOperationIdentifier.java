// Stand-in for the Windchill host class com.ptc.core.meta.common.DisplayOperationIdentifier.
package com.ptc.core.meta.common;

/** Access for reading. */
public class DisplayOperationIdentifier extends OperationIdentifier {

    private static final long serialVersionUID = 1L;
}
