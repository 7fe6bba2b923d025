// Stand-in for the Windchill host class com.ptc.core.meta.common.UpdateOperationIdentifier.
package com.ptc.core.meta.common;

/** Access for changing an object. */
public class UpdateOperationIdentifier extends OperationIdentifier {

    private static final long serialVersionUID = 1L;
}
