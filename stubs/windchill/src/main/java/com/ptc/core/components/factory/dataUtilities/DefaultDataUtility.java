// Stand-in for the Windchill host class com.ptc.core.components.factory.dataUtilities.DefaultDataUtility.
package com.ptc.core.components.factory.dataUtilities;

import com.ptc.core.components.descriptor.ModelContext;

import wt.util.WTException;

/** Gives the value shown in a table cell; by default nothing. */
public class DefaultDataUtility {

    public Object getDataValue(String column, Object object, ModelContext modelContext) throws WTException {
        return null;
    }
}
