// Stand-in for the Windchill host class com.ptc.core.businessfield.common.BusinessFieldIdFactory.
package com.ptc.core.businessfield.common;

import com.ptc.core.businessfield.server.BusinessFieldIdentifier;

import wt.util.WTException;

/** Makes business field identifiers. */
public interface BusinessFieldIdFactory {

    BusinessFieldIdentifier getTypeBusinessFieldIdentifier(String attributeName, String typeName) throws WTException;
}
