/*
 * Orders Option objects by their value, not their label; getAllWindchillViews sorts its view list
 * with it.
 */
package com.dorlenex.oslc.app.wc.server.admin.services;

import com.dorlenex.oslc.app.wc.server.common.util.Option;

import java.io.Serializable;
import java.util.Comparator;

class OptionComparator implements Comparator<Option>, Serializable {

    
    private static final long serialVersionUID = -7035845685559976576L;

    @Override
    public int compare(Option o1, Option o2) {
        return o1.getValue().compareTo(o2.getValue());
    }
    
}
