// Stand-in for the Windchill host class com.ptc.core.businessfield.common.BusinessFieldService.
package com.ptc.core.businessfield.common;

import com.ptc.core.businessfield.server.BusinessFieldIdentifier;

import wt.util.WTException;

/** Gives the business field of an identifier. */
public interface BusinessFieldService {

    BusinessField getBusinessField(BusinessFieldIdentifier identifier) throws WTException;
}
