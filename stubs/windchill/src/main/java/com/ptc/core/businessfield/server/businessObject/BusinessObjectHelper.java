// Stand-in for the Windchill host class com.ptc.core.businessfield.server.businessObject.BusinessObjectHelper.
package com.ptc.core.businessfield.server.businessObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import com.ptc.core.businessfield.common.BusinessField;
import com.ptc.core.meta.common.OperationIdentifier;

import wt.fc.Persistable;
import wt.util.WTException;

/** Makes business objects of persistable objects and loads their fields. */
public class BusinessObjectHelper {

    BusinessObjectHelper() {
    }

    /**
     * In this stub the locale, operation and refresh arguments are ignored and each object is only
     * wrapped, unlike the Windchill helper, which takes them into account when it builds the
     * business objects.
     */
    public List<BusinessObject> newBusinessObjects(Locale locale, OperationIdentifier operation, boolean refresh, Persistable... objects) {
        List<BusinessObject> result = new ArrayList<>();
        for (Persistable object : objects) {
            result.add(new BusinessObject(object));
        }
        return result;
    }

    public void load(List<BusinessObject> objects, Collection<BusinessField> fields) throws WTException {
        for (BusinessObject object : objects) {
            for (BusinessField field : fields) {
                object.load(field);
            }
        }
    }
}
