package com.dorlenex.oslc.app.wc.server.process.db;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.WTObject;

/**
 * Class storing link property per link attribute
 * 
 */
@GenAsPersistable(superClass = WTObject.class,

properties = {

		@GeneratedProperty(name = "attributeId", type = Long.class, javaDoc = "Link Attribute Identifier",
		constraints=@PropertyConstraints(required=true)),
		
		@GeneratedProperty(name = "property", type = String.class, javaDoc = "Link Property",
		constraints=@PropertyConstraints(upperLimit = 200, required=true))
},

tableProperties= @TableProperties(compositeIndex1 = "+attributeId"))

public class OslcLinkProperty extends _OslcLinkProperty {

	    /**
	     * serialVersionUID
	     */
	    private static final long serialVersionUID = 1;

}
