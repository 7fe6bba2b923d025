// Stand-in for the Windchill host class com.ptc.core.meta.common.CreateOperationIdentifier.
package com.ptc.core.meta.common;

/** Access for creating a new object. */
public class CreateOperationIdentifier extends OperationIdentifier {

    private static final long serialVersionUID = 1L;
}
